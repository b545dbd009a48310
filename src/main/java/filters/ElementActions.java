package filters;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import core.pelviria.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The filter dialog: one choice per group, starting from the current filter. Apply hands the new
 * filter and the groups to the parent fragment, or else the activity.
 */
public class ElementActions extends AppCompatDialogFragment {

    public interface ElementActionListener {
        void onFiltersChanged(CourseFilter filter, ArrayList groups);
    }

    /** filter: CourseFilter.getId() of the current filter; groups: the FilterGroups offered. */
    public static ElementActions newInstance(String filter, ArrayList groups, String type, String categoryId, String search) {
        Bundle args = new Bundle();
        args.putString("filter", filter);
        args.putSerializable("groups", groups);
        ElementActions dialog = new ElementActions();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CourseFilter filter;
        try {
            filter = CourseFilter.fromJson(new JSONObject(getArguments().getString("filter")));
        } catch (JSONException e) {
            filter = new CourseFilter();
        }
        ArrayList groups = (ArrayList) getArguments().getSerializable("groups");
        List<RadioGroup> choices = new ArrayList<>();
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(32, 16, 32, 16);
        for (FilterGroup group : (List<FilterGroup>) groups) {
            if (AppUtils.nullIfEmpty(group.getTitle()) != null) {
                TextView title = new TextView(getContext());
                title.setText(group.getTitle());
                content.addView(title);
            }
            RadioGroup options = new RadioGroup(getContext());
            for (int i = 0; i < group.getOptions().size(); i++) {
                FilterOption option = group.getOptions().get(i);
                RadioButton button = new RadioButton(getContext());
                button.setId(choices.size() * 1000 + i + 1);
                String direction = option.getSortDirection();
                button.setText(option.getTitle() + (group.isSorting() ? " (" + AppUtils.translate("ASC".equals(direction) ? "Ascending" : "Descending") + ")" : ""));
                options.addView(button);
                button.setChecked(group.isSelected(option, filter.getParams()));
            }
            choices.add(options);
            content.addView(options);
        }
        Button apply = new Button(getContext());
        apply.setText(AppUtils.translate("Apply"));
        CourseFilter chosen = filter;
        apply.setOnClickListener(v -> {
            for (int g = 0; g < choices.size(); g++) {
                int checked = choices.get(g).getCheckedRadioButtonId();
                if (checked != -1) {
                    FilterGroup group = (FilterGroup) groups.get(g);
                    group.select(group.getOptions().get(checked - g * 1000 - 1), chosen.getParams());
                }
            }
            ElementActionListener listener = getParentFragment() instanceof ElementActionListener
                    ? (ElementActionListener) getParentFragment() : (ElementActionListener) getActivity();
            listener.onFiltersChanged(chosen, groups);
            dismiss();
        });
        content.addView(apply);
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(content);
        return new AlertDialog.Builder(requireContext()).setView(scroll).create();
    }
}
