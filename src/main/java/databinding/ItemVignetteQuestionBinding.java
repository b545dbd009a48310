package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import miraro.pelviria.R;

/**
 * The binding of layout/item_vignette_question, written as the data binding compiler generates it.
 * The layout has no variables: the adapter sets number and question, and fills answers.
 */
public class ItemVignetteQuestionBinding extends ViewDataBinding {
    public final TextView number;
    public final TextView question;
    public final RecyclerView answers;

    public ItemVignetteQuestionBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.number = (TextView) root.findViewById(R.id.number);
        this.question = (TextView) root.findViewById(R.id.question);
        this.answers = (RecyclerView) root.findViewById(R.id.answers);
    }

    public static ItemVignetteQuestionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.item_vignette_question, root, attachToRoot);
    }

    @Override
    protected void executeBindings() {
    }
}
