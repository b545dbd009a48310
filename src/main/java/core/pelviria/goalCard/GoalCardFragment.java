/*
 * Shows a goal's description and the action buttons the user may use. The buttons follow the
 * editable and deletable flags plus whether the loaded goal is archived. It observes the goal
 * result of the GoalCardViewModel shared at activity level. Close, reopen and delete go to that
 * view model, and Change photo goes to the Listener. The flags can be changed at any time through
 * setActions; they take effect now if the view exists, otherwise when it is built.
 */
package core.pelviria.goalCard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DateUtils;

import ee.Goal;

import miraro.pelviria.R;

/**
 * The card's details tab: the goal's description, and the goal's actions the user may take (change
 * the photo, close or reopen, delete), through the card's view model.
 */
public class GoalCardFragment extends Fragment {

    /** The card, which picks and uploads a new photo. */
    public interface Listener {
        /**
         * Called when Change photo is tapped; the listener must be set before then.
         */
        void onStoragePermissionNeeded();
    }

    private Listener listener;
    /**
     * Gates the photo, close and reopen buttons; deletable alone gates delete.
     */
    private boolean editable;
    private boolean deletable;
    private Goal goal;
    private TextView description;
    private Button photoButton;
    private Button closeButton;
    private Button reopenButton;
    private Button deleteButton;

    /**
     * The flags are kept in fields, not arguments, so a recreated fragment starts with both false
     * until GoalPagerAdapter.instantiateItem calls setActions again.
     */
    public static GoalCardFragment newInstance(boolean editable, boolean deletable) {
        GoalCardFragment fragment = new GoalCardFragment();
        fragment.setActions(editable, deletable);
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Shows the actions the goal now allows. */
    public void setActions(boolean editable, boolean deletable) {
        this.editable = editable;
        this.deletable = deletable;
        // Before onCreateView the buttons do not exist; the flags are only stored, and
        // onCreateView shows them.
        if (photoButton != null) {
            showActions();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.goal_card_details, container, false);
        // Shared at activity level with the card, so this tab sees the goal the card loads.
        GoalCardViewModel viewModel = new ViewModelProvider(requireActivity()).get(GoalCardViewModel.class);
        description = view.findViewById(R.id.goalDescription);
        photoButton = view.findViewById(R.id.changePhotoButton);
        closeButton = view.findViewById(R.id.closeGoalButton);
        reopenButton = view.findViewById(R.id.reopenGoalButton);
        deleteButton = view.findViewById(R.id.deleteGoalButton);
        photoButton.setText(AppUtils.translate("Change photo"));
        closeButton.setText(AppUtils.translate("Close goal"));
        reopenButton.setText(AppUtils.translate("Reopen goal"));
        deleteButton.setText(AppUtils.translate("Delete goal"));
        photoButton.setOnClickListener(v -> listener.onStoragePermissionNeeded());
        closeButton.setOnClickListener(v -> viewModel.loadClosedGoals());
        reopenButton.setOnClickListener(v -> viewModel.loadOpenGoals());
        deleteButton.setOnClickListener(v -> viewModel.deleteGoal());
        // A null result keeps the old description but still updates the buttons, treating the goal
        // as not archived.
        viewModel.getGoalResult().observe(getViewLifecycleOwner(), loaded -> {
            goal = loaded;
            if (goal != null) {
                description.setText(DateUtils.formatText(goal.getDescription()));
            }
            showActions();
        });
        // Runs before any goal has loaded, so an editable card first shows Close, not Reopen.
        showActions();
        return view;
    }

    /** An archived goal can be reopened, any other closed. */
    private void showActions() {
        // Example: editable with an archived goal shows Photo and Reopen; editable with an open
        // goal shows Photo and Close.
        boolean archived = goal != null && goal.isArchived();
        photoButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        closeButton.setVisibility(editable && !archived ? View.VISIBLE : View.GONE);
        reopenButton.setVisibility(editable && archived ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(deletable ? View.VISIBLE : View.GONE);
    }
}
