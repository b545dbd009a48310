/*
 * Displays one member's task list for one job training inside a TasksFragment. onCreate fills its
 * fields from either the saved-state bundle or the launch extras, using the same key names for
 * both. It then sets the toolbar title and places a new TasksFragment in fragment_container.
 * onSaveInstanceState writes every field back under those keys, so a recreated activity can
 * rebuild the fragment with the same values.
 */
package core.pelviria.job_training_new;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.PelviriaActivity;

import jobtraining.TasksFragment;

import miraro.pelviria.R;

public class Activity_JobTrainingTasks extends PelviriaActivity {

    private Application_Pelviria application;
    private String jtTitle;
    private int jtId;
    private int jtType;
    private String actionBarTitle;
    private boolean canSeeEvaluation;
    private String memberName;
    private String memberPhoto;
    private int pastCompletionCount;
    private long memberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_training_tasks);
        if (savedInstanceState != null) {
            this.jtId = savedInstanceState.getInt("jtId");
            this.jtTitle = savedInstanceState.getString("jtTitle");
            this.actionBarTitle = savedInstanceState.getString("actionBarTitle");
            this.canSeeEvaluation = savedInstanceState.getBoolean("canSeeEvaluation");
            this.memberName = savedInstanceState.getString("memberName");
            this.memberPhoto = savedInstanceState.getString("memberPhoto");
            this.pastCompletionCount = savedInstanceState.getInt("pastCompletionCount");
            this.memberId = savedInstanceState.getLong("memberId");
            // jtType is the only value read with an explicit default, 0, so bundles without it
            // still load.
            this.jtType = savedInstanceState.getInt("jtType", 0);
        }
        else {
            // A fresh launch needs extras; if this bundle were null, the first read below would
            // throw.
            Bundle extras = getIntent().getExtras();
            this.jtId = extras.getInt("jtId");
            this.jtTitle = extras.getString("jtTitle");
            this.actionBarTitle = extras.getString("actionBarTitle");
            this.canSeeEvaluation = extras.getBoolean("canSeeEvaluation");
            this.memberName = extras.getString("memberName");
            this.memberPhoto = extras.getString("memberPhoto");
            this.pastCompletionCount = extras.getInt("pastCompletionCount");
            this.memberId = extras.getLong("memberId");
            this.jtType = extras.getInt("jtType", 0);
        }

        application = (Application_Pelviria) getApplication();
        setToolbarTitle(actionBarTitle);

        // Runs on every onCreate, restore included.
        FragmentManager fragmentManager = getSupportFragmentManager();
        TasksFragment fragment = TasksFragment.newInstance(application.getAcademy().getId(), memberId, jtId, memberName, memberPhoto, pastCompletionCount, actionBarTitle, false, jtType);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Uses replace rather than add because, after recreation, the fragment manager has already
        // put the old fragment back into the container. Replace removes it, so only one tasks
        // fragment is shown, built from the current field values.
        ft.replace(R.id.fragment_container, fragment, "tasks");
        // commitNow attaches the fragment synchronously, before onCreate returns.
        ft.commitNow();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("jtId", jtId);
        savedInstanceState.putString("jtTitle", jtTitle);
        savedInstanceState.putString("actionBarTitle", actionBarTitle);
        savedInstanceState.putBoolean("canSeeEvaluation", canSeeEvaluation);
        savedInstanceState.putString("memberName", memberName);
        savedInstanceState.putString("memberPhoto", memberPhoto);
        savedInstanceState.putInt("pastCompletionCount", pastCompletionCount);
        savedInstanceState.putLong("memberId", memberId);
        savedInstanceState.putInt("jtType", jtType);
    }
}
