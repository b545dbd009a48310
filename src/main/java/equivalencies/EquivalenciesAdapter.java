/*
 * Shows a list of equivalency items, each row giving a title and a type. Rows are inflated from
 * item_equivalency, and each bind sets a click handler that passes that row's item to the
 * listener.
 */
package equivalencies;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import miraro.pelviria.R;

/**
 * Lists equivalents by title and type; a tap hands the item to the listener.
 */
public class EquivalenciesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface EquivalencyListener {
        void onEquivalencyClicked(EquivalencyItem item);
    }

    private final List<EquivalencyItem> items;
    private final EquivalencyListener listener;

    /** The list is the one shown; recyclerView is the list the adapter is set on. */
    public EquivalenciesAdapter(RecyclerView recyclerView, List<EquivalencyItem> items, EquivalencyListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_equivalency, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made just to wrap
        // the view.
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Views are looked up with findViewById on every bind, because the holder does not cache
        // them.
        EquivalencyItem item = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.equivalency_title)).setText(item.getTitle());
        ((TextView) holder.itemView.findViewById(R.id.equivalency_type)).setText(item.getObjectType() != null ? item.getObjectType() : item.getType());
        // The handler captures this item, not the position, so a tap reports the item the row was
        // last bound to.
        holder.itemView.setOnClickListener(v -> listener.onEquivalencyClicked(item));
    }
}
