/*
 * A plain ListView of academies. Once the view exists, the fragment asks the host activity for
 * data, and the host answers through setAcademies. The merged list built there backs both the row
 * labels and the lookup of a tapped row. The host activity must implement AcademyPickerListener,
 * since it is cast to it without a check.
 */
package core.pelviria.content_library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import qa.CourseFilter;

/**
 * Lists the academies that the host offers (asked for through onAcademiesRequested) and reports
 * the one tapped through onAcademiesLoaded, kind 1, as a one-item list.
 */
public class AcademyPickerFragment extends Fragment {

    public interface AcademyPickerListener {
        void onAcademiesRequested(AcademyPickerFragment fragment);

        void onAcademiesLoaded(int akind, ArrayList filters);
    }

    /**
     * Positions here match the adapter's rows, which is how a tapped row maps back to its
     * CourseFilter.
     */
    private final ArrayList<CourseFilter> academies = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static AcademyPickerFragment newInstance(boolean multiple) {
        AcademyPickerFragment fragment = new AcademyPickerFragment();
        Bundle args = new Bundle();
        args.putBoolean("multiple", multiple);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // Each tap reports one academy at once, with kind 1, rather than collecting several picks.
        list.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<CourseFilter> picked = new ArrayList<>();
            picked.add(academies.get(position));
            ((AcademyPickerListener) getActivity()).onAcademiesLoaded(1, picked);
        });
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The request waits until after onCreateView because setAcademies writes to the adapter
        // created there.
        super.onViewCreated(view, savedInstanceState);
        ((AcademyPickerListener) getActivity()).onAcademiesRequested(this);
    }

    /** The selected academies come first, then the others. */
    public void setAcademies(ArrayList<CourseFilter> selected, ArrayList<CourseFilter> others) {
        // Each call rebuilds the list, and an academy present in both lists appears twice.
        academies.clear();
        academies.addAll(selected);
        academies.addAll(others);
        adapter.clear();
        for (CourseFilter academy : academies) {
            adapter.add(academy.getName());
        }
    }
}
