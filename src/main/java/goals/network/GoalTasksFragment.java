/*
 * Shows a goal's tasks in a paged list and keeps them in sync with the GoalCardViewModel shared
 * across the host activity. Pages arrive through getListResult. The getListLoading flag decides
 * whether a page replaces the list or is appended to it. Creating and editing a task go through
 * Activity_CreateTask and the activity-result callback. Deleting is optimistic, with a Snackbar
 * Undo and a delayed server call. Sorting uses an ElementActions dialog that calls back into
 * onFiltersChanged. Task count changes are sent as a local broadcast.
 */
package goals.network;

import filters.ElementActions;
import filters.ElementAdapter;
import filters.EventFilterSet;
import filters.CourseFilter;
import filters.FilterGroup;
import filters.FilterOption;
import widget.GridSpacingItemDecoration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import core.pelviria.goalCard.Activity_CreateTask;
import core.pelviria.goalCard.GoalCardViewModel;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.CategoryFragment;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import java.util.ArrayList;
import java.util.HashMap;

import miraro.pelviria.R;
import databinding.TaskListBinding;

public class GoalTasksFragment extends CategoryFragment implements TaskAdapter.TaskAdapterListener, ElementActions.ElementActionListener {
    private View rootView;
    private TaskListBinding binding;
    private GoalCardViewModel goalViewModel;
    private TaskAdapter taskAdapter;
    private ElementAdapter relatedAdapter;
    /**
     * This is the list the adapter shows; it is mutated in place, and replaceTasks swaps it for
     * the first page's list.
     */
    private ArrayList tasks;
    private LinearLayoutManager layoutManager;
    /**
     * This mirrors the last page's isHasMore and gates the scroll-triggered load.
     */
    private boolean hasMore;
    /**
     * deletedPosition and deletedTask hold only the most recent deletion, and the delete-result
     * observer uses them to reinsert the task.
     */
    private int deletedPosition;
    private Task deletedTask;
    /**
     * The current sort selection; its getFilters map goes with every list load.
     */
    private CourseFilter sortFilter;
    /**
     * Set by a failed deletion. The delayed delete in onTaskDeleted reads its own deletion's Undo
     * mark instead, so one Undo or failure does not stop later deletions.
     */
    boolean undoPressed = false;
    private ArrayList sortOptions = new ArrayList();
    private ArrayList relatedItems = new ArrayList();

    public GoalTasksFragment() {
    }


