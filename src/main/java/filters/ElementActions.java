/*
 * Builds a filter and sort dialog from the FilterGroup list passed in the arguments. Each group
 * becomes a title over a RadioGroup of its options, and an arrow marks each option's sort
 * direction. On Apply, apply walks the groups and the radio groups together by index and turns
 * each checked option into entries of a new CourseFilter. It then hands that filter and the groups
 * to an ElementActionListener. The parent fragment is asked first and the activity second, so one
 * of them must implement the interface.
 */
package filters;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import core.pelviria.utils.AppUtils;

import java.util.ArrayList;

/**
 * The filter and sort dialog: one choice per group. Apply hands the chosen values, as a
 * CourseFilter, to the parent fragment or else the activity.
 */
public class ElementActions extends AppCompatDialogFragment {

    /**
     * Receives the filter built on Apply together with the same groups the dialog showed.
     */
    public interface ElementActionListener {
        void onFiltersChanged(CourseFilter filter, ArrayList groups);
    }

    /** page, categoryId and search name the list the dialog filters; the dialog needs none. */
    public static ElementActions newInstance(String title, ArrayList groups, String page, String categoryId, String search) {
        ElementActions dialog = new ElementActions();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putSerializable("groups", groups);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList groups = (ArrayList) requireArguments().getSerializable("groups");
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // Holds one RadioGroup per filter group, in the same order, so apply can pair them by
        // index.
        ArrayList<RadioGroup> choices = new ArrayList<>();
        for (Object item : groups) {
            FilterGroup group = (FilterGroup) item;
            TextView title = new TextView(requireContext());
            // A group with no title is headed by the translated word "Filter".
            title.setText(AppUtils.nullIfEmpty(group.getTitle()) == null ? AppUtils.translate("Filter") : group.getTitle());
            content.addView(title);
            RadioGroup radios = new RadioGroup(requireContext());
            for (FilterOption option : group.getOptions()) {
                RadioButton radio = new RadioButton(requireContext());
                // An option with a sort direction gets an up arrow for ASC, in any case, and a
                // down arrow for any other value, such as DESC.
                radio.setText(option.getSortDirection() == null ? option.getTitle() : option.getTitle() + ("ASC".equalsIgnoreCase(option.getSortDirection()) ? " \u2191" : " \u2193"));
                // The option is stored on its button as the tag, so apply can read it back from
                // the checked button.
                radio.setTag(option);
                radios.addView(radio);
            }
            content.addView(radios);
            choices.add(radios);
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setView(content)
                .setPositiveButton(AppUtils.translate("Apply"), (d, which) -> apply(groups, choices))
                .setNegativeButton(AppUtils.translate("Cancel"), null)
                .create();
    }

    private void apply(ArrayList groups, ArrayList<RadioGroup> choices) {
        CourseFilter filter = new CourseFilter();
        for (int i = 0; i < groups.size(); i++) {
            RadioGroup radios = choices.get(i);
            // With nothing checked, the id is -1, findViewById returns null, and that group adds
            // no filter.
            RadioButton checked = radios.findViewById(radios.getCheckedRadioButtonId());
            if (checked == null) continue;
            FilterGroup group = (FilterGroup) groups.get(i);
            FilterOption option = (FilterOption) checked.getTag();
            // A sorting group writes two entries and also sets the filter's sort fields. For
            // example, key "sort" with an option of field "title" and direction DESC gives
            // sort=DESC and sortBy=title.
            if ("sorting".equals(group.getType())) {
                filter.getFilters().put(group.getKey(), option.getSortDirection());
                filter.getFilters().put("sortBy", option.getSortField());
                filter.setSortBy(option.getSortField());
                filter.setSortDirection(option.getSortDirection());
            } else {
                // Other groups map their key to the option's value; a later group with the same
                // key overwrites an earlier one.
                filter.getFilters().put(group.getKey(), option.getValue());
            }
        }
        // The cast on requireActivity throws ClassCastException when neither the parent fragment
        // nor the activity implements ElementActionListener.
        ElementActionListener listener = getParentFragment() instanceof ElementActionListener
                ? (ElementActionListener) getParentFragment() : (ElementActionListener) requireActivity();
        listener.onFiltersChanged(filter, groups);
    }
}
