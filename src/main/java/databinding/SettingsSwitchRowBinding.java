/*
 * Binds one settings row with a switch. setItem stores a SettingsSwitchItem and schedules a
 * rebind, and executeBindings writes the item's title into label and its checked flag into toggle.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import core.schoox.settings.SettingsSwitchItem;

import miraro.pelviria.R;

/**
 * The binding of layout/settings_switch_row, written as the data binding compiler generates it:
 * label shows the item's title and toggle whether it is checked.
 */
public class SettingsSwitchRowBinding extends ViewDataBinding {
    public final TextView label;
    public final SwitchCompat toggle;
    protected SettingsSwitchItem mItem;

    public SettingsSwitchRowBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.label = (TextView) root.findViewById(R.id.label);
        this.toggle = (SwitchCompat) root.findViewById(R.id.toggle);
    }

    public static SettingsSwitchRowBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.settings_switch_row, root, attachToRoot);
    }

    /**
     * requestRebind defers both view changes to the next executeBindings pass rather than applying
     * them inside this call.
     */
    public void setItem(SettingsSwitchItem item) {
        this.mItem = item;
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        label.setText(mItem != null ? mItem.title : null);
        // A null item unchecks the switch. If setChecked changes the state, any checked-change
        // listener set on toggle fires, even though the user did not tap it.
        toggle.setChecked(mItem != null && mItem.checked);
    }
}
