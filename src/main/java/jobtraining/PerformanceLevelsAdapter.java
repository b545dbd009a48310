/*
 * Shows a job training's performance levels as a scrolling list, one row per Level, built from
 * item_performance_level with the level's name and description in its two text views. The caller
 * hands the list in through setItems, and the RecyclerView then asks getItemCount and binds each
 * visible row by its position in onBindViewHolder.
 */
package jobtraining;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;

import miraro.pelviria.R;

/**
 * The performance levels of a job training, a row each: its name and what it means.
 */
public class PerformanceLevelsAdapter extends RecyclerView.Adapter<PerformanceLevelsAdapter.LevelViewHolder> {

    /** A performance level: its name and description. */
    public static class Level implements Serializable {
        private final String name;
        private final String description;

        public Level(String name, String description) {
            this.name = name;
            this.description = description;
        }
    }

    private ArrayList<Level> items = new ArrayList<>();

    /**
     * Replaces the list reference without notifying the adapter, so set it before the list is
     * shown or call notifyDataSetChanged afterwards.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LevelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_performance_level, parent, false));
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int position) {
        Level level = items.get(position);
        holder.name.setText(level.name);
        holder.description.setText(level.description);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class LevelViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView description;

        /**
         * Looks up both text views once per row view, so binding a recycled row only sets its
         * text.
         */
        LevelViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.level_name);
            description = itemView.findViewById(R.id.level_description);
        }
    }
}
