/*
 * Binds the task list screen to a GoalCardViewModel. The constructor looks up the lists, buttons
 * and progress bar. setViewModel stores the view model and schedules a rebind, and executeBindings
 * sets only the progress bar's visibility from the view model's list-loading flag. Nothing here
 * observes that flag, so the bar changes only when a rebind runs.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.goalCard.GoalCardViewModel;

import miraro.pelviria.R;

/**
 * The binding of layout/task_list, written as the data binding compiler generates it: the
 * progress bar shows while the view model's list loads.
 */
public class TaskListBinding extends ViewDataBinding {
    public final RecyclerView taskRecycler;
    public final View tasksContainer;
    public final TextView emptyView;
    public final View addButton;
    public final ImageView sortButton;
    public final RecyclerView relatedRecycler;
    public final TextView relatedTitle;
    public final ProgressBar progressBar;
    protected GoalCardViewModel mViewModel;

    public TaskListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.taskRecycler = (RecyclerView) root.findViewById(R.id.taskRecycler);
        this.tasksContainer = root.findViewById(R.id.tasksContainer);
        this.emptyView = (TextView) root.findViewById(R.id.emptyView);
        this.addButton = root.findViewById(R.id.addButton);
        this.sortButton = (ImageView) root.findViewById(R.id.sortButton);
        this.relatedRecycler = (RecyclerView) root.findViewById(R.id.relatedRecycler);
        this.relatedTitle = (TextView) root.findViewById(R.id.relatedTitle);
        this.progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
    }

    /**
     * Rebinding here is what brings the progress bar in line with the new view model's current
     * loading value.
     */
    public void setViewModel(GoalCardViewModel viewModel) {
        this.mViewModel = viewModel;
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Only a stored Boolean.TRUE counts as loading. A null view model, a null LiveData value
        // or false all hide the bar with GONE, which also frees its layout space.
        boolean loading = mViewModel != null && Boolean.TRUE.equals(mViewModel.getListLoading().getValue());
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
