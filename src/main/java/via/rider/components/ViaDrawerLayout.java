/*
 * A drawer layout that uses only the start-edge drawer. It tints the status bar background at
 * construction and lets callers query, toggle or lock that drawer. Toggling can be suppressed
 * while kiosk mode is active.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import maacom.saptco.R;

import via.rider.managers.KioskModeManager;

public class ViaDrawerLayout extends DrawerLayout {
    public ViaDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupStatusBar();
    }

    private void setupStatusBar() {
        setStatusBarBackgroundColor(this.getResources().getColor(R.color.colorPrimary));
    }

    public boolean isDrawerOpen2() {
        return this.isDrawerOpen(GravityCompat.START);
    }

    public void toggleDrawer(boolean ignoreInKioskMode) {
        // When the caller asks, toggling does nothing in kiosk mode and the drawer keeps its
        // current state.
        if (ignoreInKioskMode && KioskModeManager.INSTANCE.isKioskModeActive()) {
            return;
        }

        if (this.isDrawerOpen2()) {
            this.closeDrawer(GravityCompat.START);
        } else {
            this.openDrawer(GravityCompat.START);
        }
    }

    public void setDrawerEnabled(boolean enabled) {
        // Disabled means locked closed, so a swipe cannot open the drawer; passing true unlocks
        // it.
        this.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
}
