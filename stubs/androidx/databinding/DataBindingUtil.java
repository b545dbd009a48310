// Stand-in for the androidx.databinding runtime's DataBindingUtil (the runtime is not served):
// inflates a layout and asks the app's mapper, then the mappers it depends on, for its binding.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DataBindingUtil {
    // What the generated androidx.databinding.DataBinderMapperImpl merges: the app's mapper and its dependencies.
    private static final List<DataBinderMapper> mappers = collect(new miraro.pelviria.DataBinderMapperImpl(), new ArrayList<DataBinderMapper>());

    private static List<DataBinderMapper> collect(DataBinderMapper mapper, List<DataBinderMapper> into) {
        into.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            collect(dependency, into);
        }
        return into;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        for (DataBinderMapper mapper : mappers) {
            ViewDataBinding binding = mapper.getDataBinder(null, root, layoutId);
            if (binding != null) {
                return (T) binding;
            }
        }
        return null;
    }

    /** Sets the layout as the activity's content and returns its binding. */
    public static <T extends ViewDataBinding> T setContentView(android.app.Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (DataBinderMapper mapper : mappers) {
            ViewDataBinding binding = mapper.getDataBinder(null, root, layoutId);
            if (binding != null) {
                return (T) binding;
            }
        }
        return null;
    }
}
