/*
 * Inflates the toolbar layout and binds its buttons and an in-ride header in initViews. It offers
 * methods that other code calls to show, hide and style them. As a CloseBottomSheetCallback it
 * reacts to a bottom sheet: sliding fades the in-ride header, state changes pick the status bar
 * color, and a close request restores the header's default look. As a DimensionsProvider it
 * reports its height at the top, measured against the display width, or zero while it is not
 * visible.
 */
package via.rider.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import java.util.Collections;
import java.util.List;

import maacom.saptco.R;

import via.rider.RiderConsts;
import via.rider.components.map.BaseLayoutView;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.infra.logging.ViaLogger;
import via.rider.interfaces.BottomSheetHelper;
import via.rider.interfaces.CloseBottomSheetCallback;
import via.rider.managers.KioskModeManager;
import via.rider.util.TypefaceUtils;
import via.smvvm.dimensions.DimensionType;
import via.smvvm.dimensions.DimensionsProvider;
import via.smvvm.dimensions.DimensionSpec;

public class ToolbarView extends BaseLayoutView implements CloseBottomSheetCallback, DimensionsProvider
{
    private final static ViaLogger logger = ViaLogger.getLogger(ToolbarView.class);

    /**
     * Title from the last non-null WavInfo, used as the format argument of the WAV button's
     * content description. A null WavInfo leaves it unchanged.
     */
    private String wavTitle;
    /**
     * Last state passed to setWavButtonState; isWavEnabled returns it.
     */
    private boolean wavEnabled;

    private View drawerMenuButton;
    private ImageView wavButton;
    private View toolbarBadge;
    private ImageView cancelProposalButton;
    private ImageView closeAddressButton;

    // kiosk mode
    private KioskLogoutButton logoutButton;

    // In ride header fields
    private ConstraintLayout inRideToolbar;
    private View inRideMenuButton;
    private ImageView inRideMenuIcon;
    private CustomTextView inRideHeaderText;
    private CustomTextView inRideSubHeaderText;
    private View inRideDoIcon;

    public ToolbarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.toolbar;
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        drawerMenuButton = (View)this.findViewById(R.id.rlDrawerMenuButton);
        wavButton = (ImageView) findViewById(R.id.btnWav);
        toolbarBadge = (View)findViewById(R.id.menuDrawerBadge);
        cancelProposalButton = (ImageView) findViewById(R.id.ivCancelProposal);
        closeAddressButton = (ImageView) findViewById(R.id.ivCloseAddressSuggestions);

        logoutButton = this.findViewById(R.id.btnKioskLogout);
        // Set only here, from the kiosk state at bind time.
        logoutButton.setVisibility(KioskModeManager.INSTANCE.isKioskModeActive() ? View.VISIBLE : View.GONE);

