/*
 * Holds direct references to the admin menu's list and progress bar so the fragment can reach them
 * without looking them up. The fragment is stored through setFragment, but no views are refreshed
 * from it.
 */
package bindings;

import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.adminmenu.AdminMenuFragment;

import miraro.pelviria.R;

/**
 * The binding of layout/admin_menu, written as the data binding compiler generates it: the menu
 * list and its progress bar.
 */
public class AdminMenuFragmentBinding extends ViewDataBinding {
    public final RecyclerView menuRecycler;
    public final ProgressBar progressBar;
    protected AdminMenuFragment mFragment;

    public AdminMenuFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 is the count of observed local fields. With none, executeBindings has nothing to
        // refresh and stays empty.
        super(bindingComponent, root, 0);
        this.menuRecycler = (RecyclerView) root.findViewById(R.id.menu_recycler);
        this.progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
    }

    /**
     * Only stores the fragment; executeBindings does not read it, so setting it changes no view.
     */
    public void setFragment(AdminMenuFragment fragment) {
        this.mFragment = fragment;
    }

    @Override
    protected void executeBindings() {
    }
}
