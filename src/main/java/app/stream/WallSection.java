/*
 * Wall navigation section with an inherited id. It holds a title, description, icon, selected
 * flag, URL, footer, badge, and two raw lists for items and children, all handled through plain
 * accessors that store and return references unchanged.
 */
package app.stream;

import java.util.ArrayList;

public class WallSection extends BaseModel {

    private String title;
    private String description;
    private String icon;
    /**
     * Defaults to false; nothing here clears the flag on other sections when one is selected.
     */
    private boolean selected;
    private String url;
    private String footer;
    /**
     * A string, so a badge can carry any text, not only a number.
     */
    private String badge;
    /**
     * Both lists are untyped and stored by reference, so changes made through a returned list also
     * change this section.
     */
    private ArrayList items;
    private ArrayList children;

    public String getBadge() {
        return badge;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList getChildren() {
        return children;
    }

    public ArrayList getItems() {
        return items;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getFooter() {
        return footer;
    }

    public void setBadge(String aBadge) {
        badge = aBadge;
    }

    public void setDescription(String aDescription) {
        description = aDescription;
    }

    public void setChildren(ArrayList aChildren) {
        children = aChildren;
    }

    public void setItems(ArrayList aItems) {
        items = aItems;
    }

    public void setSelected(boolean aSelected) {
        selected = aSelected;
    }

    public void setTitle(String aTitle) {
        title = aTitle;
    }

    public void setIcon(String aIcon) {
        icon = aIcon;
    }

    public void setUrl(String aUrl) {
        url = aUrl;
    }

    public void setFooter(String aFooter) {
        footer = aFooter;
    }
}
