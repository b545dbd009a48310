/*
 * Binds one settings row with an image. setItem stores a SettingsImageItem and schedules a rebind,
 * and executeBindings copies the item's title into label. image is looked up but never set by this
 * binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import core.schoox.settings.SettingsImageItem;

import miraro.pelviria.R;

/**
 * The binding of layout/settings_image_row, written as the data binding compiler generates it:
 * label shows the item's title beside image.
 */
public class SettingsImageRowBinding extends ViewDataBinding {
    public final ImageView image;
    public final TextView label;
    protected SettingsImageItem mItem;

    public SettingsImageRowBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.image = (ImageView) root.findViewById(R.id.image);
        this.label = (TextView) root.findViewById(R.id.label);
    }

    public static SettingsImageRowBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.settings_image_row, root, attachToRoot);
    }

    /**
     * requestRebind defers the text change to the next executeBindings pass, so label is not
     * updated inside this call.
     */
    public void setItem(SettingsImageItem item) {
        this.mItem = item;
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // A null item sets null text, which shows as empty, so a recycled row keeps no old title.
        label.setText(mItem != null ? mItem.title : null);
    }
}
