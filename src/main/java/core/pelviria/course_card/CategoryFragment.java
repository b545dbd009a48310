/*
 * Fills two single-choice lists, one from categories and one from academyCategories, and forwards
 * each row tap to the Listener. Both lists and the listener are kept in fields set by newInstance
 * rather than in arguments, so they exist only on the instance that newInstance built. setLevel is
 * not called from this fragment.
 */
package core.pelviria.course_card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import categories.CategoryList.CategoryItem;

import core.pelviria.utils.AppUtils;

import java.util.ArrayList;

import miraro.pelviria.R;

/**
 * The category step of the course form: one category and one academy category, each picked from
 * its list and reported to the listener.
 */
public class CategoryFragment extends Fragment {

    /** Receives the picked categories. */
    public interface Listener {
        void setLevel(String level);

        void setAcademyCategory(CategoryItem category);

        void setCategory(boolean hasCompliance, CategoryItem category);
    }

    /**
     * These lists are read directly by the adapters and by the click handlers, so they must be set
     * before onCreateView runs.
     */
    private ArrayList<CategoryItem> categories;
    private ArrayList<CategoryItem> academyCategories;
    private Listener listener;

    /** creating tells whether the host creates a course; both modes pick the same way. */
    public static CategoryFragment newInstance(boolean creating, ArrayList<CategoryItem> categories,
                                               ArrayList<CategoryItem> academyCategories, Listener listener) {
        CategoryFragment fragment = new CategoryFragment();
        fragment.categories = categories;
        fragment.academyCategories = academyCategories;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_categories, container, false);
        ((TextView) view.findViewById(R.id.category_label)).setText(AppUtils.translate("Category"));
        ((TextView) view.findViewById(R.id.academy_category_label)).setText(AppUtils.translate("Academy Category"));
        ListView categoryList = view.findViewById(R.id.category_list);
        // The ArrayAdapter labels each row with the item's toString(), so CategoryItem's string
        // form is what the user sees.
        categoryList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, categories));
        // position indexes categories directly because the adapter shows them in the same order;
        // the row's compliance field goes as hasCompliance beside the item itself.
        categoryList.setOnItemClickListener((parent, item, position, id) ->
                listener.setCategory(categories.get(position).compliance, categories.get(position)));
        ListView academyCategoryList = view.findViewById(R.id.academy_category_list);
        academyCategoryList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, academyCategories));
        // Academy picks carry no compliance flag; only the item goes to setAcademyCategory.
        academyCategoryList.setOnItemClickListener((parent, item, position, id) ->
                listener.setAcademyCategory(academyCategories.get(position)));
        return view;
    }
}
