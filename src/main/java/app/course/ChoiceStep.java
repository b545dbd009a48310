/*
 * Holds a labelled course step whose order and passed state are plain stored fields behind the
 * CourseNode overrides, alongside visibility, an optional flag and a count.
 */
package app.course;

public class ChoiceStep extends CourseNode {
    private String label;
    private boolean visible;
    private int order;
    /**
     * Unlike nodes that derive passing from other data, this is whatever setPassed last stored,
     * false by default.
     */
    private boolean passed;
    private boolean optional;
    private int count;

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public boolean isPassed() {
        return passed;
    }

    @Override
    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    @Override
    public void setOrder(int order) {
        this.order = order;
    }
}
