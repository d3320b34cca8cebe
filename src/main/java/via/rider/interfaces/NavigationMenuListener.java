/*
 * Receives the selected navigation drawer item together with its dynamic menu item.
 */
package via.rider.interfaces;

import via.rider.frontend.entity.rider.dynamicmenu.MenuItem;
import via.rider.model.NavigationDrawerItem;

public interface NavigationMenuListener {
    void onMenuItemSelected(NavigationDrawerItem item, MenuItem menuItem);
}
