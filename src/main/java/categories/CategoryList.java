package categories;

import java.io.Serializable;

/**
 * The categories a course can be filed under.
 */
public class CategoryList {

    /** One category: its id (a number as text) and name; compliance marks a compliance category. */
    public static class CategoryItem implements Serializable {
        public String id;
        public String name;
        public boolean compliance;

        public CategoryItem(String id, String name, boolean compliance) {
            this.id = id;
            this.name = name;
            this.compliance = compliance;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
