/*
 * Binds a list of StatSection items to stat rows, one row per section. Each row's title, label and
 * value text are chosen by the section's key, using the first entry of the section. When the row
 * has data, tapping it reports that key to the listener. Rows with no data show a translated "no
 * data" message instead of a value and lose their click handler. A separator line is drawn under
 * every row except the last.
 */
package app.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;

import java.util.List;
import java.util.Locale;

import miraro.pelviria.R;

public class ProfileStatsAdapter extends RecyclerView.Adapter {
    private List<StatSection> items;
    private Context context;
    /**
     * Called on every tap of a row that has data. It is not null-checked, so it must be set.
     */
    private StatClickListener listener;

    interface StatClickListener {
        /**
         * Receives the tapped section's key, e.g. "socialGraph".
         */
        void onStatSelected(String key);
    }

    ProfileStatsAdapter(List<StatSection> items, Context context, StatClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public StatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so that the layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profileStatItem, parent, false);
        return new StatViewHolder(view);
    }

    /**
     * Holders are recycled, so every bind first restores the default visibility. Otherwise a row
     * that was once shown empty would keep its value and label hidden.
     */
    public void bindStat(StatViewHolder holder, int position) {
        // The listener reads the item at the position captured in this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStatSelected(items.get(position).getKey());
            }
        });

        holder.emptyText.setVisibility(View.GONE);
        holder.valueText.setVisibility(View.VISIBLE);
        holder.labelText.setVisibility(View.VISIBLE);

        // Set on every bind, even though the empty message is only visible in the empty branches
        // below.
        holder.emptyText.setText(AppUtils.translate("No data available yet"));

        // Keys must match exactly. A key outside these four leaves the titles and values as they
        // were; only the empty message, the value and label visibility, and the separator are
        // updated.
        if (items.get(position).getKey().equals("learningFocus")) {
            holder.titleText.setText(AppUtils.translate("Learning Focus"));
            holder.labelText.setText(AppUtils.translate("Highest Rate"));
            holder.extraText.setVisibility(View.VISIBLE);

            // An empty entry list removes the click handler set above, so tapping an empty row
            // does nothing.
            if (items.get(position).getEntries().size() <= 0) {
                holder.itemView.setOnClickListener(null);
                holder.emptyText.setVisibility(View.VISIBLE);
                holder.subtitleText.setText("");
                holder.valueText.setVisibility(View.GONE);
                holder.extraText.setVisibility(View.GONE);
                holder.labelText.setVisibility(View.GONE);
            } else {
                // The literal text "null" is treated as no name. getName itself must not return a
                // real null, or equals throws.
                if (items.get(position).getEntries().get(0).getName().equals("null")) {
                    holder.subtitleText.setText("");
                } else {
                    holder.subtitleText.setText(items.get(position).getEntries().get(0).getName());
                }

                // Only the first entry is shown; the rest of the list is ignored here.
                double percent = items.get(position).getEntries().get(0).getRate();

                // Exactly 0 and 100 print with no decimals, e.g. 100.0 becomes "100%". Any other
                // value keeps two decimals, e.g. 37.5 becomes "37.50%" (or "37,50%" in a comma
                // locale). Even 50.0 prints "50.00%".
                if (percent == 0 || percent == 100) {
                    holder.valueText.setText(String.format(Locale.getDefault(), "%d%%", (int) percent));
                } else {
                    holder.valueText.setText(String.format(Locale.getDefault(), "%.2f%%", percent));
                }
            }
        } else if (items.get(position).getKey().equals("courseStructure")) {
            // Same handling as learningFocus; only the title text differs.
            holder.titleText.setText(AppUtils.translate("Course Subjects and Structure"));
            holder.labelText.setText(AppUtils.translate("Highest Rate"));
            holder.extraText.setVisibility(View.VISIBLE);

            if (items.get(position).getEntries().size() <= 0) {
                holder.itemView.setOnClickListener(null);
                holder.emptyText.setVisibility(View.VISIBLE);
                holder.subtitleText.setText("");
                holder.valueText.setVisibility(View.GONE);
                holder.extraText.setVisibility(View.GONE);
                holder.labelText.setVisibility(View.GONE);
            } else {
                if (items.get(position).getEntries().get(0).getName().equals("null")) {
                    holder.subtitleText.setText("");
                } else {
                    holder.subtitleText.setText(items.get(position).getEntries().get(0).getName());
                }

                double percent = items.get(position).getEntries().get(0).getRate();

                if (percent == 0 || percent == 100) {
                    holder.valueText.setText(String.format(Locale.getDefault(), "%d%%", (int) percent));
                } else {
                    holder.valueText.setText(String.format(Locale.getDefault(), "%.2f%%", percent));
                }
            }
        } else if (items.get(position).getKey().equals("socialGraph")) {
            // Labelled "Friends", but the value is still the first entry's rate, formatted as a
            // percentage.
            holder.titleText.setText(AppUtils.translate("Social Graph"));
            holder.labelText.setText(AppUtils.translate("Friends"));
            holder.extraText.setVisibility(View.VISIBLE);

            if (items.get(position).getEntries().size() <= 0) {
                holder.itemView.setOnClickListener(null);
                holder.emptyText.setVisibility(View.VISIBLE);
                holder.subtitleText.setText("");
                holder.valueText.setVisibility(View.GONE);
                holder.extraText.setVisibility(View.GONE);
                holder.labelText.setVisibility(View.GONE);
            } else {
                if (items.get(position).getEntries().get(0).getName().equals("null")) {
                    holder.subtitleText.setText("");
                } else {
                    holder.subtitleText.setText(items.get(position).getEntries().get(0).getName());
                }

                double percent = items.get(position).getEntries().get(0).getRate();

                if (percent == 0 || percent == 100) {
                    holder.valueText.setText(String.format(Locale.getDefault(), "%d%%", (int) percent));
                } else {
                    holder.valueText.setText(String.format(Locale.getDefault(), "%.2f%%", percent));
                }
            }
        } else if (items.get(position).getKey().equals("profileGraph")) {
            // This branch does not check for an empty list, so a profileGraph section must have at
            // least one entry or get(0) throws.
            holder.titleText.setText(AppUtils.translate("Profile Graph"));
            holder.labelText.setText(AppUtils.translate("Points"));
            holder.extraText.setVisibility(View.GONE);

            int points = items.get(position).getEntries().get(0).getPoints();

            if (items.get(position).getEntries().get(0).getName().equals("null")) {
                holder.subtitleText.setText("");
            } else {
                holder.subtitleText.setText(items.get(position).getEntries().get(0).getName());
            }

            // The points are written first; a zero then hides them again below.
            holder.valueText.setText(String.valueOf(points));

            // Emptiness here means zero points rather than an empty list. The subtitle stays
            // visible.
            if (points == 0) {
                holder.itemView.setOnClickListener(null);
                holder.emptyText.setVisibility(View.VISIBLE);
                holder.valueText.setVisibility(View.GONE);
                holder.extraText.setVisibility(View.GONE);
                holder.labelText.setVisibility(View.GONE);
            }
        }

        // The separator is hidden only on the final row, e.g. with 4 items rows 0–2 show it and
        // row 3 does not.
        holder.separator.setVisibility(position != items.size() - 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates StatViewHolder.
        bindStat((StatViewHolder) holder, position);
    }

    class StatViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, subtitleText, valueText, labelText, extraText, emptyText;
        View separator;

        /**
         * Looks up each view once per holder, so binding does no findViewById calls.
         */
        public StatViewHolder(@NonNull View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.statTitle);
            subtitleText = itemView.findViewById(R.id.statSubtitle);
            valueText = itemView.findViewById(R.id.statValue);
            labelText = itemView.findViewById(R.id.statLabel);
            separator = itemView.findViewById(R.id.statSeparator);
            extraText = itemView.findViewById(R.id.statExtra);
            emptyText = itemView.findViewById(R.id.statEmpty);
        }
    }
}
