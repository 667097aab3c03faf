package androidx.databinding;

/** Stand-in for the data-binding runtime's component type (not on the registry). */
public interface DataBindingComponent {
}
