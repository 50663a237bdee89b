// Stand-in for androidx.databinding.DataBindingComponent (the data-binding runtime, not served by the
// registry). The data-binding compiler gives it a getter for each binding adapter held by an
// instance; this app's adapters are all static, so it has none.
package androidx.databinding;

public interface DataBindingComponent {
}
