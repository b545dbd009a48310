// Stand-in for the androidx.databinding runtime's ViewDataBinding (the runtime is not served): a
// binding holds its root view; after a change it runs executeBindings once, on the main looper.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class ViewDataBinding {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final View root;
    private boolean pendingRebind;
    private final Runnable rebind = new Runnable() {
        @Override
        public void run() {
            pendingRebind = false;
            executeBindings();
        }
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    /** The owner of the layout's live data; the values are copied at each rebind, not observed. */
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner owner) {
    }

    /** Copies the bound values into the views. */
    protected abstract void executeBindings();

    protected void requestRebind() {
        if (!pendingRebind) {
            pendingRebind = true;
            MAIN.post(rebind);
        }
    }
}
