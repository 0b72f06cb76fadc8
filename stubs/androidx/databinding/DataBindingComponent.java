package androidx.databinding;

/**
 * Stand-in for the androidx data-binding runtime (not served by the registry): the component
 * interface the compiler would generate. This app declares no binding adapters, so it is empty.
 */
public interface DataBindingComponent {
}
