/*
 * Gives the help screens a shared skeleton. onCreate fetches the server settings and credentials,
 * inflates the subclass's layout and sets up the toolbar from the subclass's id, icon and title
 * key. A subclass calls initSupportData to read the opening intent and its ride, and fetchWhoAmI
 * to request the action list. A picked action with a URL opens the generic web view under the
 * private request code, and the return of that code always ends in onSupportActionExecuted(true).
 * An action without a URL ends in onSupportActionExecuted(false) at once. Taps on contact options
 * and legal links from the adapters go on to onContactOptionClicked and onLegalLinkClicked.
 */
package via.rider.activities.support;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import via.rider.activities.BaseViaRiderActivity;
import via.rider.activities.GenericWebViewActivity;
import via.rider.adapters.support.SupportCenterAdapter;
import via.rider.adapters.support.SupportItemsAdapter;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.account.ContactSupportItem;
import via.rider.frontend.entity.support.account.ContactSupportItemOption;
import via.rider.frontend.entity.support.account.ContactSupportLegalItemLink;
import via.rider.frontend.request.support.GetSupportActionsListRequest;
import via.rider.frontend.response.GetSupportActionsListResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.managers.ActivityClassResolver;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.repository.RepositoriesContainer;

/**
 * Base of the help-centre screens: sets the layout and toolbar, loads the support actions the server offers and runs
 * the one the rider picks (its page opens in the web view; coming back counts as the action done), and routes taps
 * on contact options and legal links from the list and the contact sheet to the screen.
 */
public abstract class BaseSupportActivity extends BaseViaRiderActivity
        implements SupportCenterAdapter.SupportCenterListener, SupportItemsAdapter.ActionClickListener {

    /**
     * Tags the web view launch so onActivityResult can tell its return from other results; it is
     * only compared for equality.
     */
    private static final int SUPPORT_ACTION_REQUEST_CODE = 41;
    /**
     * Intent extra keys read by initSupportData; a caller must put its strings under these exact
     * keys, or the fields stay null.
     */
    private static final String EXTRA_ACTIVITY_INCIDENT_ORIGIN = "via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN";
    private static final String EXTRA_ACTIVITY_ORIGIN = "via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN";

    protected Toolbar toolbar;
    /** The server settings (base URL, developer switches). */
    protected ActivityClassResolver serverConfig;
    /** The signed-in rider's credentials. */
    protected CredentialsRepository authSession;
    /** Where the help was opened from (side menu, ride screen ...) and what it is about, read by initSupportData. */
    @Nullable
    protected String activityOrigin;
    /**
     * The incident origin read from EXTRA_ACTIVITY_INCIDENT_ORIGIN, or null when the intent lacks
     * it.
     */
    @Nullable
    protected String incidentOrigin;
    /** The ride the help is about, or null. */
    @Nullable
    protected Long supportRideId;

    /**
     * Layout inflated by onCreate; without a view of getToolbarId() in it, the screen gets no
     * action bar setup.
     */
    @LayoutRes
    public abstract int getLayoutRes();

    @IdRes
    public abstract int getToolbarId();

    /** The ride the help is about, or null for help not tied to a ride. */
    @Nullable
    protected abstract Long getSupportRideId();

    /**
     * Key looked up in the rider configuration for the toolbar title; null, or a key with no text,
     * hides the title.
     */
    protected abstract String getToolbarTitleKey();

    /**
     * Custom up arrow; 0 keeps the theme's default indicator.
     */
    @DrawableRes
    protected abstract int getNavigationIcon();

    /** A support action the rider started has ended, well or not. */
    protected abstract void onSupportActionExecuted(boolean isSuccess);

    public abstract void setLoadingVisible(boolean isVisible);

    /**
     * Receives options tapped in either adapter; onContactSupportOptionClick passes them here
     * unchanged.
     */
    public abstract void onContactOptionClicked(@NonNull ContactSupportItemOption contactData);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are assigned before setContentView and initToolbar, so they are set by the
        // time onCreate returns to a subclass.
        serverConfig = ActivityClassResolver.getInstance(this);
        authSession = RepositoriesContainer.getInstance().getCredentialsRepository();
        setContentView(getLayoutRes());
        initToolbar();
    }

    private void initToolbar() {
        toolbar = findViewById(getToolbarId());
        // A layout without that toolbar id leaves toolbar null and skips all action bar setup.
        if (toolbar == null) {
            return;
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Zero means no custom icon, so the themed indicator stays.
        if (getNavigationIcon() != 0) {
            actionBar.setHomeAsUpIndicator(getNavigationIcon());
        }
        // When either the configuration repository or the key is null, the lookup is skipped and
        // the title ends up hidden below.
        String title = getRiderConfigurationRepository() == null || getToolbarTitleKey() == null
                ? null : getRiderConfigurationRepository().getToolbarTitle(getToolbarTitleKey());
        // An empty or missing title turns the title display off rather than leaving a default
        // title in place.
        if (!TextUtils.isEmpty(title)) {
            actionBar.setTitle(title);
        } else {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /** Reads what this help screen is about: where it was opened from, the incident origin and the ride. */
    protected void initSupportData() {
        // Both extras are null when the caller did not set them; getSupportRideId is asked at this
        // moment and the answer is kept.
        activityOrigin = getIntent().getStringExtra(EXTRA_ACTIVITY_ORIGIN);
        incidentOrigin = getIntent().getStringExtra(EXTRA_ACTIVITY_INCIDENT_ORIGIN);
        supportRideId = getSupportRideId();
    }

    /** Asks the server for the support actions it offers this rider (about the given ride when there is one). */
    protected void fetchWhoAmI(WhoAmI whoAmI, @Nullable Long rideId,
                               ResponseListener<GetSupportActionsListResponse> listener, ErrorListener errorListener) {
        // Builds and sends the request in one step; the answer or failure reaches the given
        // listeners, with this activity's city and client info.
        new GetSupportActionsListRequest(whoAmI, getCityId2(), getClientInfo(), listener, errorListener).send();
    }

    @Override
    public void onSupportActionClicked(@NonNull SupportAction supportAction) {
        // A null or empty URL gives nothing to open, so the action is reported failed right away
        // and no screen starts.
        if (TextUtils.isEmpty(supportAction.getUrl())) {
            onSupportActionExecuted(false);
            return;
        }
        Intent intent = new Intent(this, GenericWebViewActivity.class);
        intent.putExtra(GenericWebViewActivity.EXTRA_URL_TO_LOAD, supportAction.getUrl());
        // The action's label becomes the web view's title.
        intent.putExtra(GenericWebViewActivity.EXTRA_ACTIVITY_TITLE, supportAction.getLabel());
        startActivityForResultWithAnimation(intent, SUPPORT_ACTION_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code counts as done, a cancel from pressing back included, because only the
        // request code is checked.
        if (requestCode == SUPPORT_ACTION_REQUEST_CODE) {
            onSupportActionExecuted(true);
        }
    }

    @Override
    public void onContactSupportOptionClick(@NonNull ContactSupportItemOption option) {
        onContactOptionClicked(option);
    }

    @Override
    public void onLegalLinkClick(@NonNull ContactSupportLegalItemLink link) {
        onLegalLinkClicked(link);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow set in initToolbar acts like the back button instead of navigating to a
        // parent screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
