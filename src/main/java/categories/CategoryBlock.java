package categories;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A block of categories in the category drawer (e.g. Library, Skills, Groups, a goal pillar list or
 * a topic list). Serializable so the drawer keeps its blocks across recreation. The selection key
 * holds the committed multi-select picks as "blockId-categoryId" pairs joined by "_".
 */
public class CategoryBlock implements Serializable {

    private int id;
    private String type;
    private String title;
    private ArrayList<Category> categories = new ArrayList<>();
    private boolean hasMore;
    private String nextHref;
    private String search = "";
    private String selectionKey = "";
    /** The footer holds OK and Clear: a block that shows it takes several categories. */
    private boolean footerVisible;
    private boolean searchable;
    private boolean topicBlock;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public String getNextHref() {
        return nextHref;
    }

    public void setNextHref(String nextHref) {
        this.nextHref = nextHref;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public String getSelectionKey() {
        return selectionKey;
    }

    public void setSelectionKey(String selectionKey) {
        this.selectionKey = selectionKey;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public void setTopicBlock(boolean topicBlock) {
        this.topicBlock = topicBlock;
    }
}
