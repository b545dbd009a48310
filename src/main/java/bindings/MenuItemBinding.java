/*
 * Gives a menu entry's row typed access to its title view. It is created through inflate, which
 * goes via DataBindingUtil for R.layout.menu_item.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import miraro.pelviria.R;

/**
 * The binding of layout/menu_item, written as the data binding compiler generates it: a menu
 * entry's title.
 */
public class MenuItemBinding extends ViewDataBinding {
    public final TextView titleView;

    public MenuItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.titleView = (TextView) root.findViewById(R.id.title_view);
    }

    /**
     * Pass false for attachToRoot when a parent such as a RecyclerView adds the row itself, as
     * with LayoutInflater.
     */
    public static MenuItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.menu_item, root, attachToRoot);
    }

    @Override
    protected void executeBindings() {
    }
}
