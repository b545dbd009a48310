package core.pelviria.assignments;

import android.os.Bundle;

import java.util.ArrayList;

import core.pelviria.utils.PelviriaActivity;
import miraro.pelviria.R;

/**
 * Assigning users to an item (extras type, action, and the item's eventId or contentId): shows
 * AssignmentFormFragment with the options for that type and action. Picking the users and sending
 * the assignment are not in this code; the form's choices are only taken in.
 */
public class Activity_Assignments extends PelviriaActivity implements AssignmentFormFragment.AssignmentFormCallbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignments);
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            long id = extras.getLong("eventId", extras.getLong("contentId"));
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                    AssignmentFormFragment.newInstance(0, extras.getString("action"), id, extras.getString("type"), null, this)).commit();
        }
    }

    @Override
    public void setTitle(String title) {
        super.setTitle((CharSequence) title);
    }

    @Override
    public void setUnassignOverdue(boolean visible, boolean checked) {
    }

    @Override
    public void setExcludeCompleted(boolean visible, boolean checked) {
    }

    @Override
    public void setExcludeRules(boolean visible, boolean checked) {
    }

    @Override
    public void setAssignPrerequisites(boolean visible, boolean checked) {
    }

    @Override
    public void setSendCopyToInbox(boolean visible, boolean checked) {
    }

    @Override
    public void setHighPriority(boolean visible, boolean checked, String expirationDays) {
    }

    @Override
    public void setDueDateValue(int option, String value) {
    }

    @Override
    public void setAttachments(ArrayList items) {
    }

    @Override
    public void setMessage(String message) {
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
    }

    @Override
    public void setScheduleDate(String scheduleDate) {
    }

    @Override
    public void setScheduled(boolean scheduled) {
    }
}
