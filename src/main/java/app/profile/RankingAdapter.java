/*
 * Shows ranking sections as one flat list of headers and rows. The constructor copies each
 * RankingSection, followed by its items, into a single list. getItemViewType tells headers (0)
 * from rows (1) by their type, onCreateViewHolder inflates the matching layout and
 * onBindViewHolder fills it. Each row shows the rank with an ordinal suffix, the name, the points
 * and a ring icon chosen by points and level.
 */
package app.profile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import miraro.pelviria.R;

class RankingAdapter extends RecyclerView.Adapter {
    /**
     * A mixed list of RankingSection headers and RankingItem rows in display order; a position in
     * this list is the adapter position.
     */
    private List items = new ArrayList<>();

    /**
     * Every element of sections must be a RankingSection, and every element of its items a
     * RankingItem, or the casts here and in onBindViewHolder throw ClassCastException. For
     * example, section A with 2 items and section B with 1 item give 5 entries: A, a1, a2, B, b1.
     */
    RankingAdapter(List sections) {
        // Flatten each section into its header followed by its items.
        for (RankingSection section :
                (List<RankingSection>) sections) {
            items.add(section);
            List list = section.getItems();
            int max = list.size();
            for (int index = 0; index < max; ++index) {
                items.add(list.get(index));
            }
        }
        // No RecyclerView can be observing the adapter while its constructor runs, so this
        // notification reaches no one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The values 0 and 1 must match the cases in onCreateViewHolder.
        int viewType = 0;
        if (items.get(position) instanceof RankingSection) {
            viewType = 0;
        } else viewType = 1;
        return viewType;
    }

    // Ordinal suffix for a rank.
    String ordinalSuffix(int j) {
        // For example, 1 gives "st", 12 gives "th", 23 gives "rd", 20 gives "th" and 7 gives "th".
        String suffix = "";

        // Ranks ending in 11, 12 or 13 take "th" before the last digit is checked, so 111 gives
        // "th" while 101 gives "st".
        if (j % 100 >= 11 && j % 100 <= 13) {
            suffix = "th";
        } else{
            int k = j % 10;
            switch (k){
                case 1: suffix = "st";
                    break;
                case 2: suffix = "nd";
                    break;
                case 3: suffix = "rd";
                    break;
                default: suffix = "th";
            }
        }
        return suffix;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            RankingSection section = (RankingSection) items.get(position);
            ((HeaderHolder) holder).titleText.setText(section.getTitle());
        } else if (holder instanceof RankingItemHolder) {
            Context context = holder.itemView.getContext();
            Drawable icon;
            RankingItem item = (RankingItem) items.get(position);
            RankingItemHolder view = (RankingItemHolder) holder;

            // Zero points shows an empty points number, a "No Points yet" label in the no-points
            // color and the empty ring, whatever the level.
            if (item.getPoints() == 0) {
                icon = ContextCompat.getDrawable(context, R.drawable.ring_no_points);
                view.pointsText.setText("");
                view.pointsLabelText.setText(AppUtils.translate("No Points yet"));
                view.pointsLabelText.setTextColor(ContextCompat.getColor(context,
                        R.color.color_no_points));
            } else {
                view.pointsLabelText.setTextColor(ContextCompat.getColor(context,
                        R.color.color_points_label));
                // Level 1 gets its own ring; every other level shares the default ring.
                if (item.getLevel() == 1) {
                    icon = ContextCompat.getDrawable(context, R.drawable.ring_level_one);
                } else {
                    icon = ContextCompat.getDrawable(context, R.drawable.ring_default);
                }
                view.pointsText.setTextColor(ContextCompat.getColor(context, R.color.color_points));
                view.pointsText.setText(String.valueOf(item.getPoints()));
                // With a detail string, the translated pattern inserts it through %s and uses the
                // singular only for exactly 1 point. For example, detail "Course" with 3 points
                // uses the "%s Points" form.
                if (!TextUtils.isEmpty(item.getDetail())) {
                    if (item.getPoints() == 1) {
                        view.pointsLabelText.setText(String.format(AppUtils.translate("%s Point"), item.getDetail()));
                    } else {
                        view.pointsLabelText.setText(String.format(AppUtils.translate("%s Points"), item.getDetail()));
                    }
                } else if (item.getPoints() == 1) {
                    view.pointsLabelText.setText(AppUtils.translate("Point"));
                } else {
                    view.pointsLabelText.setText(AppUtils.translate("Points"));
                }
            }

            // These run for both branches, because a recycled holder must have every field reset.
            view.iconView.setBackground(icon);
            view.nameText.setText(item.getName());
            view.rankText.setText(String.valueOf(item.getRank()));
            view.suffixText.setText(ordinalSuffix(item.getRank()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // viewType comes from getItemViewType.
        switch (viewType) {
            case 0:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_ranking_header, parent, false);
                holder = new HeaderHolder(headerView);
                break;
            case 1:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_ranking_cell, parent, false);
                holder = new RankingItemHolder(view);
                break;
            default:
                holder = null;
                break;
        }
        return holder;
    }

    /**
     * The header reuses the tv_name id from its own layout.
     */
    private static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        HeaderHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_name);
        }
    }

    private static class RankingItemHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView rankText;
        TextView pointsText;
        ImageView iconView;
        TextView pointsLabelText;
        TextView suffixText;

        RankingItemHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            rankText = itemView.findViewById(R.id.tv_rank);
            suffixText = itemView.findViewById(R.id.tv_rank_text);
            pointsText = itemView.findViewById(R.id.tv_points);
            pointsLabelText = itemView.findViewById(R.id.tv_points_label);
            iconView = itemView.findViewById(R.id.iv_ring);
        }
    }
}
