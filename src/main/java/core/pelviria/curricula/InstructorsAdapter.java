/*
 * Binds a list of FileEntry rows to simple_list_item_1 views, writing each entry's name into
 * text1. When a row is tapped, it sends the entry's id through the listener's
 * onLearningTimeUpdated. The list is held by reference, so changes to it show only after the owner
 * notifies the adapter.
 */
package core.pelviria.curricula;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import core.pelviria.utils.FileEntry;

/**
 * The curriculum's instructors, one name a row; a tap hands the instructor's id to the listener.
 */
public class InstructorsAdapter extends RecyclerView.Adapter<InstructorsAdapter.ViewHolder> {

    public interface InstructorListener {
        void onLearningTimeUpdated(long learningTime);
    }

    private final InstructorListener listener;
    private final List<FileEntry> instructors;

    public InstructorsAdapter(InstructorListener listener, List<FileEntry> instructors) {
        this.listener = listener;
        this.instructors = instructors;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FileEntry instructor = instructors.get(position);
        holder.name.setText(instructor.getName());
        // The int id widens to the long parameter, so an entry with id 42 reports 42.
        holder.itemView.setOnClickListener(v -> listener.onLearningTimeUpdated(instructor.getId()));
    }

    @Override
    public int getItemCount() {
        return instructors.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View view) {
            super(view);
            // text1 is the single TextView inside android.R.layout.simple_list_item_1.
            name = view.findViewById(android.R.id.text1);
        }
    }
}
