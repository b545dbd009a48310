/*
 * Lets an admin set a course's steps to run in sequence and to unlock on a schedule, and lists
 * each step with its unlock delay. onCreateView wires the views to the LiveData that
 * CoursePanelViewModel holds as static fields and starts the load. showConfigurator keeps the
 * delivered configurator, and save writes the checkbox states back into it and sends it.
 */
package courses;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.course.CourseConfigurator;
import app.course.CoursePanelViewModel;
import app.course.CourseStep;

import core.pelviria.utils.AppUtils;

import java.util.ArrayList;

import miraro.pelviria.R;

/**
 * A course's step configurator: whether steps follow in sequence, whether they are scheduled, and
 * the steps with the days after which each unlocks. Loads and saves through CoursePanelViewModel.
 */
public class StepConfiguratorFragment extends Fragment {

    /**
     * Read from the arguments that newInstance sets, so it survives recreation.
     */
    private int courseId;
    private CoursePanelViewModel viewModel;
    /**
     * Null until the first load arrives; until then save does nothing.
     */
    private CourseConfigurator configurator;
    private View progress;
    private CheckBox sequenceCheck;
    private CheckBox schedulerCheck;
    private ListView stepsList;

    public static StepConfiguratorFragment newInstance(int courseId) {
        StepConfiguratorFragment fragment = new StepConfiguratorFragment();
        Bundle args = new Bundle();
        args.putInt("courseId", courseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_step_configurator, container, false);
        courseId = requireArguments().getInt("courseId");
        progress = view.findViewById(R.id.configurator_progress);
        sequenceCheck = view.findViewById(R.id.sequence_check);
        schedulerCheck = view.findViewById(R.id.scheduler_check);
        stepsList = view.findViewById(R.id.steps_list);
        Button saveButton = view.findViewById(R.id.save_button);
        sequenceCheck.setText(AppUtils.translate("Steps in sequence"));
        schedulerCheck.setText(AppUtils.translate("Unlock steps on schedule"));
        saveButton.setText(AppUtils.translate("Save"));
        saveButton.setOnClickListener(v -> save());

        viewModel = new ViewModelProvider(this).get(CoursePanelViewModel.class);
        // These LiveData are static, so observers are tied to the view's lifecycle and are removed
        // when the view is destroyed.
        CoursePanelViewModel.configurator.observe(getViewLifecycleOwner(), this::showConfigurator);
        CoursePanelViewModel.loading.observe(getViewLifecycleOwner(),
                loading -> progress.setVisibility(Boolean.FALSE.equals(loading) ? View.GONE : View.VISIBLE));
        CoursePanelViewModel.lastError.observe(getViewLifecycleOwner(), error -> {
            if (error != null) {
                AppUtils.showErrorMessage(requireActivity());
            }
        });
        CoursePanelViewModel.saveStatus.observe(getViewLifecycleOwner(), status -> {
            // Status 1 means saved; any other non-null value, such as 0, is an error, and null
            // shows nothing.
            if (status != null && status == 1) {
                AppUtils.showMessage(requireActivity(), AppUtils.translate("Saved"));
            } else if (status != null) {
                AppUtils.showErrorMessage(requireActivity());
            }
        });
        // The load runs only on first creation; after a rotation the retained LiveData value is
        // delivered again.
        if (savedInstanceState == null) {
            viewModel.loadConfigurator(courseId);
        }
        return view;
    }

    private void showConfigurator(CourseConfigurator configurator) {
        if (configurator == null) {
            return;
        }
        this.configurator = configurator;
        // A flag counts as on only when it is 1; any other value leaves the box unchecked.
        sequenceCheck.setChecked(configurator.getSequence() == 1);
        schedulerCheck.setChecked(configurator.getScheduler() == 1);
        ArrayList<String> rows = new ArrayList<>();
        for (Object step : configurator.getSteps()) {
            // A step titled "Intro" with 3 unlock days shows as "Intro – unlocks after 3 days", as
            // long as the translated text keeps its %d.
            rows.add(((CourseStep) step).getTitle() + " \u2013 " + String.format(AppUtils.translate("unlocks after %d days"), ((CourseStep) step).getUnlockDays()));
        }
        stepsList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
    }

    private void save() {
        if (configurator == null) {
            return;
        }
        // Only the two flags are changed on the loaded configurator; the steps and their unlock
        // days are sent as they were loaded.
        configurator.setSequence(sequenceCheck.isChecked() ? 1 : 0);
        configurator.setScheduler(schedulerCheck.isChecked() ? 1 : 0);
        viewModel.saveConfigurator(courseId, configurator);
    }
}
