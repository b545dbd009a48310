/*
 * Hosts a list of job-training members and opens the job-training card for whichever member is
 * picked. onCreate reads the training id, type, title and evaluation flag from either the restored
 * state or the launching intent. On a fresh start only, it adds the list fragment into
 * fragment_container. The list fragment calls back through openJobTraining, which starts
 * Activity_JobTraining for the chosen trainee. A back press first closes a visible fragment tagged
 * "details", and finishes the activity only when there is none.
 */
package core.pelviria.job_training_new;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.job_training_new.job_training_card.Activity_JobTraining;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.PelviriaActivity;

import jobtraining.TasksFragment;
import jobtraining.MemberItem;

import miraro.pelviria.R;

/**
 * Implements MembersListFragment.MemberSelectListener so the list fragment can hand back the
 * chosen member through openJobTraining.
 */
public class Activity_JobTrainingMembers extends PelviriaActivity implements MembersListFragment.MemberSelectListener {
    private int jtId;
    private int jtType;
    private int pastCompletions = 0;
    /**
     * False on a fresh launch and true when restored from onSaveInstanceState; the true value
     * stops onCreate from adding the list fragment again.
     */
    private boolean loadsFirstTime;
    private boolean secondFragmentVisible;
    private String actionBarTitle;
    private boolean canSeeEvaluation;
    private Application_Pelviria application;
    private Activity_JobTrainingMembers activity;

    @Override
    public void openJobTraining(MemberItem selectedMember) {
        // The training id goes under "id" and the trainee id under "trainee_id", both written with
        // putLong even though jtId is an int, so the receiving screen must read them as longs.
        Intent i = new Intent(Activity_JobTrainingMembers.this, Activity_JobTraining.class);
        Bundle extras = new Bundle();
        extras.putLong("id", jtId);
        extras.putLong("trainee_id", selectedMember.getTraineeId());
        extras.putLong("jt_type", jtType); // Pass jtType as long
        extras.putInt("pastCompletions", pastCompletions);
        i.putExtras(extras);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_training_members);
        // Registering with this activity as lifecycle owner ties the callback to the activity's
        // lifetime. The field initializer runs before onCreate, so the callback is already
        // non-null here.
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        if (savedInstanceState != null) {
            secondFragmentVisible = savedInstanceState.getBoolean("isSecondFragmentVisible");
            loadsFirstTime = savedInstanceState.getBoolean("loadsFirstTime");
            jtId = savedInstanceState.getInt("jtId");
            canSeeEvaluation = savedInstanceState.getBoolean("canSeeEvaluation");
            actionBarTitle = savedInstanceState.getString("actionBarTitle");
            jtType = savedInstanceState.getInt("jtType", 0);
        } else {
            // A fresh launch requires extras; if getExtras() returned null, these reads would
            // throw. jtType falls back to 0 when absent.
            jtId = getIntent().getExtras().getInt("jtId");
            canSeeEvaluation = getIntent().getExtras().getBoolean("canSeeEvaluation");
            actionBarTitle = getIntent().getExtras().getString("actionBarTitle");
            jtType = getIntent().getExtras().getInt("jtType", 0);
        }

        application = (Application_Pelviria) getApplication();
        activity = this;
        setToolbarTitle(actionBarTitle);
        // The list fragment is added only once; after a restore the fragment manager brings it back
        if (!loadsFirstTime) {
            // The activity itself is passed as the last argument, matching the listener interface
            // it implements.
            MembersListFragment listFragment = MembersListFragment.newInstance("members", application.getAcademy().getId(), jtId, jtType, activity);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, listFragment, "listing");
            // commitNow attaches the fragment synchronously, before onCreate returns.
            transaction.commitNow();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isSecondFragmentVisible", secondFragmentVisible);
        // Always stored as true, so any recreation from this bundle takes the restore path. That
        // path skips adding a second list fragment on top of the one the fragment manager
        // restores.
        outState.putBoolean("loadsFirstTime", true);
        outState.putInt("jtId", jtId);
        outState.putBoolean("canSeeEvaluation", canSeeEvaluation);
        outState.putString("actionBarTitle", actionBarTitle);
        outState.putInt("jtType", jtType);
    }

    /**
     * Created enabled, so it receives every back press while the activity is active.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            Fragment details = (TasksFragment) getSupportFragmentManager().findFragmentByTag("details");
            // Only a present and visible details fragment is removed; in every other case back
            // leaves the screen.
            if (details != null && details.getUserVisibleHint()) {
                getSupportFragmentManager().beginTransaction().remove(details).commitNow();
            } else {
                finish();
            }
        }
    };
}
