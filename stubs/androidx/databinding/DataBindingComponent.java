// Stand-in for the androidx.databinding runtime's DataBindingComponent (the runtime is not served):
// the interface that binding adapters hang off; the app declares none, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
