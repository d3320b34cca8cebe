package via.rider.activities.support;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.StickyLayoutManager;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import maacom.saptco.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.BaseViaRiderActivity;
import via.rider.activities.GenericWebViewActivity;
import via.rider.adapters.support.SupportCenterAdapter;
import via.rider.analytics.EventTracker;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.support.ContactSupportActionClick;
import via.rider.analytics.logs.support.LegalLinkClick;
import via.rider.analytics.logs.trip.TripContactLog;
import via.rider.components.CustomTextView;
import via.rider.components.FollowUsButton;
import via.rider.components.support.ContactSupportBottomSheet;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.rider.configurations.ContactSupportConfigurations;
import via.rider.frontend.entity.rider.services.SubServiceModel;
import via.rider.frontend.entity.sharing.FollowUsOption;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.account.ContactSupportItem;
import via.rider.frontend.entity.support.account.ContactSupportItemOption;
import via.rider.frontend.entity.support.account.ContactSupportItems;
import via.rider.frontend.entity.support.account.ContactSupportLegalItemLink;
import via.rider.frontend.entity.support.account.ContactSupportLegalItems;
import via.rider.frontend.entity.support.account.ContactSupportType;
import via.rider.frontend.entity.support.account.LegalLinkType;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.frontend.response.GetSupportActionsListResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.interfaces.ShareConfigurationsListener;
import via.rider.managers.ShareConfigurationsManager;
import via.rider.managers.SpreadTheLoveManager;
import via.rider.model.support.SupportListItem;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.util.AppVersionUtils;
import via.rider.util.DialogUtils;
import via.rider.util.EmailIntentUtils;
import via.rider.util.PermissionHelper;
import via.rider.util.social.SocialItem;
import via.rider.util.social.SocialItemFactory;

/**
 * The adapter and the contact bottom sheet both receive this activity as their listener, so their
 * clicks arrive in the overridden callbacks below; View.OnClickListener serves only the
 * refer-friends button.
 */
public class SupportCenterActivity extends BaseSupportActivity implements View.OnClickListener {

    private static final ViaLogger logger = ViaLogger.getLogger(SupportCenterActivity.class);
    /**
     * Set once in initViews; getContactSupportDetails, getLegalLinkGroups and getHeaderText
     * dereference it directly, which is why their callers go through ObjectUtils.resolveOrNull.
     */
    private ContactSupportConfigurations supportConfig;
    private ImageView referFriendsButton;
    private NestedScrollView mainScroll;
    private RecyclerView itemsList;
    /**
     * Shown only for contact groups with more than one valid option; every close path both calls
     * hide() and sets it GONE.
     */
    private ContactSupportBottomSheet contactSheet;
    /**
     * Shared by showLoading, which also toggles the options layout, and setLoadingVisible, which
     * toggles only this overlay.
     */
    private RelativeLayout progressLayout;
    private View supportOptionsLayout;
    private ViewGroup followUsBar;
    private CustomTextView versionText;
    private CustomTextView serverUrlText;
    private CustomTextView copyrightText;

    /**
     * Must run before loadFollowUsOptions, because the fetch callbacks use the followUsBar field
     * assigned here.
     */
    private void hideFollowUsBar() {
        // Set Follow us bar visibility initially
        followUsBar = findViewById(R.id.llBottomBarFollowUs);
        followUsBar.setVisibility(View.GONE);
    }

    private void setupAboutInfo() {
        versionText = findViewById(R.id.about_version);
        versionText.setText(AppVersionUtils.getVersionText(this));
        serverUrlText = findViewById(R.id.tvServerUrl);
        serverUrlText.setText(serverConfig.getBaseUrl());
        serverUrlText.setVisibility(View.GONE);
        copyrightText = findViewById(R.id.tvCopyright);
        copyrightText.setText(getResources().getString(R.string.about_copyright, Calendar.getInstance().get(Calendar.YEAR)));
    }

