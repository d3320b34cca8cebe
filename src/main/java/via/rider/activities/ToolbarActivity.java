/*
 * Base for screens with a toolbar: onCreate inflates the subclass's layout, then initToolbar makes
 * the view found under getToolbarId the support action bar, with an up button, an optional custom
 * icon and a title looked up in the rider configuration repository. Subclasses only override the
 * small getters. The up button is routed to onBackPressed, so it behaves like the system back key.
 */
package via.rider.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import maacom.saptco.R;
import via.rider.managers.ActivityClassResolver;

/**
 * A screen whose layout holds a toolbar: sets the layout, makes the toolbar the action bar with a home indicator, and
 * takes its title from the rider configuration under {@link #getTitleKey()} when one was stored there.
 */
public abstract class ToolbarActivity extends BaseViaRiderActivity {

    protected Toolbar toolbar;
    /** The server settings (base URL, developer switches). */
    protected ActivityClassResolver serverConfig;

    @LayoutRes
    public abstract int getLayoutResId();

    @IdRes
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @DrawableRes
    protected int getHomeIndicatorIcon() {
        return 0;
    }

    protected String getTitleKey() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serverConfig = ActivityClassResolver.getInstance(this);
        // A layout id of 0 means the subclass sets its content itself (data binding) and calls initToolbar then.
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
            initToolbar();
        }
    }

    protected void initToolbar() {
        toolbar = findViewById(getToolbarId());
        // Without the toolbar view nothing is set up and the toolbar field stays null, which
        // subclasses reading it must allow for.
        if (toolbar == null) {
            return;
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The default of 0 keeps the platform's own up arrow.
        if (getHomeIndicatorIcon() != 0) {
            actionBar.setHomeAsUpIndicator(getHomeIndicatorIcon());
        }
        // A null key, a missing repository or an empty stored string all give no title, and then
        // the title slot is hidden instead of showing the activity label.
        String title = getTitleKey() == null || getRiderConfigurationRepository() == null
                ? null : getRiderConfigurationRepository().getToolbarTitle(getTitleKey());
        if (!TextUtils.isEmpty(title)) {
            actionBar.setTitle(title);
        } else {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up runs the normal back path, so any result a subclass set earlier is returned just as
        // it would be with the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
