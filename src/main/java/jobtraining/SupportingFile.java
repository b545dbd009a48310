package jobtraining;

import categories.AssignmentItem;

/**
 * A file that the trainer picked for a task, waiting to be saved: its upload and the kind of
 * document it is (the upload type, e.g. "saveSupportingDocument").
 */
public class SupportingFile {

    private AssignmentItem assignment;
    private String type;

    public AssignmentItem getAssignment() {
        return assignment;
    }

    public void setAssignment(AssignmentItem assignment) {
        this.assignment = assignment;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
