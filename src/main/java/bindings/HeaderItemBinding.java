/*
 * Gives a menu section's header row typed access to its container, icon, title and arrow views.
 * inflate creates the row through DataBindingUtil so that the binding and the views come back
 * together.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import miraro.pelviria.R;

/**
 * The binding of layout/header_item, written as the data binding compiler generates it: a menu
 * section's row with its icon, title and expand arrow.
 */
public class HeaderItemBinding extends ViewDataBinding {
    public final ViewGroup container;
    public final ImageView icon;
    public final TextView title;
    public final ImageView expandArrow;

    public HeaderItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // findViewById returns null when the layout has no view with that id, and the final field
        // would then keep that null.
        this.container = (ViewGroup) root.findViewById(R.id.container);
        this.icon = (ImageView) root.findViewById(R.id.icon);
        this.title = (TextView) root.findViewById(R.id.title);
        this.expandArrow = (ImageView) root.findViewById(R.id.expand_arrow);
    }

    /**
     * DataBindingUtil returns the binding mapped to R.layout.header_item. attachToRoot works as it
     * does for LayoutInflater, deciding whether the row is added to root right away.
     */
    public static HeaderItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.header_item, root, attachToRoot);
    }

    @Override
    protected void executeBindings() {
    }
}
