/*
 * Shows each asset of a curriculum as one row of the platform's simple one-line list layout, with
 * the asset's title as its text.
 */
package app.curriculum;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The curriculum's assets, one title a row.
 */
public class AssetsAdapter extends RecyclerView.Adapter<AssetsAdapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy, so changes to it show only after the caller notifies
     * the adapter.
     */
    private final List<IdTitle> assets;

    public AssetsAdapter(List<IdTitle> assets) {
        this.assets = assets;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(assets.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return assets.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View view) {
            super(view);
            // text1 is the id of the single text view in simple_list_item_1.
            title = view.findViewById(android.R.id.text1);
        }
    }
}