    /**
     * On success, each follow-us option that SocialItemFactory turns into a non-null SocialItem
     * gets its own button. Options with no SocialItem are skipped, and the bar stays visible
     * whenever the list is non-empty, even if no button was added. Success then refreshes the
     * support list again. Failure only hides the bar and logs the error.
     */
    private void loadFollowUsOptions() {
        ShareConfigurationsManager fetcher = new ShareConfigurationsManager();
        fetcher.fetchShareConfigurations(this, getCredentialsOrExit(), true, new ShareConfigurationsListener() {
            @Override
            public void onSuccess(@NonNull GetShareConfigurationsResponse response) {
                final List<FollowUsOption> followUsOptions = response.getFollowUsOptions();
                if (!ListUtils.isEmpty(followUsOptions)) {
                    followUsBar.setVisibility(View.VISIBLE);
                    for (FollowUsOption shareOption : followUsOptions) {
                        final SocialItem iconProvider = SocialItemFactory.create(shareOption);
                        if (iconProvider != null) {
                            final FollowUsButton shareButton = new FollowUsButton(getBaseContext());
                            shareButton.bind(SupportCenterActivity.this, iconProvider);
                            followUsBar.addView(shareButton);
                        }
                    }
                } else {
                    followUsBar.setVisibility(View.GONE);
                }
                // Rebuilds the support list after the refresh already started from initViews, so
                // any custom actions are fetched again.
                refreshSupportOptions();
            }

            @Override
            public void onFailure(@NonNull Throwable throwable) {
                followUsBar.setVisibility(View.GONE);
                logger.error("Couldn't fetch sharing configuration thrown", throwable);
            }
        });
    }

    /**
     * When the configured header is empty or cannot be resolved, the layout's own text in that
     * view is left unchanged.
     */
    private void setupHeader() {
        String header = ObjectUtils.resolveOrNull(this::getHeaderText);
        if (!TextUtils.isEmpty(header)) {
            CustomTextView headerTextView = findViewById(R.id.ivSupportHeader);
            headerTextView.setText(header);
        }
    }

    /**
     * Does nothing without a toolbar or the button inside it. The button is visible only when both
     * the feature flag and the share flag are enabled, but the click listener is attached either
     * way; onClick filters by view id.
     */
    private void setupReferFriends() {
        if (toolbar == null) return;
        referFriendsButton = toolbar.findViewById(R.id.ivGoToReferFriends);
        if (referFriendsButton != null) {
            referFriendsButton.setImageResource(SpreadTheLoveManager.iconResolver.getIconRes());
            RiderConfigurationRepository riderConfigurationRepository = getRiderConfigurationRepository();
            if (SpreadTheLoveManager.featureEnabled.isEnabled(riderConfigurationRepository)
                    && SpreadTheLoveManager.shareEnabled.isEnabled(riderConfigurationRepository)) {
                referFriendsButton.setVisibility(View.VISIBLE);
            } else {
                referFriendsButton.setVisibility(View.GONE);
            }
            referFriendsButton.setOnClickListener(this);
        }
    }

    /**
     * With the additional-options toggle on, a full (non-inline) fetch handles loading and list
     * display in its callbacks. Otherwise the loading state is cleared here and the list is built
     * with no custom actions.
     */
    private void refreshSupportOptions() {
        if (featureToggleRepository.showAdditionalSupportOptions()) {
            fetchSupportActions(false);
            return;
        }
        showLoading(false);
        showEmptySupportOptions();
    }

    /**
     * Creates a new adapter on every call from three in-memory lists joined in order;
     * toList().blockingGet() collects them on the calling thread before the adapter is built.
     * Example: two custom actions, a call group, an email group and one legal group give five rows
     * in that order. Custom actions use the SupportListItem constructor that takes true.
     */
    private void bindSupportAdapter(List<SupportAction> customSupportActions) {
        // Custom support actions first, then contact options, then legal links
        SupportCenterAdapter adapter = new SupportCenterAdapter(Observable.concat(
                Observable.fromIterable((List<SupportAction>) ObjectUtils.resolveOrElse(new ListSupplier(customSupportActions), new ArrayList<>()))
                        .map((SupportAction action) -> new SupportListItem(true, action)),
                Observable.fromIterable(buildCallOptions())
                        .map(contactItem -> new SupportListItem(contactItem)),
                Observable.fromIterable(buildLegalOptions())
                        .map(legalItem -> new SupportListItem(legalItem))
                ).toList().blockingGet(), this);
        // StickyLayoutManager takes the adapter itself, so a new manager is created alongside each
        // new adapter.
        itemsList.setLayoutManager(new StickyLayoutManager(this, adapter));
        itemsList.setAdapter(adapter);
    }

