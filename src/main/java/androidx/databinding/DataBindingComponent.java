package androidx.databinding;

import via.rider.components.components.MapViewBindingInterface;
import via.rider.databinding.BindingAdapters;
import via.smvvm.BaseViewBindingInterface;

/**
 * The app's data-binding component, as the data-binding compiler generates it: one getter per
 * class holding instance binding adapters.
 */
public interface DataBindingComponent {
    BindingAdapters getBindingAdapters();

    BaseViewBindingInterface getBaseViewBindingInterface();

    MapViewBindingInterface getMapViewBindingInterface();
}
