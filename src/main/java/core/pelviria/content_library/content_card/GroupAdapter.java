/*
 * Shows one checkable parent's children as rows with a title and a checkbox. The selectedIds list
 * is passed in by reference, so it is the same list the parent adapter consults. A click reports
 * select or deselect for the child's id through ChildSelectionListener and redraws these rows,
 * leaving the list itself untouched here.
 */
package core.pelviria.content_library.content_card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import miraro.pelviria.R;

public class GroupAdapter extends RecyclerView.Adapter
{
    public interface ChildSelectionListener {
        void onChildSelected(int id);

        void onChildDeselected(int id);
    }

    private ArrayList items;
    private ChildSelectionListener listener;
    private ArrayList selectedIds;

    public GroupAdapter(ChildSelectionListener listener, ArrayList items, ArrayList selectedIds) {
        this.listener = listener;
        this.items = items;
        this.selectedIds = selectedIds;
    }

    /**
     * This is a linear scan over ids read as Integer; selectedIds must be non-null before any row
     * is bound.
     */
    private boolean containsId(int id) {
        for (int selectedId : (ArrayList<Integer>) selectedIds)
            if (selectedId == id)
                return true;
        return false;
    }

    public class ChildHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        private TextView title;

        public ChildHolder(View itemView) {
            super(itemView);

            checkBox = (CheckBox) itemView.findViewById(R.id.child_checkbox);
            title = (TextView) itemView.findViewById(R.id.child_title);
        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ChildHolder) {
            ChildItem item = (ChildItem) items.get(position);

            Context ctx = holder.itemView.getContext();

            ChildHolder childHolder = (ChildHolder) holder;
            childHolder.title.setText(item.getTitle());
            childHolder.checkBox.setChecked(false);
            // Stores the bound position so the click handler reads the child at that position from
            // items.
            childHolder.itemView.setTag(position);
            childHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        ChildItem item = (ChildItem) items.get((Integer) view.getTag());

                        // Example: if id 7 is already in selectedIds, a click reports
                        // onChildDeselected(7); otherwise it reports onChildSelected(7).
                        if (containsId(item.getId()))
                            listener.onChildDeselected(item.getId());

                        else
                            listener.onChildSelected(item.getId());
                    }
                    // Redraws only this child list; whether the parent list redraws depends on the
                    // listener.
                    notifyDataSetChanged();
                }
            });
            // The shown state comes only from selectedIds membership, not from the child item.
            childHolder.checkBox.setChecked(containsId(item.getId()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_child_checkable, parent, false);
        RecyclerView.ViewHolder vh = new ChildHolder(v);
        return vh;
    }
}
