/*
 * Holds one profile statistic as Serializable data: text fields, an image URL, an enabled flag and
 * several integer counters, all set through setters after no-arg construction. Getters exist for
 * level, status, title, subtitle, limit, progress, image URL, total and enabled. getExtra exposes
 * the description. count and type can only be set here.
 */
package app.profile;

import java.io.Serializable;

public class ProfileStat implements Serializable {
    private String title;
    private String subtitle;
    /**
     * Read back only through getExtra; no getDescription exists.
     */
    private String description;
    private String imageUrl;


    private boolean enabled;


    private int count;
    /**
     * Starts at -1, so a stat whose level is never set reads -1 from getLevel rather than 0.
     */
    private int level = -1;
    /**
     * Defaults to 0 when never set.
     */
    private int status ;
    /**
     * Also starts at -1, so an unset limit reads -1 while an unset progress or total reads 0.
     */
    private int limit = -1;
    private int progress;
    private int type;
    private int total;

    /**
     * Leaves the strings null, enabled false and the other ints at 0, apart from level and limit.
     */
    public ProfileStat() {
    }


    public int getLevel() {
        return level;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getLimit() {
        return limit;
    }


    public int getProgress() {
        return progress;
    }


    public String getImageUrl() {
        return imageUrl;
    }

    public int getTotal() {
        return total;
    }

    public boolean isEnabled() {
        return enabled;
    }


    public void setCount(int count) {
        this.count = count;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }


    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /** The row's extra line: the description. */
    public String getExtra() {
        return description;
    }
}
