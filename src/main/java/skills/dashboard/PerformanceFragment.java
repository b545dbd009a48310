/*
 * Shows the user's skill performance dashboard: a list of skill scores, an optional current-jobs
 * section, a strip of selected skill filters and a note for the combined score tab. onCreateView
 * binds the views and starts an ElementsTask for the filter options. onFiltersLoaded or
 * onFiltersChanged then store the selection in summary and skills and call loadPerformance, whose
 * success callback parses a PerformanceReport and passes it to bindPerformance. Rows call back
 * through AssessmentListener to open the assessment or metric-details screens, and a RESULT_OK
 * from either screen reloads the report. The settings that bindPerformance stores are passed to
 * those screens as extras.
 */
package skills.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.skillsManualAssessment.Activity_PerformAssessment;
import core.schoox.skillsManualAssessment.metricsAssessments.Activity_MetricsAssessmentsDetails;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.CategoryFragment;
import core.schoox.utils.HttpHelper;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import filters.CourseFilter;
import filters.ElementActions;
import filters.ElementAdapter;
import filters.ElementsTask;
import filters.EventFilterSet;
import filters.FilterGroup;
import filters.SearchCallback;

import miraro.pelviria.R;

public class PerformanceFragment extends CategoryFragment
        implements SkillAssessmentAdapter.AssessmentListener, SearchCallback, ElementActions.ElementActionListener {

    /**
     * These are copied from the last bound report so the screens opened from a row get the same
     * grouping, tab and rating settings. They keep their default values until a report has been
     * bound.
     */
    private String filterType;
    private String filterTab;
    private int ratingType;
    private int maxStars;
    private ArrayList customLevelValues;
    private ElementAdapter skillsFilterAdapter;

    /**
     * Holds the current filter selection. It stays null until the filter response arrives, and the
     * filter icon's click handler checks it before opening the dialog.
     */
    private CourseFilter summary;
    /**
     * skills is the full list of filter options. FilterGroup.selectedOptions picks the subset for
     * the current filters, and that subset is what the horizontal strip shows.
     */
    private ArrayList skills;
    private ArrayList filteredSkills;

    private SkillAssessmentAdapter skillsAdapter;
    /**
     * The current-jobs list shows report.getCurrentJobs() as job entries.
     */
    private CurrentJobAdapter currentJobsAdapter;

    private RecyclerView skillsRecycler;
    private RecyclerView currentJobsRecycler;

    private TextView currentJobsTitle;
    private TextView jobsTitle;
    private LinearLayout currentJobsLayout;

    private RelativeLayout emptyView;
    private RelativeLayout errorView;
    private TextView emptyText;

    private ImageView exportIcon;
    private LinearLayout skillsContainer;
    private RecyclerView skillsList;
    /**
     * These flags make each adapter get created and attached only once, on the first report that
     * needs it. Later reloads reuse the adapter and only replace its data.
     */
    private boolean skillsAdapterReady = false;
    private boolean currentJobsAdapterReady = false;

    private LinearLayout weightedNoteLayout;
    private TextView weightedNoteText;

    /**
     * The launchers are registered as field initialisers, so registration happens while the
     * fragment is constructed, before it is created, as registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> metricDetailsLauncher = registerForActivityResult(
            new StartActivityForResult(), this::onMetricDetailsResult
    );

    ActivityResultLauncher<Intent> assessLauncher = registerForActivityResult(
            new StartActivityForResult(), this::onAssessResult
    );

    /**
     * A successful return reloads the first page with the current filters so a changed assessment
     * shows up. Any other result code leaves the list as it is.
     */
    private void onMetricDetailsResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            loadPerformance(0, summary.getFilters());
        }
    }

    /**
     * Does the same reload as the metric-details result, here for a finished assessment.
     */
    private void onAssessResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            loadPerformance(0, summary.getFilters());
        }
    }

    /**
     * The arguments bundle is attached but nothing is put in it.
     */
    public static PerformanceFragment newInstance() {
        PerformanceFragment pFragment = new PerformanceFragment();
        Bundle args = new Bundle();
        pFragment.setArguments(args);
        return pFragment;
    }

    /**
     * Rebuilds the horizontal strip of selected skill filters and depends on summary and skills
     * being set first. The adapter and horizontal layout manager are set up only the first time
     * there is something to show. An empty selection hides the whole container instead.
     */
    private void showSkills() {
        filteredSkills = FilterGroup.selectedOptions(summary.getFilters(), skills);
        if (!filteredSkills.isEmpty()) {
            if (skillsFilterAdapter == null) {
                skillsFilterAdapter = new ElementAdapter();

                LinearLayoutManager layoutmanager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                // Turning nested scrolling off keeps the horizontal strip out of the parent's
                // nested scrolling.
                skillsList.setNestedScrollingEnabled(false);
                skillsList.setLayoutManager(layoutmanager);
                skillsList.setAdapter(skillsFilterAdapter);
            }

            skillsFilterAdapter.setItems(filteredSkills);

            skillsContainer.setVisibility(View.VISIBLE);
        } else skillsContainer.setVisibility(View.GONE);
    }

    /**
     * Starts a LoadPerformanceTask for the current academy. Its callbacks touch views, so they
     * rely on the hierarchy from onCreateView. Every caller passes offset 0, so each load replaces
     * the whole list.
     */
    private void loadPerformance(int offset, HashMap filters) {
        new LoadPerformanceTask(Application_Pelviria.getInstance().getAcademy().getId(), filters, offset, new HttpHelper.ResponseCallback() {
            @Override
            public void onError(String message) {
                AppUtils.handleError(message);
            }

            @Override
            public void onStart() {
                // errorView is bound to the loading layout. It is shown while the request runs and
                // hidden again in onFinish.
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                errorView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(JSONObject jobj) {
                try {
                    PerformanceReport report = PerformanceReport.parse(jobj.getJSONObject("data"));
                    // The empty state appears only when both the current jobs and the skills are
                    // null or empty; if either has entries, the report is bound. Example: no
                    // skills but two current jobs under the JOB grouping still binds and shows the
                    // jobs section.
                    if ((report.getCurrentJobs() == null || report.getCurrentJobs().isEmpty()) && (report.getSkills() == null || report.getSkills().isEmpty())) {
                        skillsRecycler.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        skillsRecycler.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        // Refreshes the filter strip from the current summary each time a report
                        // arrives.
                        showSkills();
                        bindPerformance(report);
                    }
                } catch (JSONException e) {
                    // A missing or malformed data object is handled like an empty report, with an
                    // error message added.
                    skillsRecycler.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    AppUtils.logException(e);
                    AppUtils.showErrorMessage(getActivity());
                }
            }
        }).execute();
    }

    /**
     * Stores the report's settings for later screen launches, then updates three sections in turn:
     * the weighted-average note, the skills list and the current-jobs section.
     */
    private void bindPerformance(PerformanceReport report) {
        filterType = report.getFilterType();
        filterTab = report.getFilterTab();
        ratingType = report.getRatingType();
        maxStars = report.getMaxStars();
        customLevelValues = report.getCustomLevelValues();

        // The note appears only on the COMBINED score tab, which is where skill rows can show a
        // weighted score.
        if (ScoreType.findBy(report.getFilterTab()) == ScoreType.COMBINED) {
            weightedNoteLayout.setVisibility(View.VISIBLE);
            weightedNoteText.setText(AppUtils.translate("The weighted average resulting from online training and managers assessments"));
        } else {
            weightedNoteLayout.setVisibility(View.GONE);
        }

        if (!skillsAdapterReady) {
            skillsAdapter = new SkillAssessmentAdapter(this);
            skillsRecycler.setAdapter(skillsAdapter);
            skillsAdapterReady = true;
        }
        // The adapter also gets the type and tab because it picks row labels and the weighted
        // column from them.
        skillsAdapter.setData(report.getSkills(), ratingType, report.getFilterType(), report.getFilterTab());
        // The job-strength heading shows only for the JOB grouping with at least one skill. Every
        // other case hides it.
        if (GroupType.findBy(report.getFilterType()) == GroupType.JOB) {
            if ((report.getSkills() != null && !report.getSkills().isEmpty())) {
                jobsTitle.setText(AppUtils.translate("Skills strength for different jobs"));
                jobsTitle.setVisibility(View.VISIBLE);
            } else jobsTitle.setVisibility(View.GONE);
        } else jobsTitle.setVisibility(View.GONE);
        // Current jobs show only for the JOB grouping with a non-empty list. Otherwise the whole
        // layout, title included, is hidden.
        if (GroupType.findBy(report.getFilterType()) == GroupType.JOB) {
            if ((report.getCurrentJobs() == null || report.getCurrentJobs().isEmpty())) {
                currentJobsLayout.setVisibility(View.GONE);
            } else {
                currentJobsLayout.setVisibility(View.VISIBLE);

                if (!currentJobsAdapterReady) {
                    currentJobsAdapter = new CurrentJobAdapter();
                    currentJobsRecycler.setAdapter(currentJobsAdapter);
                    currentJobsAdapterReady = true;
                }
                currentJobsAdapter.setItems(report.getCurrentJobs());
                currentJobsTitle.setText(AppUtils.translate("Current Jobs"));
            }
        } else
            currentJobsLayout.setVisibility(View.GONE);
    }

    /**
     * Receives the raw response of the ElementsTask started in onCreateView. When parsing
     * succeeds, it enables the filter icon, keeps the options and selection, and loads the first
     * page. When parsing yields null, it disables the icon and shows the empty state without
     * making any request.
     */
    @Override
    public void onFiltersLoaded(String response) {
        EventFilterSet evTemp = EventFilterSet.parse(response);
        if (evTemp != null) {
            exportIcon.setClickable(true);
            skills = evTemp.getFilters();
            // Falling back to an empty CourseFilter keeps summary.getFilters() callable.
            summary = evTemp.getCourseFilter() != null ? evTemp.getCourseFilter() : new CourseFilter();

            showSkills();
            loadPerformance(0, summary.getFilters());
        } else {
            exportIcon.setClickable(false);
            AppUtils.showErrorMessage(getActivity());
            // An empty filter is stored so summary is not left null after a failed filter load.
            summary = new CourseFilter();
            // The loading layout is hidden here because no request follows whose onFinish would
            // hide it.
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showMetricDetails(long metricId, String metricName) {
        Bundle bundle = new Bundle();
        bundle.putString("metricName", metricName);
        bundle.putLong("metricId", metricId);
        bundle.putString("filterType", filterType);
        bundle.putString("filterTab", filterTab);

        Intent intent = new Intent(getActivity(), Activity_MetricsAssessmentsDetails.class);
        intent.putExtras(bundle);
        metricDetailsLauncher.launch(intent);
    }

    @Override
    public void startAssessment(long metricId, String metricName) {
        Bundle bundle = new Bundle();
        bundle.putLong("metricId", metricId);
        bundle.putString("metricName", metricName);
        bundle.putInt("ratingType", ratingType);
        bundle.putSerializable("customLevelValues", customLevelValues);
        bundle.putString("filterType", filterType);
        bundle.putString("filterTab", filterTab);
        bundle.putInt("maxStars", maxStars);
        Intent intent = new Intent(getActivity(), Activity_PerformAssessment.class);
        intent.putExtras(bundle);
        assessLauncher.launch(intent);
    }

    @Override
    public void onFiltersChanged(CourseFilter er, ArrayList skillsFilters) {
        skills = skillsFilters;
        summary = er;
        exportIcon.setSelected(true);
        showSkills();
        loadPerformance(0, summary.getFilters());
    }

    /**
     * Binds every view the callbacks later use, and starts the filter request only at the end.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragmentPerformance, container, false);

        errorView = view.findViewById(R.id.loadingLayout);
        emptyView = view.findViewById(R.id.emptyLayout);
        emptyText = view.findViewById(R.id.emptyText);
        emptyText.setText(AppUtils.translate("No assessments to show"));

        LinearLayoutManager llmSkills = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        skillsRecycler = view.findViewById(R.id.skillsRecycler);
        skillsRecycler.setLayoutManager(llmSkills);

        currentJobsLayout = view.findViewById(R.id.currentJobsLayout);
        currentJobsTitle = view.findViewById(R.id.currentJobsTitle);
        jobsTitle = view.findViewById(R.id.jobsTitle);

        LinearLayoutManager llmCurrentJobs = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        currentJobsRecycler = view.findViewById(R.id.currentJobsRecycler);
        currentJobsRecycler.setLayoutManager(llmCurrentJobs);

        weightedNoteLayout = view.findViewById(R.id.weightedNoteLayout);
        weightedNoteText = view.findViewById(R.id.weightedNoteText);

        skillsContainer = view.findViewById(R.id.skillsContainer);
        skillsList = view.findViewById(R.id.skillsList);

        exportIcon = view.findViewById(R.id.filterIcon);
        AppUtils.setIconColor(exportIcon, Application_Pelviria.getInstance().getAcademy().isThemed());
        // The click handler opens the filter dialog only once both summary and skills exist. It
        // passes a new list built from skills, not the field itself.
        if (exportIcon != null) {
            exportIcon.setSelected(true);
            exportIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (summary != null && skills != null)
                        showDialog(ElementActions.newInstance(summary.getTitle(), new ArrayList<>(skills), "skills", getLibraryCategory() != null ? String.valueOf(getLibraryCategory().getId()) : "", isSearchEnabled() ? "1" : ""));
                }
            });
        }

        // Starts loading the skill filter options. Its response arrives in onFiltersLoaded, which
        // triggers the first performance load.
        new ElementsTask("skills", this, isSearchEnabled() ? "1" : "", "").execute();
        return view;
    }
}
