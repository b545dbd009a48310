/*
 * Models one curriculum as a FileEntry with UI flags for visibility, selection, expansion and
 * editing, and three ordered lists of learning-path steps, event sections and course materials.
 * The lists are filled one item at a time through the add methods and read back through the
 * getters.
 */
package app.curriculum;

import java.util.ArrayList;

import core.pelviria.utils.FileEntry;

public class Curriculum extends FileEntry {
    private boolean editable;
    private boolean visible;
    private boolean selected;
    private boolean expanded;
    /**
     * Each list starts empty, so the getters never return null. They return the live list, so
     * changes made through a getter show up in this object.
     */
    private ArrayList<LearningPathItem> steps = new ArrayList<>();
    private ArrayList<EventItem> sections = new ArrayList<>();
    private ArrayList<CourseItem> materials = new ArrayList<>();

    public boolean isVisible() {
        return visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Items are appended in call order, and nulls or duplicates are kept as given.
     */
    public void addStep(LearningPathItem step){
        steps.add(step);
    }

    public void addSection(EventItem section){
        sections.add(section);
    }

    public void addMaterial(CourseItem material){
        materials.add(material);
    }

    public ArrayList<LearningPathItem> getSteps() {
        return steps;
    }

    public ArrayList<EventItem> getSections() {
        return sections;
    }

    public ArrayList<CourseItem> getMaterials() {
        return materials;
    }

}
