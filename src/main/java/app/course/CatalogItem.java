/*
 * Holds one catalog entry's display, pricing, progress and flag data as a CourseNode, filled
 * through setters and read through getters. Its only logic is the pass rule, which reads progress;
 * a price formatter, which hands price to FileNameUtils.formatNumber; and markHidden, the one way
 * hidden gets set. Children are kept as a raw ArrayList supplied by the caller and returned as the
 * same reference, so changes made through either side show in both.
 */
package app.course;

import java.util.ArrayList;

import core.pelviria.utils.FileNameUtils;

public class CatalogItem extends CourseNode {

    private String url;
    private String code;
    private String date;
    private int rank;
    private String title;
    /**
     * Read by isPassed, where 100 and above count as passed.
     */
    private int progress;
    private String image;
    private float rating;
    private int duration;
    private int total;
    private int level;
    private String category;
    private String author;
    private String summary;
    private String description;
    private String thumbnail;
    private String subtitle;
    private String notes;
    private boolean featured;
    /**
     * Raw list with no element type; whatever setChildren stored is returned as is by getChildren.
     */
    private ArrayList children;
    private boolean free;
    /**
     * Kept as a double; getFormattedPrice turns it into text while getPrice returns the raw
     * number.
     */
    private double price;
    private int index;
    private boolean locked;
    private boolean visible;
    private boolean downloadable;
    /**
     * Only markHidden writes this field; there is no setHidden.
     */
    private boolean hidden;

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getUrl() {
        return url;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getCode() {
        return code;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public float getRating() {
        return rating;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public int getDuration() {
        return duration;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Stores the caller's list itself, so later edits to it by the caller are seen here.
     */
    public void setChildren(ArrayList children) {
        this.children = children;
    }

    public int getLevel() {
        return level;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCategory() {
        return category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthor() {
        return author;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSummary() {
        return summary;
    }

    public int getIndex() {
        return index;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getNotes() {
        return notes;
    }

    public int getRank() {
        return rank;
    }

    public String getTitle() {
        return title;
    }

    public int getProgress() {
        return progress;
    }

    public String getImage() {
        return image;
    }

    /**
     * The text is whatever FileNameUtils.formatNumber produces for the stored price, computed on
     * each call rather than cached.
     */
    public String getFormattedPrice(){
        return FileNameUtils.formatNumber(price);
    }

    public ArrayList getChildren() {
        return children;
    }

    public double getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isFree() {
        return free;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isPassed() {
        // Strictly greater than 99, so a progress of 99 is not passed and 100 is; progress is not
        // clamped, so values past 100 also pass.
        return progress > 99;
    }

    @Override
    public void markHidden(boolean hidden) {
        // Overrides the CourseNode hook to store the flag that isHidden reports.
        this.hidden = hidden;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }
}
