/*
 * Hosts the on-the-job training dashboard: a list of trainings in the main container and, when the
 * layout has a details container, a members pane beside it. onCreate restores the chosen training
 * from the saved state or the launching intent and always shows the listing. In two-pane mode it
 * also opens the details pane when a training id is set. The list fragment reports a selection
 * through onJobTrainingSelected, which goes to showDetails. showDetails stores the selection in
 * fields, so onSaveInstanceState can keep it when the activity is recreated.
 */
package core.pelviria.dashboard.employees.job_training;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.pelviria.utils.Analytics;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.PelviriaActivity;

import jobtraining.JobTrainingItem;
import jobtraining.JobTrainingMembersFragment;

import miraro.pelviria.R;

public class Activity_JobTrainingDashboard extends PelviriaActivity implements JobTrainingListFragment.OnJobTrainingSelectedListener {

    private Application_Pelviria application;

    private int jobTrainingId;
    private int jobTrainingTasks;
    private int jobTrainingType;
    /**
     * This is the filter index passed to both the list fragment and the members fragment. It stays
     * 0 when neither the saved state nor the intent carries one.
     */
    private int selectedFilter = 0;


    private long courseId;
    private String jobTrainingName;
    private String jobTrainingPhoto;
    /**
     * Set in onCreate only when the layout contains the details container. It decides whether a
     * restored or launched selection opens the members pane.
     */
    private boolean hasDetailsPane;
    private JobTrainingListFragment listingFragment;

    private FrameLayout listingContainer;
    private FrameLayout detailsContainer;

