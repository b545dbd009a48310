/*
 * Lists recent search texts, one row each, and passes a tapped row's text to the registered
 * listener.
 */
package core.pelviria.globalSearch;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import miraro.pelviria.R;

/**
 * The recent searches, one row each; tapping one hands its text to the listener.
 */
public class RecentSearchesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy, so later changes to it show at the next notify.
     */
    private List<String> items = new ArrayList<>();
    private OnRecentSearchListener listener;

    public interface OnRecentSearchListener {
        void onRecentSearchSelected(String searchText);
    }

    public void setOnRecentSearchListener(OnRecentSearchListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract and each row
        // only needs its itemView.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_search, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String text = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.recent_search_text)).setText(text);
        // With no listener set, a tap does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onRecentSearchSelected(text);
        });
    }
}
