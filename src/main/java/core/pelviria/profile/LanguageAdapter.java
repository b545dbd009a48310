/*
 * Shows the user's languages with name, level and a preferred marker, and lets each row be edited
 * or removed. Tapping a row starts Activity_AddLanguage through the host activity's launcher with
 * the item and the level list as extras. The remove button deletes the item unless it is the last
 * one or the preferred one, in which case an alert explains why. After each removal and on
 * updateData, the list is sorted by name with the preferred language moved to the top, and the
 * adapter is refreshed.
 */
package core.pelviria.profile;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AlertDialogFragment;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.PelviriaActivity;
import miraro.pelviria.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Raw list of LanguageItem; it is sorted and shrunk in place, so the list passed in changes
     * too.
     */
    private List items;
    private List levels;

    /**
     * Clicks cast context to Activity_EditLanguages for editing and to PelviriaActivity for the
     * alert, so it must be both.
     */
    public LanguageAdapter(Context context, List items, List levels) {
        this.items = items;
        this.levels = levels;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_language, viewGroup, false);

        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        LanguageViewHolder viewHolder = (LanguageViewHolder) holder;
        LanguageItem item = (LanguageItem) items.get(position);

        viewHolder.getNameText().setText(item.getName());
        viewHolder.getLevelText().setText(item.getLevel());
        viewHolder.getPreferredText().setVisibility(item.isPreferred() ? View.VISIBLE : View.GONE);

        // Tags carry the bind position for the click handlers; every change of order ends in
        // notifyDataSetChanged, which rebinds the rows and so refreshes these tags.
        viewHolder.getContainer().setTag(position);
        viewHolder.getContainer().setOnClickListener(this::onEditClick);

        viewHolder.getRemoveButton().setTag(position);
        viewHolder.getRemoveButton().setOnClickListener(this::onRemoveClick);
    }

    private void onEditClick(View view) {
        Intent intent = new Intent(context, Activity_AddLanguage.class);
        // The item and the levels list are cast to Serializable for the extras, so both must be
        // serializable at runtime or the cast throws.
        intent.putExtra("mode", 2);
        intent.putExtra("step", 2);
        intent.putExtra("selected_language", (Serializable) items.get((int) view.getTag()));
        intent.putExtra("levels", (Serializable) levels);
        ((Activity_EditLanguages) context).launcher.launch(intent);
    }

    private void onRemoveClick(View view) {
        int pos = (int) view.getTag();

        // The last language and the preferred one can't be removed
        if (items.size() == 1 || ((LanguageItem) items.get(pos)).isPreferred()) {
            // The preferred check decides the message, so a single language that is also preferred
            // gets the preferred-language message rather than the keep-one message.
            new AlertDialogFragment.Builder()
                    .setMessage(((LanguageItem) items.get(pos)).isPreferred()
                            ? String.format(AppUtils.translate("%s is your preferred language. To remove it, change your preferred language first."), ((LanguageItem) items.get(pos)).getName())
                            : AppUtils.translate("You need to keep at least one language."))
                    .setOkText(AppUtils.translate("Ok"))
                    .build()
                    .show(((PelviriaActivity) context).getSupportFragmentManager(), "dialog");
        } else {
            // remove(int) deletes by index; the re-sort that follows also calls
            // notifyDataSetChanged.
            items.remove(pos);
            sortPreferredFirst();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the passed lists by reference and sorts the items list in place.
     */
    void updateData(ArrayList items, ArrayList levels) {
        this.items = items;
        this.levels = levels;

        sortPreferredFirst();
        notifyDataSetChanged();
    }

    // Sorts by name, then moves the preferred language to the top
    private void sortPreferredFirst() {
        Collections.sort(items, new LanguageNameComparator());

        // Only the first preferred item in name order moves to index 0, and then the loop stops;
        // with no preferred item the list stays alphabetical. Example: [French, German
        // (preferred), Spanish] becomes [German, French, Spanish].
        for (int i = 0; i < items.size(); i++) {
            if (((LanguageItem) items.get(i)).isPreferred()) {
                if (i != 0) {
                    LanguageItem item = (LanguageItem) items.get(i);
                    items.remove(i);
                    items.add(0, item);
                }
                break;
            }
        }

        notifyDataSetChanged();
    }

    private static class LanguageViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView levelLabel;
        private TextView levelText;
        private TextView preferredText;

        private RelativeLayout container;

        private Button removeButton;

        LanguageViewHolder(View view) {
            super(view);

            nameText = view.findViewById(R.id.language_name);
            levelLabel = view.findViewById(R.id.language_level_label);
            levelText = view.findViewById(R.id.language_level);
            preferredText = view.findViewById(R.id.preferred_language_label);

            container = view.findViewById(R.id.language_container);

            removeButton = view.findViewById(R.id.remove_language_button);

            // These labels are fixed, so they are translated once per holder rather than on each
            // bind.
            levelLabel.setText(AppUtils.translate("Level:"));
            preferredText.setText(AppUtils.translate("Preferred Language"));
            removeButton.setText(AppUtils.translate("Remove"));
        }

        public Button getRemoveButton() {
            return removeButton;
        }

        public RelativeLayout getContainer() {
            return container;
        }

        public TextView getNameText() {
            return nameText;
        }

        public TextView getPreferredText() {
            return preferredText;
        }

        public TextView getLevelText() {
            return levelText;
        }
    }

    private static class LanguageNameComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareByName((LanguageItem) o1, (LanguageItem) o2);
        }

        public int compareByName(LanguageItem p1, LanguageItem p2) {
            // Case-insensitive name order, so "english" sorts before "French"; a null name throws
            // NullPointerException.
            return p1.getName().compareToIgnoreCase(p2.getName());
        }
    }
}
