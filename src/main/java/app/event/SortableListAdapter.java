/*
 * Shows a list of FilterOption objects in a RecyclerView, one row per option with a sort icon and
 * a title. setItems swaps in the list and forces a full rebind. onCreateViewHolder inflates the
 * sortableItem layout into an IconTextHolder, and onBindViewHolder passes each holder to bindItem,
 * which picks the icon and prefixes certain titles.
 */
package app.event;

import filters.FilterOption;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;

import java.util.List;

import miraro.pelviria.R;

public class SortableListAdapter extends RecyclerView.Adapter {

    /**
     * Null until setItems is called, and getItemCount dereferences it, so setItems must run before
     * the adapter is queried.
     */
    private List items;

    public SortableListAdapter() {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(IconTextHolder cHolder, int position) {
        FilterOption current = (FilterOption) items.get(position);
        // A non-empty direction shows the icon: asc in any letter case picks the ascending
        // drawable, and any other value picks the descending one. Without a direction the icon is
        // GONE, so it takes no space.
        if (AppUtils.nullIfEmpty(current.getSortDirection()) != null) {
            cHolder.icon.setImageResource("asc".equalsIgnoreCase(current.getSortDirection()) ? R.drawable.sortAscending : R.drawable.sortDescending);
            cHolder.icon.setVisibility(View.VISIBLE);
        } else {
            cHolder.icon.setVisibility(View.GONE);
        }

        String text = current.getTitle();
        if (AppUtils.nullIfEmpty(current.getKey()) != null) {
            if (current.getKey().equals("langId")) {
                // The prefix is added only when the title lacks the translated label. A title
                // already reading Language: French is left alone, while French becomes Language:
                // French in the translated format.
                if (!text.contains(AppUtils.translate("Language:"))) {
                    text = String.format(AppUtils.translate("Language: %s"), text);
                }
            } else if (current.getKey().equals("cId")) {
                if (!text.contains(AppUtils.translate("Course:"))) {
                    text = String.format(AppUtils.translate("Course: %s"), text);
                }
            }
        }
        AppUtils.setText(cHolder.text, text);
    }

    @Override
    public IconTextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View archivedItemView = inflater.inflate(R.layout.sortableItem, parent, false);
        return new IconTextHolder(archivedItemView);
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IconTextHolder cHolder = (IconTextHolder) holder;
        bindItem(cHolder, position);
    }

    class IconTextHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView text;

        public IconTextHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.sortIcon);
            text = (TextView) itemView.findViewById(R.id.sortText);
        }
    }

}
