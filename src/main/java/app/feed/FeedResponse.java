/*
 * Parses one feed page response: an optional showMore object supplies the paging title and URL,
 * and the data array is passed as text to FeedPost.listFromJson to fill items. Any parsing
 * exception makes fromJson return null, while a missing data array leaves items as the initial
 * empty list.
 */
package app.feed;

import java.util.ArrayList;
import java.util.List;

import app.stream.BaseModel;

import org.json.JSONObject;

public class FeedResponse extends BaseModel {
    private String showMoreTitle;
    private String showMoreUrl;

    private boolean showMoreEnabled;

    private List items = new ArrayList();

    public List getItems() {
        return items;
    }

    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public String getShowMoreUrl() {
        return showMoreUrl;
    }

    public boolean isShowMoreEnabled() {
        return showMoreEnabled;
    }


    public void setItems(List items) {
        this.items = items;
    }


    public void setShowMoreEnabled(boolean showMoreEnabled) {
        this.showMoreEnabled = showMoreEnabled;
    }

    public void setShowMoreTitle(String showMoreTitle) {
        this.showMoreTitle = showMoreTitle;
    }

    public void setShowMoreUrl(String showMoreUrl) {
        this.showMoreUrl = showMoreUrl;
    }


    public static FeedResponse fromJson(String json) {
        if (json == null)
            return null;

        FeedResponse n = new FeedResponse();

        try {
            JSONObject jsonObj = new JSONObject(json);

            if (jsonObj.optJSONObject("showMore") != null) {
                n.setShowMoreTitle(jsonObj.optJSONObject("showMore").optString("title"));
                n.setShowMoreUrl(jsonObj.optJSONObject("showMore").optString("url"));
            }
            // Paging is enabled only for a non-empty URL: with no showMore object the URL stays
            // null, and with showMore lacking url optString gives "", so both cases yield false.
            n.setShowMoreEnabled(n.getShowMoreUrl() != null && !n.getShowMoreUrl().equals(""));

            if (jsonObj.optJSONArray("data") != null)
                n.setItems(FeedPost.listFromJson(jsonObj.optJSONArray("data").toString()));

            return n;
        } catch (Exception e) {

            return null;
        }

    }

}
