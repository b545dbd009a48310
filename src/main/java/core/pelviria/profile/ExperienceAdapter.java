/*
 * Binds Certification entries to the shared profile item row: the name, issuer and number show
 * only when non-empty, the detail line shows the issue date and the expiry or "Present", and each
 * row's edit button reports its position to ItemActionListener.editExperience. One adapter-wide
 * visibility, set through setButtonVisibility, applies to all edit buttons.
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
import core.pelviria.utils.DateUtils;
import miraro.pelviria.R;
import app.profile.Certification;

import java.util.ArrayList;

class ExperienceAdapter extends RecyclerView.Adapter {

    /**
     * Raw list; each element is cast to Certification on bind, so any other element type throws
     * ClassCastException.
     */
    private ArrayList items;
    /**
     * Defaults to 0, which equals View.VISIBLE; setButtonVisibility does not notify, so a new
     * value shows only on rows bound afterwards.
     */
    private int selectedVisibility;
    private ItemActionListener listener;

    ExperienceAdapter(ArrayList items, ItemActionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ExperienceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_profile_item, viewGroup, false);
        return new ExperienceViewHolder(view);
    }

    void setButtonVisibility(int visibility) {
        selectedVisibility = visibility;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ExperienceViewHolder experienceHolder = (ExperienceViewHolder) holder;
        Certification item = (Certification) items.get(position);

        if (AppUtils.nullIfEmpty(item.getName()) != null) {
            experienceHolder.titleText.setText(item.getName());
            experienceHolder.titleText.setVisibility(View.VISIBLE);
        } else {
            // Each GONE branch resets what a recycled holder kept from its previous item; without
            // it the old name would stay visible.
            experienceHolder.titleText.setVisibility(View.GONE);
        }

        if (AppUtils.nullIfEmpty(item.getIssuer()) != null) {
            experienceHolder.subtitleText.setText(item.getIssuer());
            experienceHolder.subtitleText.setVisibility(View.VISIBLE);
        } else {
            experienceHolder.subtitleText.setVisibility(View.GONE);
        }

        // The certification number goes into the extraText view, the same slot EducationAdapter
        // uses for its extra line.
        if (AppUtils.nullIfEmpty(item.getNumber()) != null) {
            experienceHolder.extraText.setText(item.getNumber());
            experienceHolder.extraText.setVisibility(View.VISIBLE);
        } else {
            experienceHolder.extraText.setVisibility(View.GONE);
        }

        experienceHolder.editButton.setVisibility(selectedVisibility);
        experienceHolder.editButton.setTag(position);
        // The lambda captures the bind position, so a click reports the position this row had when
        // it was last bound.
        experienceHolder.editButton.setOnClickListener(v -> onEditClick(position, v));

        // Shows "issued - end". When isExpired() is false, the end is the translated "Present"
        // instead of the expiry date.
        experienceHolder.detailText.setText(String.format("%s - %s", DateUtils.formatDate(item.getIssuedAt()), item.isExpired() ? DateUtils.formatDate(item.getExpiresAt()) : AppUtils.translate("Present")));
    }

    /**
     * Passes the position only; the listener has to look up the item itself.
     */
    private void onEditClick(int position, View view) {
        listener.editExperience(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ExperienceViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView subtitleText;
        TextView detailText;
        TextView extraText;
        Button editButton;

        ExperienceViewHolder(View view) {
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
