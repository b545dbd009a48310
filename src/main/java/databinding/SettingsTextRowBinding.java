/*
 * Binds one plain-text settings row. setItem stores a SettingsTextItem and schedules a rebind, and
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

import core.schoox.settings.SettingsTextItem;

import miraro.pelviria.R;

/**
 * The binding of layout/settings_text_row, written as the data binding compiler generates it:
 * label shows the item's title.
 */
public class SettingsTextRowBinding extends ViewDataBinding {
    public final TextView label;
    protected SettingsTextItem mItem;

    public SettingsTextRowBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.label = (TextView) root.findViewById(R.id.label);
    }

    public static SettingsTextRowBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.settings_text_row, root, attachToRoot);
    }

    /**
     * requestRebind defers the text change to the next executeBindings pass, so label is not
     * updated inside this call.
     */
    public void setItem(SettingsTextItem item) {
        this.mItem = item;
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // A null item sets null text, which shows as empty, so a recycled row keeps no old title.
        label.setText(mItem != null ? mItem.title : null);
    }
}
