package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import miraro.pelviria.R;

/**
 * The binding of layout/item_vignette_header, written as the data binding compiler generates it.
 * The layout has no variables: the adapter sets title itself.
 */
public class ItemVignetteHeaderBinding extends ViewDataBinding {
    public final TextView title;

    public ItemVignetteHeaderBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.title = (TextView) root.findViewById(R.id.title);
    }

    public static ItemVignetteHeaderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.item_vignette_header, root, attachToRoot);
    }

    @Override
    protected void executeBindings() {
    }
}
