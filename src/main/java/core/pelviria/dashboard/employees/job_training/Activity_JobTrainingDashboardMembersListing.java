/*
 * Shows the members of one on-the-job training on its own screen. onCreate reads the training
 * fields from the launch extras on first start, or from the saved state after recreation, and
 * titles the toolbar with the training name. It adds a members fragment unless the fragment
 * manager has already restored one tagged "listing". onSaveInstanceState writes the same fields
 * back.
 */
package core.pelviria.dashboard.employees.job_training;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.PelviriaActivity;

import jobtraining.JobTrainingMembersFragment;

import miraro.pelviria.R;

public class Activity_JobTrainingDashboardMembersListing extends PelviriaActivity {

    private Application_Pelviria application;

    private String jobTrainingName;
    private int jobTrainingId;
    private String jobTrainingPhoto;
    private int jobTrainingTasks;
    private long courseId;
    /**
     * Not saved; onCreate derives it each time: 4 when opened from the home page, otherwise 0. It
     * is passed to the members fragment as its filter.
     */
    private int filterFlags;

    private boolean loadsFirstTime;
    private boolean openFromHomePage;
    private int jobTrainingType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_job_training_members_listing);
        application = (Application_Pelviria) getApplication();
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // With no extras, every field keeps its default of 0, null or false.
            if (extras != null) {
                jobTrainingPhoto = extras.getString("jobTrainingPhoto");
                jobTrainingName = extras.getString("jobTrainingName");
                jobTrainingId = extras.getInt("jobTrainingId");
                jobTrainingTasks = extras.getInt("jobTrainingTasks");
                courseId = extras.getLong("courseId");
                openFromHomePage = extras.getBoolean("openFromHomePage",false);
                jobTrainingType = extras.getInt("jtType", 0);
            }
        } else {
            jobTrainingPhoto = savedInstanceState.getString("jobTrainingPhoto");
            jobTrainingName = savedInstanceState.getString("jobTrainingName");
            jobTrainingId = savedInstanceState.getInt("jobTrainingId");
            jobTrainingTasks = savedInstanceState.getInt("jobTrainingTasks");
            courseId = savedInstanceState.getLong("courseId");
            loadsFirstTime = savedInstanceState.getBoolean("loadsFirstTime");
            openFromHomePage = savedInstanceState.getBoolean("openFromHomePage",false);
            jobTrainingType = savedInstanceState.getInt("jtType", 0);
        }
        // Recomputed on every create, so the value follows openFromHomePage whichever source
        // restored it.
        filterFlags = openFromHomePage ? 4 : 0;
        setToolbarTitle(jobTrainingName);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the restored fragment keeps its own state. Returning here avoids
        // stacking a second members fragment in the same container.
        if (fm.findFragmentByTag("listing") != null) {
            return;
        }
        // The two-pane dashboard passes hasDetailsPane in the last argument; this screen always
        // passes false.
        JobTrainingMembersFragment mFragment =
                JobTrainingMembersFragment.newInstance("members", application.getAcademy().getId(), jobTrainingId, jobTrainingTasks, jobTrainingName, jobTrainingPhoto, courseId, openFromHomePage, jobTrainingType, filterFlags, false);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.main_container, mFragment, "listing");
        ft.commitNow();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("jobTrainingId", jobTrainingId);
        outState.putString("jobTrainingPhoto", jobTrainingPhoto);
        outState.putString("jobTrainingName", jobTrainingName);
        outState.putInt("jobTrainingTasks", jobTrainingTasks);
        outState.putLong("courseId", courseId);
        // Always stores true, so any recreated instance reads loadsFirstTime as true.
        outState.putBoolean("loadsFirstTime", true);
        outState.putBoolean("openFromHomePage",openFromHomePage);
        outState.putInt("jtType", jobTrainingType);
    }

}
