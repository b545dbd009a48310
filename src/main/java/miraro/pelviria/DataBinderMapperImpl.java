/*
 * Maps layouts to data bindings for this module, which binds no layouts of its own.
 * collectDependencies hands binding off to the base adapters mapper and the core.schoox mapper.
 */
package miraro.pelviria;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * The map is empty, so get returns 0 for every layout id. The tag checks below therefore never
     * throw, and both getDataBinder methods return null.
     */
    private static final SparseIntArray emptyIds = new SparseIntArray(0);

    @Override
    public List collectDependencies() {
        // Its two entries are the mappers that hold the actual bindings.
        ArrayList result = new ArrayList(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new core.schoox.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (emptyIds.get(layoutId) > 0 && view.getTag() == null)  throw new RuntimeException("view must have a tag");
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if (views == null || views.length == 0 ||emptyIds.get(layoutId) <= 0 || views[0].getTag() != null) return null;
        throw new RuntimeException("view must have a tag");
    }
}
