/*
 * Adds nothing to ActionBarDrawerToggle: the constructor hands the activity, the drawer and the
 * two description string resources straight to it.
 */
package via.rider.components;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The map screen's menu drawer toggle: opens and closes the drawer and tells accessibility services
 * which way it goes.
 */
public class ViaDrawerToggle extends ActionBarDrawerToggle {

    public ViaDrawerToggle(@NonNull Activity activity, @NonNull DrawerLayout drawerLayout,
                           @StringRes int openDrawerContentDescRes, @StringRes int closeDrawerContentDescRes) {
        // ActionBarDrawerToggle uses these two strings to describe the toggle to accessibility
        // services, one for each drawer state.
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
    }
}