    /**
     * Must run before any refresh, since bindSupportAdapter and showLoading use the views found
     * here.
     */
    private void bindViews() {
        supportOptionsLayout = findViewById(R.id.llSupportOptions);
        itemsList = findViewById(R.id.rvSupportItemsList);
        mainScroll = findViewById(R.id.svMain);
        contactSheet = findViewById(R.id.bottomContactSupportSheetContainer);
        contactSheet.setOnHideClickListener(this::onBottomSheetHide);
        contactSheet.setOnContactSupportOptionClick(this);
    }

    /**
     * Compares types case-insensitively against the account's active sub-services, so "Shuttle"
     * matches "shuttle". A null or empty sub-service list gives false.
     */
    private boolean hasSubService(String serviceType) {
        List<SubServiceModel> subServices = ViaRiderApplication.getInstance().getResponseManager2()
                                                               .getAccountResponse()
                                                               .getActiveSubServices();
        if (subServices == null || subServices.isEmpty())
            return false;

        for (SubServiceModel currentService : subServices) {
            if (currentService.getType().toLowerCase().equals(serviceType.toLowerCase()))
                return true;
        }

        return false;
    }

    /**
     * Logs a successful contact with the number. With the permission granted, ACTION_CALL places
     * the call directly; otherwise ACTION_DIAL opens the dialer with the number filled in.
     */
    private void dialPhone(final String phoneNumber, final Boolean isPermissionGranted, final BaseViaRiderActivity activity, DialogInterface dialog, int which) {
        EventTracker.getInstance(this)
                .trackAnalyticsLog(new TripContactLog("contact_support", "success", phoneNumber));
        Intent callIntent = new Intent(isPermissionGranted ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(callIntent);
    }

    /**
     * Records the dismissed call dialog as a failed contact for the same number.
     */
    private void onGenericCallCancel(String phoneNumber, DialogInterface dialog, int which) {
        logger.debug("Generic call: negative click " + phoneNumber);
        EventTracker.getInstance(this)
                .trackAnalyticsLog(new TripContactLog("contact_support", "fail", phoneNumber));
    }

    /**
     * The confirm dialog shows the number in its message; the positive button dials through
     * dialPhone, and cancel logs through onGenericCallCancel.
     */
    private void showCallDialog(String phoneNumber, final BaseViaRiderActivity activity, final Boolean isPermissionGranted) {
        DialogUtils.showConfirmDialog(this,
                getString(R.string.generic_call_dialog_text, phoneNumber),
                getString(R.string.call_driver_positive),
                (DialogInterface.OnClickListener) (dialog, which) -> dialPhone(phoneNumber, isPermissionGranted, activity, dialog, which),
                getString(R.string.cancel),
                (DialogInterface.OnClickListener) (DialogInterface dialog, int which) -> onGenericCallCancel(phoneNumber, dialog, which), false);
    }

    private ContactSupportItems getContactSupportDetails() {
        return supportConfig.getContactSupportItems();
    }

    private List getLegalLinkGroups() {
        return supportConfig.getLegalItems();
    }

    private String getHeaderText() {
        return supportConfig.getHeader();
    }

    /**
     * Same close sequence as after an option click in onContactOptionClicked.
     */
    private void onBottomSheetHide(View view) {
        contactSheet.hide();
        contactSheet.setVisibility(View.GONE);
    }

    /**
     * Completion callback for the intent built in contactByEmail; it clears the overlay that
     * contactByEmail showed before trying to start the email app, and shows a toast when no
     * activity can handle the intent.
     */
    private void launchEmailApp(Intent data) {
        setLoadingVisible(false);
        try {
            startActivity(data);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(SupportCenterActivity.this,
                           getString(R.string.couldnt_start_email_app),
                           Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Scrolls the outer NestedScrollView, not the RecyclerView, to the given offset truncated to
     * whole pixels.
     */
    private void scrollToPosition(float y) {
        mainScroll.fling(0);
        mainScroll.smoothScrollTo(0, (int) y);
    }

    /**
     * A non-empty action list replaces the rows. An empty one keeps the current rows on an inline
     * refresh and builds the list without custom actions on a full load. Loading is then cleared
     * in the way that matches the mode.
     */
    private void onSupportActionsLoaded(boolean isInline, GetSupportActionsListResponse response) {
        logger.debug("SupportCenter: get support actions list response");
        if (response.getActions() != null && !response.getActions().isEmpty()) {
            showSupportOptions(response.getActions());
        } else if (!isInline) {
            showEmptySupportOptions();
        }
        updateLoading(isInline, false);
    }

    /**
     * supportConfig is read before setupHeader and the first refresh, and bindViews runs before
     * refreshSupportOptions because the adapter is bound to itemsList.
     */
    private void initViews() {
        progressLayout = findViewById(R.id.rlProgressLayout);
        supportConfig = RiderConfigurationRepository.getInstance(this).getContactSupportConfigurations();
        setupHeader();
        bindViews();
        hideFollowUsBar();
        refreshSupportOptions();
        setupAboutInfo();
        setupReferFriends();
        loadFollowUsOptions();
    }

    /**
     * An inline error leaves the rows already shown; a full-load error falls back to the list
     * without custom actions.
     */
    private void onSupportActionsError(boolean isInline, APIError error) {
        logger.error("SupportCenter: get support actions list error");
        if (!isInline) {
            showEmptySupportOptions();
        }
        updateLoading(isInline, false);
    }

    /**
     * The URL becomes the data of an ACTION_SENDTO intent. Any exception, including a parse
     * failure or no matching app, is logged and shown in an error dialog.
     */
    private void openEmail(@NonNull String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            logger.error("Failed to open email: ", e);
            showErrorDialog(e, null);
        }
    }

    /**
     * Opens the link in GenericWebViewActivity; an anonymous Intent subclass adds the URL and the
     * label as title extras in its initializer block, under keys written here as string literals.
     */
    private void openLegalWebPage(@NonNull final ContactSupportLegalItemLink legalData) {
        startActivityWithDefaultAnimation(new Intent(this, GenericWebViewActivity.class) {
            {
                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", legalData.getUrl());
                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", legalData.getLabel());
            }
        });
    }

    /**
     * Needs both a connection and stored credentials. Without credentials nothing happens and the
     * loading state is left as it was. Offline, a full load shows the no-connection dialog and the
     * list without custom actions, while an inline refresh does nothing.
     */
    private void fetchSupportActions(final boolean isInline) {
        if (ConnectivityUtils.isConnected(this)) {
            final Optional<WhoAmI> whoAmI = authSession.getCredentials();
            if (whoAmI.isPresent()) {
                updateLoading(isInline, true);
                fetchWhoAmI(
                        whoAmI.get(), null,
                        (response) -> onSupportActionsLoaded(isInline, response),
                        (error) -> onSupportActionsError(isInline, error));
            }
        } else if (!isInline) {
            DialogUtils.showNoConnectionDialog(this);
            showEmptySupportOptions();
            showLoading(false);
        }
    }

    /**
     * Used for full loads: the progress layout and the options layout are always shown opposite
     * each other.
     */
    private void showLoading(boolean isLoading) {
        progressLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        supportOptionsLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    /**
     * Inline refreshes touch only the overlay, so the list stays visible while actions reload.
     */
    private void updateLoading(boolean isInline, boolean isLoading) {
        if (isInline) {
            setLoadingVisible(isLoading);
            return;
        }
        showLoading(isLoading);
    }

    private void showEmptySupportOptions() {
        showSupportOptions(null);
    }

    /**
     * A null argument yields only contact and legal rows; the overlay is hidden afterwards in
     * either loading mode.
     */
    private void showSupportOptions(List<SupportAction> customSupportActions) {
        bindSupportAdapter(customSupportActions);
        supportOptionsLayout.setVisibility(View.VISIBLE);
        itemsList.setVisibility(View.VISIBLE);
        setLoadingVisible(false);
    }

    /**
     * The incident origin is always "support_center"; the activity origin is the caller's entry
     * point.
     */
    public static Intent createIntent(Context context, String entryPoint) {
        Intent intent = new Intent(context, SupportCenterActivity.class);
        intent.putExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN", "support_center");
        intent.putExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN", entryPoint);
        return intent;
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so the intent can be started from a non-Activity Context, marks
     * the start as in-ride and sets the activity origin to "in-ride".
     */
    public static Intent createInRideIntent(Context context) {
        Intent intent = new Intent(context, SupportCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("via.rider.activities.ViaRiderActivity.EXTRA_STARTED_IN_RIDE", true);
        intent.putExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN", "support_center");
        intent.putExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN", "in-ride");
        return intent;
    }

    /**
     * An option is kept when it has a non-empty phone for CALL or a non-empty mail for EMAIL, and
     * either the user has its named sub-service or it is a default option whose sub-service name
     * is empty. The isEmpty lambda is given true as its alternative. Example: a default option
     * with a phone and sub-service "x", which the user lacks, is dropped, because its name is not
     * empty.
     */
    private List<ContactSupportItemOption> filterContactOptions(boolean showByDefault,
                                                                List<ContactSupportItemOption> contactOptions,
                                                                ContactSupportType contactType) {
        List<ContactSupportItemOption> filteredContactSupportItems = new ArrayList<>();
        // Filter out empty or options which the user is not eligible to see
        for (ContactSupportItemOption option : contactOptions) {
            if ((contactType == ContactSupportType.CALL && !TextUtils.isEmpty(option.getPhone())
                    || (contactType == ContactSupportType.EMAIL) && !TextUtils.isEmpty(option.getMail()))
                // Show the item if the user has its subservice, or if it is a default item without a subservice
                    && ((option.getSubServiceName() != null && hasSubService(option.getSubServiceName()))
                    || ObjectUtils.resolveOrElse(() -> option.getSubServiceName().isEmpty(), true) && option.isDefault())) {
                // Sets the type on the configuration's own option objects; onContactOptionClicked
                // later branches on this type.
                option.setType(contactType);
                filteredContactSupportItems.add(option);
            }
        }
        // Default options are dropped only when more than one option survives, at least one of them
        // is not default, and showByDefault is off. Example: one default plus one subservice option
        // gives only the subservice option; a lone default stays.
        if (!filteredContactSupportItems.isEmpty() && filteredContactSupportItems.size() > 1 && !showByDefault
                && filteredContactSupportItems.stream().anyMatch(contactSupportOptions -> !contactSupportOptions.isDefault()))
            filteredContactSupportItems.removeIf(contactSupportOptions -> contactSupportOptions.isDefault());
        return filteredContactSupportItems;
    }

    /**
     * Call details are handled first, then email, so a call group always comes before an email
     * group. A group is added only when filtering leaves at least one option; its validOptions and
     * type are set on the configuration object itself. A null configuration gives an empty list.
     */
    private List<ContactSupportItem> buildCallOptions() {
        final ContactSupportItems contactSupportItems = ObjectUtils.resolveOrNull(this::getContactSupportDetails);
        final List<ContactSupportItem> contactSupportItemList = new ArrayList<>();
        if (contactSupportItems != null) {
            if (contactSupportItems.getCallDetails() != null
                    && !contactSupportItems.getCallDetails().getOptions().isEmpty()) {

                // Passed to filterContactOptions, where true keeps default options even when
                // non-default ones are also valid.
                boolean showByDefault = contactSupportItems.getCallDetails().getShowDefault();
                List<ContactSupportItemOption> contactSupportOptions = contactSupportItems.getCallDetails().getOptions();
                List<ContactSupportItemOption> contactSupportOptionList = filterContactOptions(showByDefault, contactSupportOptions, ContactSupportType.CALL);

                if (contactSupportOptionList != null && !contactSupportOptionList.isEmpty()) {
                    final ContactSupportItem contactSupportItem = contactSupportItems.getCallDetails();
                    contactSupportItem.setValidOptions(contactSupportOptionList);
                    contactSupportItem.setType(ContactSupportType.CALL);
                    contactSupportItemList.add(contactSupportItem);
                }
            }
            if (contactSupportItems.getEmailDetails() != null
                    && !contactSupportItems.getEmailDetails().getOptions().isEmpty()) {
                // Filter out empty or options which the user is not eligible to see
                boolean showByDefault = contactSupportItems.getEmailDetails().getShowDefault();
                List<ContactSupportItemOption> contactSupportOptions = contactSupportItems.getEmailDetails().getOptions();
                List<ContactSupportItemOption> contactSupportOptionList = filterContactOptions(showByDefault, contactSupportOptions, ContactSupportType.EMAIL);

                if (contactSupportOptionList != null && !contactSupportOptionList.isEmpty()) {
                    final ContactSupportItem contactSupportItem = contactSupportItems.getEmailDetails();
                    contactSupportItem.setValidOptions(contactSupportOptionList);
                    contactSupportItem.setType(ContactSupportType.EMAIL);
                    contactSupportItemList.add(contactSupportItem);
                }
            }
        }

        return contactSupportItemList;
    }

    /**
     * Returns an empty list when the configuration has no legal groups; a group whose links are
     * null is skipped.
     */
    private List<ContactSupportLegalItems> buildLegalOptions() {
        final List<ContactSupportLegalItems> contactSupportLegalItemList = new ArrayList<>();
        final List<ContactSupportLegalItems> legalLinkItems =
                ObjectUtils.resolveOrNull(this::getLegalLinkGroups);

        // Keep only groups that have links with both a label and a URL
        if (legalLinkItems == null || legalLinkItems.isEmpty())
            return contactSupportLegalItemList;

        for (ContactSupportLegalItems legalLinkItem : legalLinkItems) {
            if (legalLinkItem.getLinks() == null)
                continue;

            List<ContactSupportLegalItemLink> contactSupportLegalItemLinkList = filterValidLinks(legalLinkItem.getLinks());

            if (contactSupportLegalItemLinkList != null && !contactSupportLegalItemLinkList.isEmpty()) {
                // Replaces the group's links in place with only the valid ones, so the adapter
                // never sees a link without a label or URL.
                legalLinkItem.setLinks(contactSupportLegalItemLinkList);
                contactSupportLegalItemList.add(legalLinkItem);
            }
        }

        return contactSupportLegalItemList;
    }

    /**
     * Keeps links with both a non-empty label and a non-empty URL, in their original order; an
     * empty input gives an empty list.
     */
    private List<ContactSupportLegalItemLink> filterValidLinks(List<ContactSupportLegalItemLink> originalLinks) {
        final List<ContactSupportLegalItemLink> filteredLinks = new ArrayList<>();
        for (ContactSupportLegalItemLink eachLink : originalLinks) {
            if (!TextUtils.isEmpty(eachLink.getLabel())
                    && !TextUtils.isEmpty(eachLink.getUrl())) {
                filteredLinks.add(eachLink);
            }
        }
        return filteredLinks;
    }

    @Override
    public void onLegalLinkClicked(@NonNull final ContactSupportLegalItemLink legalData) {
        final String url = legalData.getUrl();
        final LegalLinkType legalType = legalData.getType();
        final Long riderId = RepositoriesContainer.getInstance().getCredentialsRepository()
                .getRiderId();
        EventTracker.getInstance(this)
                .trackAnalyticsLog(new LegalLinkClick(AccessFromScreenEnum.SupportCenter.getValue(),
                        legalData.getId(), url, String.valueOf(riderId)));
        if (legalType != null && legalType == LegalLinkType.MAILTO) {
            openEmail(url);
        } else {
            openLegalWebPage(legalData);
        }
    }

    /**
     * Toggles only the progress overlay, leaving the options layout as it is.
     */
    @Override
    public void setLoadingVisible(boolean isVisible) {
        progressLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Position 0 is ignored. For any other position, the child at itemPos - 1 among the views
     * currently laid out gives the y offset, and the scroll is posted to the scroll view so it
     * runs after the current pass.
     */
    @Override
    public void onScrollToItem(@NonNull final int itemPos) {
        if (itemPos > 0) {
            final View targetView = itemsList.getChildAt(itemPos - 1);
            final float yPos = targetView.getY();
            mainScroll.post(() -> scrollToPosition(yPos));
        }
    }

    @Override
    protected void onSupportActionExecuted(boolean isSuccess) {
        logger.debug("SupportCenter: onSupportActionExecuted. success == " + isSuccess);
        if (isSuccess) {
            fetchSupportActions(true);
        }
    }

    /**
     * Shows the overlay that launchEmailApp later hides. The possibly null address is wrapped in a
     * StringSupplier, with an empty string as the alternative.
     */
    public void contactByEmail(String supportmail) {
        setLoadingVisible(true);
        final String supportMail = (String) ObjectUtils.resolveOrElse(new StringSupplier(supportmail), "");
        EmailIntentUtils.createSupportEmailIntent(authSession.getCredentials(), supportMail, getLastKnownRideId(),
                this::launchEmailApp);
    }

    @Override
    public void onClick(View v) {
        if (!ConnectivityUtils.isConnected(SupportCenterActivity.this)) {
            DialogUtils.showNoConnectionDialog(SupportCenterActivity.this, null);
            return;
        }
        if (v.getId() == R.id.ivGoToReferFriends) {
            openSpreadTheLove();
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_support_center;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initSupportData();
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Nullable
    @Override
    protected Long getSupportRideId() {
        return null;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.HELP_CENTER_TOOLBAR_TITLE";
    }

    @Override
    protected int getNavigationIcon() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public void onContactOptionClicked(@NonNull final ContactSupportItemOption contactData) {
        if (contactData.getType() == ContactSupportType.CALL) {
            callContact(this, contactData.getPhone());
        } else if (contactData.getType() == ContactSupportType.EMAIL) {
            contactByEmail(contactData.getMail());
        }
        EventTracker.getInstance(this)
                .trackAnalyticsLog(new ContactSupportActionClick(AccessFromScreenEnum.SupportCenter.getValue(),
                        contactData.getType() == ContactSupportType.CALL ? "call" : "email",
                        contactData.getSubServiceName(), contactData.isDefault() ? "Yes" : "No"));
        contactSheet.hide();
        contactSheet.setVisibility(View.GONE);
    }

    /**
     * An empty number does nothing. Otherwise the CALL_PHONE permission is requested with request
     * code 4, and the dialog is shown with the grant result, so a refused permission still offers
     * the dialer.
     */
    public void callContact(BaseViaRiderActivity activity, String phoneNumber) {
        String callPhoneNumber = phoneNumber;
        if (!TextUtils.isEmpty(callPhoneNumber)) {
            final PermissionHelper permissionHelper = new PermissionHelper();
            permissionHelper.requestPermission(activity, 4,
                    isGranted -> showCallDialog(callPhoneNumber, activity, isGranted), PermissionHelper.CALL_PHONE);
        }
    }

    @Override
    public void onContactItemClicked(@NonNull final ContactSupportItem contactSupportItem) {
        if (contactSupportItem.getValidOptions().size() == 1) {
            onContactOptionClicked(contactSupportItem.getValidOptions().get(0));
        } else {
            contactSheet.show(contactSupportItem);
            contactSheet.setVisibility(View.VISIBLE);
        }
    }
}
