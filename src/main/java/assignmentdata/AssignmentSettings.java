package assignmentdata;

import java.io.Serializable;

/**
 * Which options the assignment form offers for an item, as the academy set them: due date, future
 * assignment, prerequisites, high priority, copy to inbox, exclusions, unassign when overdue,
 * message and attachments.
 */
public class AssignmentSettings implements Serializable {

    private boolean dueDateEnabled;
    private boolean futureAssignmentEnabled;
    private boolean prerequisitesEnabled;
    private boolean highPriorityEnabled;
    private boolean sendCopyEnabled;
    private boolean excludeCompletedEnabled;
    private boolean excludeRulesEnabled;
    private boolean unassignOverdueEnabled;
    private boolean messageEnabled;
    private boolean attachmentsEnabled;

    public boolean isDueDateEnabled() {
        return dueDateEnabled;
    }

    public boolean isFutureAssignmentEnabled() {
        return futureAssignmentEnabled;
    }

    public boolean isPrerequisitesEnabled() {
        return prerequisitesEnabled;
    }

    public boolean isHighPriorityEnabled() {
        return highPriorityEnabled;
    }

    public boolean isSendCopyEnabled() {
        return sendCopyEnabled;
    }

    public boolean isExcludeCompletedEnabled() {
        return excludeCompletedEnabled;
    }

    public boolean isExcludeRulesEnabled() {
        return excludeRulesEnabled;
    }

    public boolean isUnassignOverdueEnabled() {
        return unassignOverdueEnabled;
    }

    public boolean isMessageEnabled() {
        return messageEnabled;
    }

    public boolean isAttachmentsEnabled() {
        return attachmentsEnabled;
    }
}
