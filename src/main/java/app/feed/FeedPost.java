/*
 * Turns feed JSON into FeedPost objects: fromJson reads one JSON object into a fresh instance
 * through its setters, and listFromJson walks a JSON array, turns each element back into text and
 * passes it to fromJson, keeping only the posts that parse. Parsing failures never propagate; a
 * bad object yields null and text that is not a JSON array yields an empty list. The remaining
 * methods are plain accessors over the parsed fields.
 */
package app.feed;

import core.pelviria.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedPost implements Serializable {
    private String moreUrl;
    private String user;
    private String userPhoto;

    public void setUserUrl(String userUrl) {
        this.userUrl = userUrl;
    }

    private String userUrl;
    private String header;
    private String title;
    private String timeAdded;
    private String thumb;
    private String iconClass;
    private String description;
    private int postId;
    private boolean hideTitle;
    private boolean hideImage;

    private List items = new ArrayList();

    public String getDescription() {
        return description;
    }

    public String getHeader() {
        return header;
    }

    public String getIconClass() {
        return iconClass;
    }

    public int getPostId() {
        return postId;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getUser() {
        return user;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public boolean isHideImage() {
        return hideImage;
    }

    public boolean isHideTitle() {
        return hideTitle;
    }


    public void setDescription(String description) {
        this.description = description;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setHideImage(boolean hideImage) {
        this.hideImage = hideImage;
    }

    public void setHideTitle(boolean hideTitle) {
        this.hideTitle = hideTitle;
    }

    public void setIconClass(String iconClass) {
        this.iconClass = iconClass;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void setUser(String user) {
        this.user = user;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }

    public void setTimeAdded(String timeAdded) {
        this.timeAdded = timeAdded;
    }

    /**
     * Returns null for null input or on any exception, including text that is not a JSON object;
     * missing keys fall back to optInt's 0, optString's empty string and the false defaults given
     * for the two flags.
     */
    public static FeedPost fromJson(String json) {
        if (json == null)
            return null;

        FeedPost n = new FeedPost();

        try {
            JSONObject jsonObj = new JSONObject(json);
            n.setPostId(jsonObj.optInt("postId"));
            n.setUser(jsonObj.optString("user"));
            n.setUserPhoto(jsonObj.optString("userPhoto"));
            n.setMoreUrl(jsonObj.optString("moreUrl"));
            n.setUserUrl(jsonObj.optString("userUrl"));
            n.setHeader(jsonObj.optString("header"));
            n.setTimeAdded(jsonObj.optString("timeAdded"));
            n.setThumb(jsonObj.optString("thumb"));
            n.setHideTitle(jsonObj.optBoolean("hideTitle", false));
            n.setHideImage(jsonObj.optBoolean("hideImage", false));

            // optString renders a JSON null as the text "null", so this test and the one for
            // description skip the setter and leave the field null rather than holding that word;
            // an absent key still gives an empty string, which is stored.
            if (!jsonObj.optString("title").equals("null"))
                n.setTitle(jsonObj.optString("title"));
            if (!jsonObj.optString("description").equals("null"))
                n.setDescription(jsonObj.optString("description"));
            // Keep the icon class only when it resolves to a known icon
            if (jsonObj.has("icon_class") && AppUtils.iconForClass(jsonObj.optString("icon_class")) != null)
                n.setIconClass(jsonObj.optString("icon_class"));
            else
                n.setIconClass(null);

            return n;
        } catch (Exception e) {

            return null;
        }

    }

    /**
     * Any element that fromJson rejects is dropped, so the list can be shorter than the array: for
     * [{"postId":1}, 5, {"postId":2}] the number 5 fails new JSONObject inside fromJson and the
     * result holds two posts. Text that is not a JSON array returns a new empty list.
     */
    public static List listFromJson(String json) {
        List list = new ArrayList();

        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                // Each element is turned back into text so the single-object parser can be reused;
                // object and non-object elements alike take this path.
                FeedPost n = FeedPost.fromJson(arr.get(i).toString());
                if (n != null)
                    list.add(n);
            }
        } catch (JSONException e) {
            return new ArrayList();
        }
        return list;
    }
}
