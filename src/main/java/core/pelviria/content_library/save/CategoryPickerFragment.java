/*
 * Builds one check box per category from the list stored in the fragment's arguments and forwards
 * every toggle, with its category, to the Listener set in newInstance. The category list travels
 * in the arguments Bundle, but the listener is held only in a field, so it exists only on the
 * instance that newInstance built.
 */
package core.pelviria.content_library.save;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import categories.Category;

import java.util.ArrayList;

import miraro.pelviria.R;

/**
 * The second step of saving: one check box per category. Each check or uncheck is reported to the
 * Listener with its category.
 */
public class CategoryPickerFragment extends Fragment {

    private Listener listener;

    public static CategoryPickerFragment newInstance(ArrayList<Category> categories, Listener listener) {
        CategoryPickerFragment fragment = new CategoryPickerFragment();
        Bundle args = new Bundle();
        // The ArrayList goes in as a Serializable under "categories"; onCreateView reads it back
        // under the same key with an unchecked cast.
        args.putSerializable("categories", categories);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_picker, container, false);
        LinearLayout listView = view.findViewById(R.id.category_list);
        ArrayList<Category> categories = (ArrayList<Category>) getArguments().getSerializable("categories");
        // category is final, so each anonymous listener captures its own row's category; three
        // categories give three boxes, each reporting only its own category.
        for (final Category category : categories) {
            CheckBox checkBox = new CheckBox(getActivity());
            checkBox.setText(category.getName());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // This fires on both checking and unchecking, so the host gets isChecked false
                    // when a box is cleared and must drop that category itself.
                    listener.onCategorySelected(isChecked, category);
                }
            });
            listView.addView(checkBox);
        }
        return view;
    }

    public interface Listener {
        void onCategorySelected(boolean isSelected, Category category);
    }
}
