/*
 * Carries one page of a list response: fromJson fills the more flag and the next-page link, and
 * the repository then fills items, offset and search from the embedded list and the request
 * parameters. It is used for topic and form searches and for session creation.
 */
package coaching2;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Extends FileEntry so the repository can post it with the same enabled, id and name conventions
 * as its other results.
 */
public class PagedResult extends FileEntry {
    /**
     * Null until the repository sets it; fromJson never fills it.
     */
    private ArrayList items;
    private boolean more;
    private String search;
    private int offset;
    private String nextHref;


    /**
     * Returns null only for null input or an unexpected exception; a response with no paging data
     * still yields a result with more false.
     */
    public static PagedResult fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        PagedResult pagedResult = new PagedResult();
        pagedResult.setEnabled(false);
        try {
            pagedResult.setMore(jsonObject.optBoolean("more", false));
            JSONObject links = jsonObject.optJSONObject("_links");
            if (links != null) {
                JSONObject nextLink = links.optJSONObject("next");
                if (nextLink != null) {
                    // nextHref stays null when _links or _links.next is missing, and becomes the
                    // empty string when next has no href.
                    pagedResult.setNextHref(nextLink.optString("href"));
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return pagedResult;
    }

    public String getNextHref() {
        return nextHref;
    }

    public int getOffset() {
        return offset;
    }

    public String getSearch() {
        return search;
    }

    public ArrayList getItems() {
        return items;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setNextHref(String nextHref) {
        this.nextHref = nextHref;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }
}
