package androidx.databinding;

/** Stand-in for the data-binding runtime's binding base (not on the registry). */
public abstract class ViewDataBinding {
}
