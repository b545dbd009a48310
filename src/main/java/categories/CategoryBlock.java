package categories;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A block of categories in the category browser (e.g. Skills, Groups): its categories, paging,
 * search and, for multi-select blocks, the committed selection key.
 */
public class CategoryBlock implements Serializable {

    private int id;
    private String type = "";
    private String title;
    private ArrayList<Category> categories = new ArrayList<>();
    private boolean hasMore;
    private String nextHref;
    private String search = "";
    private String selectionKey = "";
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

    /** Multi-select blocks show the OK / Clear footer. */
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