        // Binding in ride header
        inRideToolbar = findViewById(R.id.rlInRideToolbarView);
        inRideMenuButton = findViewById(R.id.rlDrawerInRideMenuButton);
        inRideMenuIcon = findViewById(R.id.ivActionInRideMenuDrawer);
        inRideHeaderText = findViewById(R.id.tvToolbarInRideHeader);
        inRideSubHeaderText = findViewById(R.id.tvToolbarInRideSubHeader);
        inRideDoIcon = findViewById(R.id.rlDrawerInRideDoIcon);
    }

    public void setWavInfo(WavInfo wavInfo)
    {
        // With no bound wavButton the call does nothing.
        if (wavButton == null)
        {
            return;
        }

        if (wavInfo != null)
        {
            wavTitle = wavInfo.getWavTitle();

            // A non-null WavInfo always shows the button, then sets its icon and description from
            // isWav.
            setWavVisible(true);

            setWavButtonState(wavInfo.isWav());
        }
        else
        {
            // A null WavInfo hides the button but keeps the earlier wavEnabled and wavTitle.
            setWavButtonVisibility(View.GONE);
        }
    }

    public boolean isWavEnabled()
    {
        return wavEnabled;
    }

    /**
     * Swaps the icon and the talkback text: when enabled, the description offers to turn WAV off;
     * otherwise it offers to turn it on. It expects wavButton to be bound.
     */
    public void setWavButtonState(boolean wavEnabled)
    {
        int titleStringRes;

        if (wavEnabled)
        {
            this.wavButton.setImageResource(R.drawable.ic_wav_toggle_enabled);
            titleStringRes = R.string.talkback_turn_off_wav;
        }
        else
        {
            this.wavButton.setImageResource(R.drawable.ic_wav_toggle_disabled);
            titleStringRes = R.string.talkback_turn_on_wav;
        }

        this.wavEnabled = wavEnabled;

        // The string resource is a format that takes the title. When the title is empty, the
        // previous description stays.
        if (!TextUtils.isEmpty(wavTitle))
        {
            wavButton.setContentDescription(String.format(getContext().getString(titleStringRes), wavTitle));
        }
    }

    private void setWavButtonVisibility(int visibility)
    {
        wavButton.setVisibility(visibility);
    }

    public ImageView getCloseAddressSuggestionsButton()
    {
        return closeAddressButton;
    }

    public ImageView getCancelProposalButton()
    {
        return cancelProposalButton;
    }

    public View getWavButton()
    {
        return wavButton;
    }

    /**
     * Height of the menu button measured unconstrained, plus half of the space left in this toolbar.
     * Example: 40 px in a 100 px toolbar gives 40 + 30 = 70.
     */
    public int getHeightForProposal()
    {
        // Measure specs of 0 are UNSPECIFIED with size 0, so the button reports its natural
        // height. The toolbar's own measured height comes from its last measure pass.
        drawerMenuButton.measure(0, 0);

        return drawerMenuButton.getMeasuredHeight() + (getMeasuredHeight() - drawerMenuButton.getMeasuredHeight())/2;
    }

    @Override
    @Nullable
    public List<DimensionSpec> getDimensions() {
        // A hidden or gone toolbar reports zero height and width, so it takes up no space at the
        // top.
        if (getVisibility() == View.VISIBLE) {
            int viewHeight = getViewHeight();
            logger.debug("ToolbarView getDimensions height: " + viewHeight);
            return Collections.singletonList(new DimensionSpec(ToolbarView.class, DimensionType.TOP, viewHeight, getMeasuredWidth()));
        }
        else {
            return Collections.singletonList(new DimensionSpec(ToolbarView.class, DimensionType.TOP, 0, 0 ));
        }
    }

    private int getViewHeight() {

        // The display size sets the measure bounds, so the result does not wait for a layout pass.
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        this.requestLayout();
        this.invalidate();

        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        // Example: on a 1080 x 1920 display the toolbar is measured with a width of exactly 1080
        // and a height of at most 1920, and that measured height is returned.
        measure(widthMeasureSpec, heightMeasureSpec);

        return getMeasuredHeight();
    }

    public void setToolbarBadgeVisibility(int visibility)
    {
        this.toolbarBadge.setVisibility(visibility);
    }

    public void updateDrawerButtonVisibility(boolean isOnRide, boolean isMenuDisabled) {

        // Order matters. First, the menu button hides whenever the cancel-proposal or
        // close-address button is showing. The checks below can only hide it further. Example: on
        // a ride with neither close button shown, it becomes VISIBLE and then GONE.
        if(cancelProposalButton.getVisibility() == View.VISIBLE ||
                closeAddressButton.getVisibility() == View.VISIBLE) {
            drawerMenuButton.setVisibility(View.GONE);
        } else {
            drawerMenuButton.setVisibility(View.VISIBLE);
        }

        if(isMenuDisabled) {
            drawerMenuButton.setVisibility(View.GONE);
        } else {
            if(isOnRide)
                drawerMenuButton.setVisibility(View.GONE);
        }
    }

    public void setWavVisible(boolean visible)
    {
        if (wavButton == null)
        {
            return;
        }

        setWavButtonVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setWavInfoAndVisibility(boolean visibility, WavInfo wavInfo)
    {
        // The WavInfo is applied first, which shows the button when it is not null; the flag then
        // decides. So passing false with a WavInfo still updates the icon and title but ends
        // hidden.
        setWavInfo(wavInfo);
        setWavVisible(visibility);
    }

    public void setOpenMenuClickListener(View.OnClickListener clickListener) {
        // One listener serves both the normal and the in-ride menu button.
        drawerMenuButton.setOnClickListener(clickListener);
        inRideMenuButton.setOnClickListener(clickListener);
    }

    public void setStatusBarColor(@ColorRes int colorId) {
        // The context must be an Activity, or this cast throws.
        Window window = ((Activity) getContext()).getWindow();
        int color = getColorFromRes(colorId);

        // The window is written only when the color actually differs.
        if (window.getStatusBarColor() != color)
        {
            window.setStatusBarColor(color);
        }
    }

    @ColorInt
    private int getColorFromRes(@ColorRes int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }

    // In ride view controllers
    @Override
    public void onStateChanged2(@NonNull View bottomSheet, int newState) {

        int colorBackground;
        // A bottom sheet state value of 4 uses status_bar_color; every other state uses
        // colorPrimary.
        if (newState == 4) {
            colorBackground = R.color.status_bar_color;
        } else {
            colorBackground = R.color.colorPrimary;
        }

        setStatusBarColor(colorBackground);
    }

    @Override
    public void onCloseRequested()
    {
        // Hides the in-ride header and makes it fully transparent, then restores its default
        // colors, fonts and DO icon, and the status bar color. onSlide2 reveals it again.
        inRideToolbar.setVisibility(View.GONE);
        inRideToolbar.setAlpha(RiderConsts.ZERO_ALPHA);
        setInRideViewBackgroundColor(R.color.white);
        setInRideDoIconVisibility(View.VISIBLE);
        setInRideMenuIconColor(R.color.colorPrimary);
        setInRideHeaderTextColor(R.color.colorAccent);
        setInRideHeaderTextFont(R.string.typeface_medium);
        setInRideSubHeaderTextColor(R.color.main_dark_color);
        setInRideSubHeaderTextFont(R.string.typeface_light);
        setStatusBarColor(R.color.status_bar_color);
    }

    public void setInRideHeaderText(@NonNull String headerText) {
        inRideHeaderText.setText(headerText);
    }

    public void setInRideSubHeaderText(@NonNull String subHeaderText) {
        inRideSubHeaderText.setText(subHeaderText);
    }

    public void setInRideViewBackgroundColor(@ColorRes int colorId) {
        inRideToolbar.setBackgroundColor(getColorFromRes(colorId));
    }

    public void setInRideDoIconVisibility(int visibility) {
        this.inRideDoIcon.setVisibility(visibility);
    }

    public void setInRideHeaderTextColor(@ColorRes int colorId) {
        inRideHeaderText.setTextColor(getColorFromRes(colorId));
    }

    public void setInRideHeaderTextFont(@StringRes int fontNameRes) {
        inRideHeaderText.setTypeface(TypefaceUtils.getTypefaceByName(getContext(),
                getResources().getString(fontNameRes)));
    }

    public void setInRideSubHeaderTextColor(@ColorRes int colorId) {
        inRideSubHeaderText.setTextColor(getColorFromRes(colorId));
    }

    public void setInRideSubHeaderTextFont(@StringRes int fontNameRes) {
        inRideSubHeaderText.setTypeface(TypefaceUtils.getTypefaceByName(getContext(),
                getResources().getString(fontNameRes)));
    }

    public void setInRideMenuIconColor(@ColorRes int colorId) {
        ImageViewCompat.setImageTintList(inRideMenuIcon, ColorStateList.valueOf(getColorFromRes(colorId)));
    }

    @Override
    public int getStateToPerformCloseAction() {
        return BottomSheetHelper.getStateToPerformCloseAction(this);
    }

    @Override
    public void onSlide2(@NonNull View bottomSheet, float slideOffset) {
        // The slide offset is used directly as alpha, so the header fades with the sheet. Example:
        // 0.5 gives half alpha and VISIBLE, while 0 or less gives GONE.
        inRideToolbar.setAlpha(slideOffset);

        final int visibilityState = slideOffset > 0 ? View.VISIBLE : View.GONE;

        // Visibility is written only when it changes.
        if (inRideToolbar.getVisibility() != visibilityState) {
            inRideToolbar.setVisibility(visibilityState);
        }
    }
}
