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
 * The binding of layout/item_vignette_answer, written as the data binding compiler generates it.
 * The layout has no variables: the adapter sets number and name itself.
 */
public class ItemVignetteAnswerBinding extends ViewDataBinding {
    public final TextView number;
    public final TextView name;

    public ItemVignetteAnswerBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.number = (TextView) root.findViewById(R.id.number);
        this.name = (TextView) root.findViewById(R.id.name);
    }

    public static ItemVignetteAnswerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.item_vignette_answer, root, attachToRoot);
    }

    @Override
    protected void executeBindings() {
    }
}
