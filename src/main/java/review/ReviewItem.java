/*
 * Holds one review entry, which can be created only through fromJson because the constructor is
 * private. Missing keys fall back to the opt defaults: 0 for numbers, an empty string for text and
 * false for flags. Period start and end are set only when a "period" key exists; otherwise they
 * stay null.
 */
package review;

import core.pelviria.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ReviewItem implements Serializable {

    private int id;
    private int status;
    private String name;
    private String category;
    private String reviewPeriod;
    private String reviewStatus;
    private String reviewDate;
    private String dueTime;
    private String cycle;
    private String periodStart;
    private String periodEnd;

    private boolean buttonHidden;
    private boolean canView;
    private boolean canReview;

    private ReviewItem() {}

    /**
     * Returns null instead of a partial item if anything throws, so callers must handle null.
     */
    public static ReviewItem fromJson(JSONObject object) {
        ReviewItem item = new ReviewItem();
        try {
            item.setId(object.optInt("id"));
            item.setName(object.optString("name"));
            item.setCategory(object.optString("category"));
            item.setReviewDate(object.optString("review_date"));
            item.setCycle(object.optString("cycle"));
            item.setReviewPeriod(object.optString("review_period"));
            item.setDueTime(object.optString("dueTime"));

            // A JSON null under "period" is JSONObject.NULL, not Java null, so it passes this
            // check. getJSONObject then throws, and the method returns null.
            if (object.has("period") && object.get("period") != null) {
                JSONObject periodObject = object.getJSONObject("period");
                item.setPeriodStart(periodObject.optString("start", ""));
                item.setPeriodEnd(periodObject.optString("end", ""));
            }

            // button defaults to 1 when absent, so the item is hidden only when the key is
            // explicitly 0. For example, "button":0 hides the button, while a missing key or 1
            // keeps it.
            item.setButtonHidden(object.optInt("button", 1) == 0);
            item.setCanView(object.optBoolean("canView", false));
            item.setCanReview(object.optBoolean("canReview", false));
            item.setStatus(object.optInt("status"));
            // Unlike name or category, this default is spelled out, but optString gives an empty
            // string for a missing key either way.
            item.setReviewStatus(object.optString("reviewStatus", ""));

            return item;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public void setReviewDate(String reviewDate) {
        this.reviewDate = reviewDate;
    }

    public void setReviewPeriod(String reviewPeriod) {
        this.reviewPeriod = reviewPeriod;
    }

    public void setPeriodEnd(String periodEnd) {
        this.periodEnd = periodEnd;
    }

    public void setPeriodStart(String periodStart) {
        this.periodStart = periodStart;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setReviewStatus(String reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public String getCategory() {
        return category;
    }

    public String getCycle() {
        return cycle;
    }

    public String getDueTime() {
        return dueTime;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getReviewDate() {
        return reviewDate;
    }

    public String getReviewPeriod() {
        return reviewPeriod;
    }

    public String getPeriodEnd() {
        return periodEnd;
    }

    public String getPeriodStart() {
        return periodStart;
    }

    public int getStatus() {
        return status;
    }

    public String getReviewStatus() {
        return reviewStatus;
    }

    public boolean getCanReview() {
        return canReview;
    }

    public boolean getCanView() {
        return canView;
    }

    public void setCanReview(boolean canReview) {
        this.canReview = canReview;
    }

    public void setCanView(boolean canView) {
        this.canView = canView;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public void setButtonHidden(boolean buttonHidden) {
        this.buttonHidden = buttonHidden;
    }

    public void setDueTime(String dueTime) {
        this.dueTime = dueTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
