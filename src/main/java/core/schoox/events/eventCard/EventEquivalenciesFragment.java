/*
 * Shows the items that count as equivalent to an event, using the equivalencies state that the
 * shared EventCardViewModel publishes as eventContext. The view is bound and the info text set in
 * onCreateView, and the state is observed from onViewCreated. Each finished state either shows an
 * error or builds a new EquivalenciesAdapter. Tapping an item opens the matching screen, which is
 * an event bundle, an event card, a course card or a curriculum card.
 */
package core.schoox.events.eventCard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.course_card.Activity_CourseCard;
import core.schoox.curricula.Activity_CurriculumCardNew;
import core.schoox.events.eventBundle.Activity_EventBundle;
import core.pelviria.utils.CategoryFragment;
import core.pelviria.utils.AppUtils;
import core.pelviria.events.eventCard.Activity_EventCard;
import core.pelviria.events.eventCard.EventCardViewModel;

import miraro.pelviria.R;

import equivalencies.EquivalenciesAdapter;
import equivalencies.EquivalencyItem;
import equivalencies.EquivalenciesState;

public class EventEquivalenciesFragment extends CategoryFragment implements EquivalenciesAdapter.EquivalencyListener {
    private long eventId;
    private RelativeLayout contentLayout;
    private ProgressBar progressBar;
    private TextView infoText;
    private RecyclerView list;
    private EventCardViewModel viewModel;
    private EquivalenciesAdapter adapter;
    private LinearLayout listContainer;

    private void setInfoText() {
        infoText.setText(AppUtils.translate("This event is equivalent to events listed below. We’ll mark it as completed if you complete any equivalency."));
    }

    private void bindViews(View view) {
        contentLayout = view.findViewById(R.id.contentLayout);
        contentLayout.setVisibility(View.GONE);
        listContainer = view.findViewById(R.id.listContainer);
        progressBar = view.findViewById(R.id.progressBar);
        list = view.findViewById(R.id.recyclerView);
        infoText = view.findViewById(R.id.infoText);
    }

    /**
     * A null emission shows an error. A loading state only shows the spinner. Any finished state
     * goes on to showEquivalencies.
     */
    private void onEquivalenciesLoaded(EquivalenciesState equivalenciesState) {
        if (equivalenciesState == null)
            AppUtils.showErrorMessage(getActivity());
        else {
            progressBar.setVisibility(equivalenciesState.isLoading() ? View.VISIBLE : View.GONE);

            if (!equivalenciesState.isLoading()) {
                showEquivalencies(equivalenciesState);
            }
        }
    }

    public static EventEquivalenciesFragment newInstance(long eventId) {
        EventEquivalenciesFragment fragment = new EventEquivalenciesFragment();
        Bundle args = new Bundle();
        args.putLong("eventId", eventId);
        fragment.setArguments(args);
        return fragment;
    }

    private void showEquivalencies(EquivalenciesState equivalenciesState) {
        contentLayout.setVisibility(View.VISIBLE);

        // A nonzero status code shows an error and leaves the list as it was.
        if (equivalenciesState.getStatusCode() != 0)
            AppUtils.showErrorMessage(getActivity());
        else {
            // A new adapter is built on every finished emission, replacing the earlier one.
            adapter = new EquivalenciesAdapter(list, equivalenciesState.getItems(), this);
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            list.setAdapter(adapter);
        }
    }

    @Override
    public void onEquivalencyClicked(EquivalencyItem item) {
        Intent intent;
        Bundle bundle = new Bundle();

        // An item counts as an event when either its type or its object type equals "Event",
        // ignoring case.
        if ((item.getType() != null && item.getType().equalsIgnoreCase("Event")) || (item.getObjectType() != null && item.getObjectType().equalsIgnoreCase("Event"))) {
            if (item.isBundle()) {
                bundle.putLong("master_id", item.getId());
                bundle.putInt("sequential_index", 0);
                // The type extra is 0 when the category is "iltEvents", ignoring case, and 1 for
                // any other category. The event card branch below uses the same rule for
                // eventType.
                bundle.putInt("type", !item.getCategory().equalsIgnoreCase("iltEvents") ? 1 : 0);
                intent = new Intent(getActivity(), Activity_EventBundle.class);
            } else {
                bundle.putLong("eventId", item.getId());
                bundle.putInt("eventType", !item.getCategory().equalsIgnoreCase("iltEvents") ? 1 : 0);
                intent = new Intent(getActivity(), Activity_EventCard.class);
            }
        } else if (item.isAvailable() || !((item.getType() != null && !item.getType().equalsIgnoreCase("Event")) || (item.getObjectType() != null && !item.getObjectType().equalsIgnoreCase("Event")))) {
            if ((item.getType() != null && item.getType().equalsIgnoreCase("Course")) || (item.getObjectType() != null && item.getObjectType().equalsIgnoreCase("Course"))) {
                // The id is narrowed to int for the courseId extra.
                bundle.putInt("courseId", (int) item.getId());
                bundle.putString("courseTitle", item.getTitle());
                bundle.putString("imageUrl", item.getImageUrl());
                bundle.putInt("progress", item.getProgress());
                intent = new Intent(getActivity(), Activity_CourseCard.class);
            } else {
                bundle.putLong("id", item.getId());
                intent = new Intent(getActivity(), Activity_CurriculumCardNew.class);
            }
        } else
            return;

        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        viewModel = new ViewModelProvider(requireActivity()).get(EventCardViewModel.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmentEventEquivalencies, null);

        if (savedInstanceState != null)
            eventId = savedInstanceState.getLong("eventId");
        else {
            if (getArguments() != null)
                eventId = getArguments().getLong("eventId");
        }

        bindViews(view);
        setInfoText();

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putLong("eventId", eventId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The observer is tied to the view's lifecycle, so updates stop once the view is
        // destroyed.
        viewModel.eventContext.observe(getViewLifecycleOwner(), context -> onEquivalenciesLoaded(context));
    }
}
