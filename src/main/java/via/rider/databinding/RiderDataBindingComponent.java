package via.rider.databinding;

import androidx.databinding.DataBindingComponent;

/**
 * The default data-binding component the application installs; the app has no instance binding
 * adapters, so it supplies none.
 */
public class RiderDataBindingComponent implements DataBindingComponent {
}
