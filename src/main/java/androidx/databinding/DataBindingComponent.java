package androidx.databinding;

/**
 * The component that binding classes receive. This app declares no instance binding adapters, so
 * the component has no getters.
 */
public interface DataBindingComponent {
}
