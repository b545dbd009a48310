/*
 * RecyclerView adapter that shows a list of CoachingSessionItem rows, each inflated from
 * form_list_item with a title and a subtitle. setItems swaps in a new list and asks for a full
 * rebind.
 */
package data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import miraro.pelviria.R;

public class FormListAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty, so the list shows no rows until setItems is called.
     */
    private ArrayList<CoachingSessionItem> items = new ArrayList<>();

    public FormListAdapter() {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the caller's list reference and rebinds every row. Passing null would make
     * getItemCount throw.
     */
    public void setItems(ArrayList<CoachingSessionItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates ItemViewHolder, so this check holds for every holder
        // this adapter makes.
        if (holder instanceof FormListAdapter.ItemViewHolder) {
            FormListAdapter.ItemViewHolder vh = (FormListAdapter.ItemViewHolder) holder;
            CoachingSessionItem item = items.get(position);
            // The title comes from the item's session and the subtitle from its details object, so
            // both must be non-null for every item.
            vh.getTitleView().setText(item.getSession().getTitle());
            vh.getSubtitleView().setText(item.getDetails().getSubtitle());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.form_list_item, parent, false);
        return new FormListAdapter.ItemViewHolder(v);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subtitleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
            subtitleView = itemView.findViewById(R.id.item_subtitle);

        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getSubtitleView() {
            return subtitleView;
        }
    }
}
