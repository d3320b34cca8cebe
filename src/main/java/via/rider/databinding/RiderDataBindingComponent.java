/*
 * Supplies the application's data-binding component: one instance of each adapter holder, created
 * with the component and returned on every call, so all bindings that use this component share
 * them.
 */
package via.rider.databinding;

import androidx.databinding.DataBindingComponent;

import via.rider.components.components.MapViewBindingInterface;
import via.smvvm.BaseViewBindingInterface;

/**
 * The default data-binding component the application installs: it supplies the app's instance
 * binding adapters.
 */
public class RiderDataBindingComponent implements DataBindingComponent {
    private final BindingAdapters bindingAdapters = new BindingAdapters();
    /**
     * Both interfaces are implemented by empty anonymous classes, so these instances offer only
     * the interfaces' default behaviour.
     */
    private final BaseViewBindingInterface baseViewBindingInterface = new BaseViewBindingInterface() {
    };
    private final MapViewBindingInterface mapViewBindingInterface = new MapViewBindingInterface() {
    };

    @Override
    public BindingAdapters getBindingAdapters() {
        return bindingAdapters;
    }

    @Override
    public BaseViewBindingInterface getBaseViewBindingInterface() {
        return baseViewBindingInterface;
    }

    @Override
    public MapViewBindingInterface getMapViewBindingInterface() {
        return mapViewBindingInterface;
    }
}