    /**
     * Always this activity. It is handed to the list fragment and used as the context for dp
     * conversions.
     */
    private Activity_JobTrainingDashboard hostActivity;
    /**
     * When true, the members fragment is built with filter 0 instead of selectedFilter.
     */
    private boolean openedFromHomePage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_training_dashboard);
        Bundle bundle = new Bundle();
        bundle.putString("selected_screen", "reporting_skill_evaluations");
        Analytics.logEvent("pathway_screen", bundle);
        // Saved state takes priority over the intent, so recreation keeps the last selection
        // rather than the one the activity was launched with.
        if (savedInstanceState != null) {
            jobTrainingId = savedInstanceState.getInt("jobTrainingId");
            jobTrainingTasks = savedInstanceState.getInt("jobTrainingTasks");
            jobTrainingName = savedInstanceState.getString("jobTrainingName");
            // Only this path defaults the photo to an empty string. The intent path can leave it
            // null, hence the null check before showDetails.
            jobTrainingPhoto = savedInstanceState.getString("jobTrainingPhoto", "");
            courseId = savedInstanceState.getLong("courseId");
            jobTrainingType = savedInstanceState.getInt("jtType", 0);
            selectedFilter = savedInstanceState.getInt("selectedFilter", 0);
            openedFromHomePage = savedInstanceState.getBoolean("fromHomePage",false);
        } else {
            jobTrainingId = getIntent().getIntExtra("jobTrainingId", 0);
            jobTrainingTasks = getIntent().getIntExtra("jobTrainingTasks", 0);
            jobTrainingName = getIntent().getStringExtra("jobTrainingName");
            jobTrainingPhoto = getIntent().getStringExtra("jobTrainingPhoto");
            courseId = getIntent().getLongExtra("courseId", 0);
            jobTrainingType = getIntent().getIntExtra("jtType", 0);
            selectedFilter = getIntent().getIntExtra("selectedFilter", 0);
            openedFromHomePage = getIntent().getBooleanExtra("fromHomePage",false);
        }
        application = (Application_Pelviria) getApplication();
        hostActivity = this;

        listingContainer = findViewById(R.id.main_container);
        // the details pane exists only in the two-pane layout
        if (findViewById(R.id.details_container) != null) {
            detailsContainer = findViewById(R.id.details_container);
            hasDetailsPane = true;
        }
        if (hasDetailsPane) {
            showListing();
            // A training id of 0 means nothing is selected, so only the listing is shown.
            if (jobTrainingId != 0)
                showDetails(jobTrainingId, jobTrainingTasks, jobTrainingName, jobTrainingPhoto != null ? jobTrainingPhoto : "", courseId, jobTrainingType);
        } else {
            showListing();
        }
        setToolbarTitle(AppUtils.translate("On-the-Job Training dashboard"));
    }


    /**
     * Uses replace rather than add, so any fragment restored under "listing" is swapped for a
     * fresh one built with the current filter and pane mode. The field keeps a reference so
     * showDetails can hand it the details fragment.
     */
    private void showListing() {
        FragmentManager fm = getSupportFragmentManager();
        listingFragment = JobTrainingListFragment.newInstance("members", application.getAcademy().getId(), hasDetailsPane, selectedFilter,hostActivity);
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_container, listingFragment, "listing");
        ft.commitNow();
    }

    /**
     * Records the selection in fields first, so onSaveInstanceState persists it. It then gives the
     * two containers equal width with 10dp margins, swaps in a new members fragment tagged
     * "details", and registers that fragment with the list fragment. It needs showListing to have
     * run and the two-pane layout to be present, because listingFragment and detailsContainer are
     * only set there.
     */
    private void showDetails(int jobTrainingId, int jobTrainingTasks, String jobTrainingName, String jobTrainingPhoto, long courseId, int jtType) {

        this.jobTrainingId = jobTrainingId;
        this.jobTrainingTasks = jobTrainingTasks;
        this.jobTrainingName = jobTrainingName;
        this.jobTrainingPhoto = jobTrainingPhoto;
        this.courseId = courseId;
        this.jobTrainingType = jtType;

        // Width 0 with weight 0.5 gives each container half of the parent's width inside a
        // LinearLayout parent, whatever its content.
        LinearLayout.LayoutParams mLayoutParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f);
        JobTrainingMembersFragment mFragment =
                JobTrainingMembersFragment.newInstance("members", application.getAcademy().getId(), jobTrainingId, jobTrainingTasks, jobTrainingName, jobTrainingPhoto, courseId, false, jtType,openedFromHomePage ? 0 : selectedFilter, hasDetailsPane);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // This single params object is set on both containers, so the margin calls through mParam
        // and mParam2 both write to it. The later setLayoutParams calls reapply it so both views
        // lay out again with the margins.
        listingContainer.setLayoutParams(mLayoutParam);
        ViewGroup.MarginLayoutParams mParam = (ViewGroup.MarginLayoutParams) listingContainer.getLayoutParams();
        mParam.setMargins(AppUtils.dpToPx(hostActivity, 10), AppUtils.dpToPx(hostActivity, 10), AppUtils.dpToPx(hostActivity, 10), AppUtils.dpToPx(hostActivity, 10));
        detailsContainer.setLayoutParams(mLayoutParam);
        ViewGroup.MarginLayoutParams mParam2 = (ViewGroup.MarginLayoutParams) detailsContainer.getLayoutParams();
        mParam2.setMargins(AppUtils.dpToPx(hostActivity, 10), AppUtils.dpToPx(hostActivity, 10), AppUtils.dpToPx(hostActivity, 10), AppUtils.dpToPx(hostActivity, 10));
        listingContainer.setLayoutParams(mParam);
        detailsContainer.setLayoutParams(mParam2);
        ft.replace(R.id.details_container, mFragment, "details");
        detailsContainer.setVisibility(View.VISIBLE);
        ft.commitNow();
        // This runs after commitNow, so the list fragment receives a details fragment that is
        // already attached.
        listingFragment.setDetailsFragment(mFragment);
    }

    @Override
    public void onJobTrainingSelected(JobTrainingItem item) {
        // Each selection builds a new details fragment rather than updating the shown one.
        showDetails(item.getId(), item.getTasks(), item.getName(), item.getPhoto(), item.getCourseId(), item.getType());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves every field that onCreate reads back, including the filter and the home-page flag.
        super.onSaveInstanceState(outState);
        outState.putInt("jobTrainingId", jobTrainingId);
        outState.putInt("jobTrainingTasks", jobTrainingTasks);
        outState.putString("jobTrainingName", jobTrainingName);
        outState.putString("jobTrainingPhoto", jobTrainingPhoto);
        outState.putLong("courseId", courseId);
        outState.putInt("jtType", jobTrainingType);
        outState.putInt("selectedFilter", selectedFilter);
        outState.putBoolean("fromHomePage", openedFromHomePage);
    }
}
