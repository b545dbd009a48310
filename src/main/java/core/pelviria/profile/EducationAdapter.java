/*
 * Binds ProfileStat entries to the shared profile item row: the title, subtitle and extra lines
 * show only when non-empty, the detail line shows the total, and each row's edit button reports
 * its position to ItemActionListener.editEducation. All edit buttons take their visibility from
 * one adapter-wide value set through setButtonVisibility.
 */
package core.pelviria.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;
import miraro.pelviria.R;
import app.profile.ProfileStat;

import java.util.ArrayList;

class EducationAdapter extends RecyclerView.Adapter {

    /**
     * Raw list; each element is cast to ProfileStat on bind, so any other element type throws
     * ClassCastException.
     */
    private ArrayList items;
    /**
     * Applied to every edit button on bind. It defaults to 0, which equals View.VISIBLE, and
     * setButtonVisibility does not notify, so a change reaches rows only when they are bound
     * again.
     */
    private int selectedVisibility;
    private ItemActionListener listener;

    EducationAdapter(ArrayList items, ItemActionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public EducationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_profile_item, viewGroup, false);
        return new EducationViewHolder(view);
    }

    void setButtonVisibility(int visibility) {
        selectedVisibility = visibility;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        EducationViewHolder experienceHolder = (EducationViewHolder) holder;
        ProfileStat item = (ProfileStat) items.get(position);

        if (AppUtils.nullIfEmpty(item.getTitle()) != null) {
            experienceHolder.titleText.setText(item.getTitle());
            experienceHolder.titleText.setVisibility(View.VISIBLE);
        } else {
            // Hiding in the else branch matters because holders are recycled: without it a row
            // would keep showing the previous item's title.
            experienceHolder.titleText.setVisibility(View.GONE);
        }

        if (AppUtils.nullIfEmpty(item.getSubtitle()) != null) {
            experienceHolder.subtitleText.setText(item.getSubtitle());
            experienceHolder.subtitleText.setVisibility(View.VISIBLE);
        } else {
            experienceHolder.subtitleText.setVisibility(View.GONE);
        }

        if (AppUtils.nullIfEmpty(item.getExtra()) != null) {
            experienceHolder.extraText.setText(item.getExtra());
            experienceHolder.extraText.setVisibility(View.VISIBLE);
        } else {
            experienceHolder.extraText.setVisibility(View.GONE);
        }

        experienceHolder.editButton.setVisibility(selectedVisibility);
        // The click lambda uses the captured bind position; the tag only records that position on
        // the view.
        experienceHolder.editButton.setTag(position);
        experienceHolder.editButton.setOnClickListener(v -> onEditClick(position, v));

        // A total of 0 shows a single space instead of "0"; a total of 12 shows "12".
        experienceHolder.detailText.setText(item.getTotal() == 0 ? " " : String.valueOf(item.getTotal()));
    }

    private void onEditClick(int position, View view) {
        listener.editEducation(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class EducationViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView subtitleText;
        TextView detailText;
        TextView extraText;
        Button editButton;

        EducationViewHolder(View view) {
            super(view);

            titleText = (TextView) view.findViewById(R.id.profile_item_title);
            subtitleText = view.findViewById(R.id.profile_item_subtitle);
            detailText = view.findViewById(R.id.profile_item_detail);
            extraText = view.findViewById(R.id.profile_item_extra);

            editButton = view.findViewById(R.id.profile_item_edit_button);
            editButton.setText(AppUtils.translate("Edit"));
        }
    }
}
