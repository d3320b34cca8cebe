package via.rider.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar

import maacom.saptco.R

import via.rider.util.DialogUtils

/**
 * A screen whose layout holds a toolbar: sets the layout, makes the toolbar the action bar with a home indicator, and
 * takes its title from the rider configuration under [titleKey] when one was stored there.
 */
abstract class BaseToolbarActivity : BaseViaRiderActivity() {

    @JvmField
    protected var toolbar: Toolbar? = null

    @get:LayoutRes
    abstract val layoutResId: Int

    @get:IdRes
    open val toolbarId: Int
        get() = R.id.toolbar

    @get:DrawableRes
    protected open val homeIndicatorIcon: Int
        get() = 0

    protected open val titleKey: String?
        get() = null

    /** What the home (back) button is announced as; 0 keeps the platform's default. */
    @get:StringRes
    protected open val backButtonDescription: Int
        get() = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A layout id of 0 means the subclass sets its content itself (data binding) and calls initToolbar then.
        if (layoutResId != 0) {
            setContentView(layoutResId)
            initToolbar()
        }
    }

    protected fun initToolbar() {
        toolbar = findViewById(toolbarId)
        val bar = toolbar ?: return
        setSupportActionBar(bar)
        supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            if (homeIndicatorIcon != 0) {
                actionBar.setHomeAsUpIndicator(homeIndicatorIcon)
            }
            if (backButtonDescription != 0) {
                actionBar.setHomeActionContentDescription(backButtonDescription)
            }
            val title = titleKey?.let { riderConfigurationRepository?.getToolbarTitle(it) }
            if (!title.isNullOrEmpty()) {
                actionBar.title = title
            } else {
                actionBar.setDisplayShowTitleEnabled(false)
            }
        }
    }

    /**
     * Greys out a form row the rider may not change here; tapping it tells why (the server's explanation), when
     * there is one.
     */
    protected fun disableField(field: View, explanation: String?) {
        field.alpha = DISABLED_FIELD_ALPHA
        field.setOnClickListener {
            if (!explanation.isNullOrEmpty()) {
                DialogUtils.showMessage(this, explanation)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private companion object {
        const val DISABLED_FIELD_ALPHA = 0.4f
    }
}
