package androidx.databinding;

/**
 * The app's data-binding component, as the data-binding compiler generates it: one getter per
 * class holding instance binding adapters. The app declares none, so it has no members.
 */
public interface DataBindingComponent {
}