    private void initViews() {
        tasks = new ArrayList();

        //task adapter
        taskAdapter = new TaskAdapter(GoalTasksFragment.this);
        binding.taskRecycler.setAdapter(taskAdapter);

        //Layout Manager
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        binding.taskRecycler.setLayoutManager(layoutManager);


        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(1, AppUtils.dpToPx(getContext(), 10), true);
        binding.taskRecycler.addItemDecoration(decoration);

        //scroll listener for pagination
        //Scroll Listener
        binding.taskRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Loading starts when the last visible row is within five of the end. For example,
                // with 20 rows loaded and row 15 visible, 20 <= 20 triggers a load at offset 20.
                int loadedItems = layoutManager.getItemCount();
                int lastVisible = layoutManager.findLastVisibleItemPosition();

                //check if there are more items
                //check if we're not on a loading state
                //check if end was reached
                if (loadedItems <= (lastVisible + 5) && !taskAdapter.isLoading() && hasMore) {
                    //enable loading state
                    taskAdapter.setLoading(true);
                    taskAdapter.notifyDataSetChanged();
                    //load more
                    goalViewModel.loadList(loadedItems, sortFilter.getFilters());
                }
            }
        });

        //clicking on the + button
        binding.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCreateTask();
            }
        });

        //sort button
        AppUtils.loadAcademyLogo(binding.sortButton, Application_Pelviria.getInstance().getAcademy().getLogoUrl());
        binding.sortButton.setVisibility(View.VISIBLE);
        initSortOptions();
        View sortView = binding.sortButton;
        if (sortView != null) {
            sortView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sortFilter != null && sortOptions != null) {
                        String id = sortFilter.getId();
                        // The dialog gets a copy of the options, so changes it makes do not alter
                        // sortOptions.
                        ArrayList group = new ArrayList(sortOptions);
                        ElementActions fragment = ElementActions.newInstance(id, group, "", "", "");
                        showDialog(fragment);
                    }
                }
            });
        }

    }


    /**
     * This is registered as a field initializer because registerForActivityResult must be called
     * before the fragment is created.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new StartActivityForResult(),
            result -> handleTaskResult(result));

    /**
     * This reads the editable_task and editable extras. When editable is true, the first task
     * whose name matches case-insensitively receives four fields. Otherwise the new task is put at
     * the top and the new count is broadcast. Any result other than RESULT_OK, or missing extras,
     * is ignored.
     */
    private void handleTaskResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                if (result.getData().getExtras() != null) {
                    Bundle b = result.getData().getExtras();
                    Task newTask = (Task) b.getSerializable("editable_task");
                    boolean editable = b.getBoolean("editable", false);
                    if (newTask != null) {
                        if (editable) {
                            for (Task task : (ArrayList<Task>) tasks) {
                                if (task.getName().equalsIgnoreCase(newTask.getName())) {
                                    task.setDueDate(newTask.getDueDate());
                                    task.setStatus(newTask.getStatus());
                                    task.setType(newTask.getType());
                                    task.setAssignedTo(newTask.getAssignedTo());
                                    refreshTasks();
                                    break;
                                }
                            }
                        } else {
                            tasks.add(0, newTask);
                            taskAdapter.setTasks(tasks);
                            if (tasks.size() > 0) {
                                binding.emptyView.setVisibility(View.GONE);
                                binding.taskRecycler.setVisibility(View.VISIBLE);
                                binding.tasksContainer.setVisibility(View.VISIBLE);
                            }
                            broadcastTaskCount(tasks.size());
                        }
                    }


                }
            }
        }
    }

    private void appendTasks(TaskPage taskPage) {
        // The loading flag is cleared first, so paging can resume even when the page is null or
        // empty.
        taskAdapter.setLoading(false);
        if (taskPage != null) {
            // On a null page, hasMore keeps its previous value.
            hasMore = taskPage.isHasMore();
            if (taskPage.getTasks() != null && !taskPage.getTasks().isEmpty()) {
                tasks.addAll(taskPage.getTasks());
                taskAdapter.setTasks(tasks);
            } else {
                taskAdapter.notifyDataSetChanged();
            }
        } else {
            taskAdapter.notifyDataSetChanged();
        }
    }



    public static GoalTasksFragment newInstance() {
        GoalTasksFragment fragment = new GoalTasksFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }



    /**
     * This builds one sorting group with four options, title and dueDate, each ascending and
     * descending. The default filter has empty sortBy and sort values. loadRelatedItems reads
     * sortFilter and sortOptions, so it must run after both are assigned.
     */
    private void initSortOptions() {
        EventFilterSet eventFilterSet = new EventFilterSet();
        ArrayList eventFilterGroups = new ArrayList();

        FilterGroup sortingGroup = new FilterGroup();
        sortingGroup.setTitle("Sorting");
        sortingGroup.setKey("sort");
        sortingGroup.setType("sorting");

        ArrayList sortDetails = new ArrayList();

        FilterOption option = new FilterOption();
        option.setKey("title");
        option.setLabel("Title");
        option.setDirection("ASC");
        option.setField("title");
        option.setValue("");
        sortDetails.add(option);

        FilterOption option2 = new FilterOption();
        option2.setKey("title");
        option2.setLabel("Title");
        option2.setDirection("DESC");
        option2.setField("title");
        option2.setValue("");
        sortDetails.add(option2);

        FilterOption option3 = new FilterOption();
        option3.setKey("dueDate");
        option3.setLabel("Due Date");
        option3.setDirection("ASC");
        option3.setField("dueDate");
        option3.setValue("");
        sortDetails.add(option3);

        FilterOption option4 = new FilterOption();
        option4.setKey("dueDate");
        option4.setLabel("Due Date");
        option4.setDirection("DESC");
        option4.setField("dueDate");
        option4.setValue("");
        sortDetails.add(option4);

        sortingGroup.setOptions(sortDetails);

        eventFilterGroups.add(sortingGroup);
        eventFilterSet.setFilterGroups(eventFilterGroups);

        CourseFilter defaultFilter = new CourseFilter();
        HashMap params = new HashMap();
        params.put("sortBy", "");
        params.put("sort", "");
        defaultFilter.setFilters(params);
        eventFilterSet.setCourseFilter(defaultFilter);

        sortOptions = eventFilterSet.getFilters();
        sortFilter = eventFilterSet.getCourseFilter();
        loadRelatedItems();
    }

    private void openCreateTask() {
        // Only goal_id is passed, with no task extra; onTaskEdit adds that extra for editing.
        Intent intent = new Intent(getActivity(), Activity_CreateTask.class);
        Bundle b = new Bundle();
        b.putLong("goal_id", goalViewModel.getGoalId());
        intent.putExtras(b);
        activityResultLauncher.launch(intent);
    }

    private void showRelatedItems() {
        // A new adapter is created on every call. An empty or null selection hides both the title
        // and the list.
        if (relatedItems != null && !relatedItems.isEmpty()) {
            binding.relatedRecycler.setVisibility(View.VISIBLE);
            binding.relatedTitle.setVisibility(View.VISIBLE);

            relatedAdapter = new ElementAdapter();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            binding.relatedRecycler.setNestedScrollingEnabled(false);
            binding.relatedRecycler.setLayoutManager(linearLayoutManager);
            binding.relatedRecycler.setAdapter(relatedAdapter);
            relatedAdapter.setItems(relatedItems);
        } else {
            binding.relatedRecycler.setVisibility(View.GONE);
            binding.relatedTitle.setVisibility(View.GONE);
        }
    }




    private void replaceTasks(TaskPage taskPage) {
        if (taskPage != null) {
            // The add button follows the page's canAddTask. A null page means failure: an error is
            // shown and the empty view appears.
            binding.addButton.setVisibility(taskPage.canAddTask() ? View.VISIBLE : View.GONE);
            hasMore = taskPage.isHasMore();
            if (taskPage.getTasks() != null && !taskPage.getTasks().isEmpty()) {
                binding.taskRecycler.setVisibility(View.VISIBLE);
                binding.emptyView.setVisibility(View.GONE);
                binding.tasksContainer.setVisibility(View.VISIBLE);

                // The page's own list becomes the backing list, so later appendTasks calls add to
                // it.
                tasks = taskPage.getTasks();
                taskAdapter.setTasks(tasks);
            } else {
                binding.emptyView.setVisibility(View.VISIBLE);
                binding.taskRecycler.setVisibility(View.GONE);
            }

        } else {
            AppUtils.showError(getActivity());
            binding.addButton.setVisibility(View.GONE);
            binding.taskRecycler.setVisibility(View.GONE);
            binding.emptyView.setVisibility(View.VISIBLE);

        }
    }

    private void loadRelatedItems() {
        // This recomputes which options are selected in the current filter and shows them as the
        // related items.
        relatedItems = FilterGroup.selectedOptions(sortFilter.getFilters(), sortOptions);
        showRelatedItems();
    }

    /**
     * The local broadcast carries the action updateNumberOfTasks and the extras numberTasks and
     * goalId. It reaches receivers in this process only.
     */
    private void broadcastTaskCount(int tasksCount) {

        // creating the intent with the event name as its action
        Intent intent = new Intent("updateNumberOfTasks");
        //attaching extras to the message
        intent.putExtra("numberTasks", tasksCount);
        intent.putExtra("goalId", goalViewModel.getGoalId());
        // broadcast it to the receivers
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * The removal is optimistic: the task leaves the list at once, and the server call waits 3600
     * ms so Undo can cancel it. The call's outcome arrives through getDeleteTaskResult.
     */
    @Override
    public void onTaskDeleted(final Task task, int position) {
        // A one-element array lets the Undo listener and the delayed runnable share a mutable flag
        // for this single deletion.
        final boolean[] undone = {false};
        Snackbar.make(getActivity().findViewById(R.id.coordinator), AppUtils.translate("Element deleted"), Snackbar.LENGTH_SHORT).setAction(AppUtils.translate("Undo"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undone[0] = true;
                // Undo reinserts the same object at the position it was removed from.
                tasks.add(position, task);
                refreshTasks();
            }
        }).show();
        // deletedPosition is recorded now. deletedTask is recorded only when the request is
        // actually sent.
        deletedPosition = position;
        // The task is removed by identity, not by index.
        tasks.remove(task);
        refreshTasks();
        // The Handler is created on the calling thread, the main thread for adapter callbacks, so
        // the runnable runs there.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!undone[0]) {
                    deletedTask = task;
                    goalViewModel.deleteTask(deletedTask.getId(), deletedTask.getName());
                }
            }
        }, 3600);
    }

    @Override
    public void onTaskEdit(Task task) {
        Intent intent = new Intent(getActivity(), Activity_CreateTask.class);
        Bundle b = new Bundle();
        b.putSerializable("task", task);
        b.putLong("goal_id", goalViewModel.getGoalId());
        intent.putExtras(b);
        activityResultLauncher.launch(intent);
    }

    @Override
    public void onTaskStatusChanged(Task task) {
        // The refreshed task comes back through getTaskStatusResult, which copies its fields onto
        // the local task with the same name.
        goalViewModel.changeTaskStatus(task.getId(), task.getName());
    }


    /**
     * This redraws the whole list and switches between the empty view and the container based on
     * size. Any exception is logged and swallowed.
     */
    public void refreshTasks() {
        try {
            if (binding.taskRecycler.getAdapter() != null) {
                TaskAdapter adapter = (TaskAdapter) binding.taskRecycler.getAdapter();
                adapter.notifyDataSetChanged();
            }

            if (tasks.size() == 0) {
                binding.emptyView.setVisibility(View.VISIBLE);
                binding.tasksContainer.setVisibility(View.GONE);
            } else {
                binding.emptyView.setVisibility(View.GONE);
                binding.tasksContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void onFiltersChanged(CourseFilter filter, ArrayList filterOptions) {
        // The list is cleared in place, so the adapter's shared instance empties too. The reload
        // then starts from offset 0.
        sortFilter = filter;
        if (tasks != null && taskAdapter != null) {
            tasks.clear();
            taskAdapter.setTasks(tasks);
        }
        loadRelatedItems();
        binding.emptyView.setVisibility(View.GONE);
        // The reply arrives through getListResult; it replaces the list only when getListLoading
        // is true.
        goalViewModel.reloadList(0, sortFilter.getFilters());
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The view model is scoped to the activity and fetched here, before onCreateView binds it
        // and initViews uses it.
        goalViewModel = new ViewModelProvider(requireActivity()).get(GoalCardViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.taskList, container, false);
        rootView = binding.getRoot();
        binding.setViewModel(goalViewModel);
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With the view's lifecycle owner set, data-binding LiveData stops updating once the view
        // is destroyed.
        binding.setLifecycleOwner(getViewLifecycleOwner());
        goalViewModel.getListResult().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(@Nullable Object taskPageObject) {
                TaskPage eventPage = (TaskPage) taskPageObject;
                // When the flag is true, the page replaces the list and the flag is reset, so
                // later pages append. When it is false, the page is appended. When it is null, the
                // load is treated as failed: the add button and progress bar are hidden and the
                // empty view is shown.
                if (goalViewModel.getListLoading().getValue() != null) {
                    if (goalViewModel.getListLoading().getValue().booleanValue()) {
                        goalViewModel.getListLoading().setValue(false);
                        replaceTasks(eventPage);
                    } else {
                        appendTasks(eventPage);
                    }
                } else {
                    binding.addButton.setVisibility(View.GONE);
                    binding.emptyView.setVisibility(View.VISIBLE);
                    binding.progressBar.setVisibility(View.GONE);
                }
            }
        });

        goalViewModel.getDeleteTaskResult().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(@Nullable Object mustBack) {

                //false means the deletion did not go through, so the task is put back
                if (mustBack != null) {
                    if (!(Boolean) mustBack) {
                        undoPressed = true;
                        tasks.add(deletedPosition, deletedTask);
                        refreshTasks();
                    }
                    broadcastTaskCount(tasks.size());
                } else {
                    //error
                    AppUtils.showError(getActivity());
                    undoPressed = true;
                    tasks.add(deletedPosition, deletedTask);
                    refreshTasks();
                }

            }
        });

        goalViewModel.getTaskStatusResult().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(@Nullable Object taskObject) {
                Task loadedTask = (Task) taskObject;
                // Only the first task whose name matches case-insensitively is updated; a null
                // result shows an error.
                if (loadedTask != null) {

                    for (Task task : (ArrayList<Task>) tasks) {
                        if (task.getName().equalsIgnoreCase(loadedTask.getName())) {
                            task.setDueDate(loadedTask.getDueDate());
                            task.setStatus(loadedTask.getStatus());
                            task.setType(loadedTask.getType());
                            task.setAssignedTo(loadedTask.getAssignedTo());
                            refreshTasks();
                            break;
                        }
                    }
                } else {
                    //error
                    AppUtils.showError(getActivity());
                }

            }
        });
    }
}
