/*
 * Keeps a selected category block and library category for a fragment, saves them with a
 * first-load flag in instance state, and on the first resume passes the selection to a category
 * browser fragment that it looks up by tag. The browser's onSelectionChanged callback overwrites
 * the selection. refreshFilterState then decides whether the activity's back button shows and
 * whether the browser opens a section named by getTitle. With the default empty title the browser
 * still gets the selection, but no section opens and the back button ends hidden.
 */
package core.pelviria.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

import categories.Category;
import categories.CategoryBlock;
import categories.CategoryBrowserFragment;

import java.util.List;

import app.ToolbarHost;
import miraro.pelviria.R;

public class CategoryFragment extends Fragment implements CategoryBrowserFragment.CategoryCallback {

    private CategoryBlock categoryBlock;

    private Category libraryCategory;

    /**
     * True once loadCategories has run. It is saved and restored so that a recreated fragment does
     * not load again on its next resume.
     */
    private boolean categoriesInitialized;

    public void setCategoryBlock(CategoryBlock categoryBlock) {
        this.categoryBlock = categoryBlock;
    }

    public void setLibraryCategory(Category category) {
        this.libraryCategory = category;
    }

    public void showDialog(AppCompatDialogFragment dialog) {
        // The current time in milliseconds serves as the fragment tag, so separate calls normally
        // get separate tags.
        showDialogWithTag(dialog, String.valueOf(System.currentTimeMillis()));
    }

    public void showDialogWithTag(AppCompatDialogFragment dialog, String tag) {
        dialog.show(getChildFragmentManager(), tag);
    }

    @Override
    public void onSelectionChanged(CategoryBlock block, Category category, int count) {
        // The count argument is not kept; getLibraryCategoryCount reads the count from the stored
        // category instead.
        categoryBlock = block;
        libraryCategory = category;
    }

    @Override
    public void onBlocksChanged(List blocks) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start, so the fields keep whatever the setters assigned
        // before creation.
        if (savedInstanceState != null) {
            categoryBlock = (CategoryBlock) savedInstanceState.getSerializable("categoryBlock");
            libraryCategory = (Category) savedInstanceState.getSerializable("libraryCategory");
            categoriesInitialized = savedInstanceState.getBoolean("categoriesInitialized");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadCategories runs only on the first resume of this instance, and not after a restore
        // whose saved flag was already true.
        if (!categoriesInitialized) {
            loadCategories();
            categoriesInitialized = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("categoryBlock", categoryBlock);
        outState.putSerializable("libraryCategory", libraryCategory);
        outState.putBoolean("categoriesInitialized", categoriesInitialized);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public String getTitle() {
        return "";
    }

    public CategoryBlock getCategoryBlock() {
        return categoryBlock;
    }

    public int getLibraryCategoryCount() {
        // A null library category, or any NullPointerException raised inside getCount, yields a
        // count of zero.
        try {
            return getLibraryCategory().getCount();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    public boolean isSearchEnabled() {
        return false;
    }

    public Category getLibraryCategory() {
        return libraryCategory;
    }

    public PelviriaActivity getPelviriaActivity() {
        return (PelviriaActivity) getActivity();
    }

    protected void loadCategories() {
        refreshFilterState(true);
    }

    protected void refreshFilterState(boolean isRestore) {
        // Only a fragment with no parent fragment drives the browser and the back button; nested
        // fragments change nothing.
        if (getParentFragment() != null) {
            return;
        }

        ImageButton backB = null;

        // The back button is fetched only when the activity is a ToolbarHost. Otherwise backB
        // stays null and every later visibility change is skipped.
        if (getActivity() instanceof ToolbarHost) {
            backB = getActivity().findViewById(R.id.back_button);
            backB.setVisibility(View.VISIBLE);
            backB.setImageDrawable(AppUtils.getBackIcon());
        }

        try {
            // The browser is looked up by tag in this fragment's own fragment manager. If it is
            // absent the method returns, and the back button stays visible as set above.
            CategoryBrowserFragment categoryBrowser = (CategoryBrowserFragment) getFragmentManager().findFragmentByTag(CategoryBrowserFragment.TAG);
            if (categoryBrowser == null) {
                return;
            }
            categoryBrowser.setSelectedBlock(categoryBlock);
            categoryBrowser.setSelectedCategory(libraryCategory);

            // An empty title means there is no section to open, so the selection is passed on but
            // the back button is hidden.
            if (TextUtils.isEmpty(getTitle())) {
                if (backB != null) {
                    backB.setVisibility(View.GONE);
                }
                return;
            }

            // Only the restore path from loadCategories opens the section; other callers just
            // resync the selection and the button.
            if (isRestore){
                categoryBrowser.openSection(getTitle(), isSearchEnabled(), this);
            }

            if (backB != null) {
                backB.setVisibility(View.VISIBLE);
                backB.setImageDrawable(AppUtils.getBackIcon());
            }

        } catch (ClassCastException | NullPointerException e) {
            // A browser of the wrong type, or a null met along the way, is logged, and the back
            // button is hidden.
            AppUtils.logError(e);
            if (backB != null) {
                backB.setVisibility(View.GONE);
            }
        }
    }

}
