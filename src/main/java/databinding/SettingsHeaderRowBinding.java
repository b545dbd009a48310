/*
 * Binds one settings header row. setItem stores a SettingsHeaderItem and schedules a rebind, and
 * executeBindings copies the item's title field into label.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import core.schoox.settings.SettingsHeaderItem;

import miraro.pelviria.R;

/**
 * The binding of layout/settings_header_row, written as the data binding compiler generates it:
 * label shows the item's title.
 */
public class SettingsHeaderRowBinding extends ViewDataBinding {
    public final TextView label;
    protected SettingsHeaderItem mItem;

    public SettingsHeaderRowBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.label = (TextView) root.findViewById(R.id.label);
    }

    public static SettingsHeaderRowBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.settings_header_row, root, attachToRoot);
    }

    /**
     * requestRebind defers the text change to the next executeBindings pass, so label is not
     * updated inside this call.
     */
    public void setItem(SettingsHeaderItem item) {
        this.mItem = item;
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // A null item sets null text, which shows as empty, so a recycled row keeps no old title.
        label.setText(mItem != null ? mItem.title : null);
    }
}
