/*
 * Referral screen. On create it shows a loading overlay and fetches share configurations. If that
 * fetch fails, it retries once through fetchWithFallback. Every outcome ends in
 * showReferralDetails followed by hiding the overlay. The subtitle uses the response's general
 * share message, while the share button uses only the message of the "Native" sharing option. The
 * free-rides intent flag decides whether the referral code is shown and which screen the analytics
 * report.
 */
package via.rider.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.forter.mobile.fortersdk.models.TrackType

import maacom.saptco.R

import via.rider.analytics.EventTracker
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.logs.account.ShareAppButtonAnalyticsLog
import via.rider.components.CustomButton
import via.rider.components.CustomTextView
import via.rider.frontend.entity.sharing.SharingOption
import via.rider.frontend.response.GetShareConfigurationsResponse
import via.rider.infra.analytics.AnalyticsLogger
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ObjectUtils
import via.rider.interfaces.ShareConfigurationsCallback
import via.rider.managers.ShareConfigLoader
import via.rider.util.AnalyticsEventUtils
import via.rider.util.EmailIntentUtils

class SpreadTheLoveActivity : BaseToolbarActivity() {

    /**
     * Null until bindProgressView runs in initViews. setLoading dereferences it with !!, so it
     * must be bound before any loading call.
     */
    private var progressLayout: View? = null

    protected override val titleKey: String
        get() = "via.rider.repository.SHARE_TOOLBAR_TITLE"

    protected override val homeIndicatorIcon: Int
        get() = R.drawable.ic_back_arrow

    override val layoutResId: Int
        get() = R.layout.spread_the_love

    override val toolbarId: Int
        get() = R.id.toolbar

    /**
     * Evaluated on every access, not cached. It yields an empty string when the sharing response's
     * promo code cannot be resolved.
     */
    private val promoCode: String
        get() = ObjectUtils.resolve { shareConfigurationRepository.getSharingResponse().getPromoCode() }.orElse("")

    /**
     * Defaults to false when the extra is absent. That makes accessFromScreen Share and hides the
     * referral code.
     */
    private val isFreeRidesEnabled: Boolean
        get() = intent.getBooleanExtra("FreeRidesEnabledExtra", false)

    private val accessFromScreen: AccessFromScreenEnum
        get() = if (isFreeRidesEnabled) AccessFromScreenEnum.FreeRides else AccessFromScreenEnum.Share

    /**
     * Fixed value reported as the share method in the share-button analytics log.
     */
    private val shareMethod: String
        get() = "native"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsLogger.logCustomEvent("Opening the referral screen")
        LOGGER.debug("onCreate()")
        initViews()
    }

    private fun bindProgressView() {
        progressLayout = findViewById(R.id.progress_layout)

    }

    /**
     * Returns the first option whose type equals "Native" exactly, matched case-sensitively. It
     * returns null when the options list is null or has no match.
     */
    private fun findNativeSharingOption(response: GetShareConfigurationsResponse): SharingOption? {
        if (response.getReferralSharingOptions() == null) {
            return null
        }
        for (option in response.getReferralSharingOptions()) {
            if (option.getType().equals("Native")) {
                return option
            }
        }
        return null
    }

    /**
     * Null both when there is no native option and when that option carries no message.
     */
    private fun getNativeShareMessage(response: GetShareConfigurationsResponse): String? {
        val nativeOption = findNativeSharingOption(response)
        return nativeOption?.getShareMessage()
    }

    private fun hasNativeShareOption(response: GetShareConfigurationsResponse): Boolean {
        return findNativeSharingOption(response) != null
    }

    private fun initViews() {
        bindProgressView()
        loadShareConfigurations()
    }

    /**
     * The overlay is shown before the request. The success path and both error paths each call
     * setLoading(false) after rendering, so the overlay clears whichever way the loading ends.
     */
    private fun loadShareConfigurations() {
        setLoading(true)
        ShareConfigLoader().fetch(this, credentialsOrExit, true,
            object : ShareConfigurationsCallback {
                override fun onShareConfigurationsLoaded(response: GetShareConfigurationsResponse) {
                    showReferralDetails(
                        response.getShareMessage(),
                        getNativeShareMessage(response),
                        hasNativeShareOption(response)
                    )
                    setLoading(false)
                }

                override fun onShareConfigurationsError(t: Throwable) {
                    // Second attempt with a fresh loader. Its success path renders exactly like
                    // the first attempt's.
                    ShareConfigLoader().fetchWithFallback(
                        this@SpreadTheLoveActivity, credentialsOrExit, true,
                        object : ShareConfigurationsCallback {
                            override fun onShareConfigurationsLoaded(response: GetShareConfigurationsResponse) {
                                showReferralDetails(
                                    response.getShareMessage(),
                                    getNativeShareMessage(response),
                                    hasNativeShareOption(response)
                                )
                                setLoading(false)
                            }

                            override fun onShareConfigurationsError(t: Throwable) {
                                // Both fetches failed. With a null message and no native option,
                                // showSubtitle and setupShareButton hide their views, leaving only
                                // the title and, when free rides are enabled, the referral code.
                                showReferralDetails(null, null, false)
                                setLoading(false)
                            }
                        }
                    )
                }
            })
    }

    /**
     * A method to set the visibility of the progress layout according to the parameter
     * If isLoading equals true, display the layout on the screen
     * If isLoading equals false, hide the layout
     * @param isLoading a boolean indicating if a loading should be displayed
     */
    private fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            progressLayout!!.visibility = View.VISIBLE
        } else {
            progressLayout!!.visibility = View.GONE
        }
    }

    private fun showReferralCode() {
        val referralCodeTextView = findViewById<CustomButton>(R.id.tv_referral_code)
        // With free rides on, the label reads "<title> <code>", with the title in grey and the
        // code in the primary color. Each span covers its whole string. Example: an empty promo
        // code leaves only the title and a trailing space.
        if (isFreeRidesEnabled) {
            val title = SpannableString(getString(R.string.share_your_referral_code))
            title.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_grey100)),
                0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            referralCodeTextView.text = title
            referralCodeTextView.append(" ")
            val code = SpannableString(promoCode)
            code.setSpan(ForegroundColorSpan(
                ContextCompat.getColor(this,
                    R.color.colorPrimary)), 0, code.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            referralCodeTextView.append(code)
            referralCodeTextView.visibility = View.VISIBLE
            // The listener copies the code captured in the span when the view was bound, not a
            // fresh promoCode value.
            referralCodeTextView.setOnClickListener { v: View? ->
                val promoCode = code.toString()
                // An empty referral code is not copied.
                if (!TextUtils.isEmpty(promoCode)) {
                    AnalyticsEventUtils.trackEvent(TrackType.SHARE, "COPY_REFERRAL_CODE")
                    val clipboardManager =
                        getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("promo_code",
                        promoCode))
                    Toast.makeText(this@SpreadTheLoveActivity,
                        getString(R.string.copied_to_clipboard),
                        Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            // INVISIBLE keeps the button's layout space, unlike the GONE used for the subtitle and
            // share button.
            referralCodeTextView.visibility = View.INVISIBLE
        }
    }

    private fun setupShareButton(shareMessage: String?, hasNativeShare: Boolean) {
        val shareButton = findViewById<View>(R.id.share_btn)
        // Hidden when the native message is null or empty, even if a native option exists. It is
        // also hidden when there is no native option at all.
        if (TextUtils.isEmpty(shareMessage) || !hasNativeShare) {
            shareButton.visibility = View.GONE
        } else {
            // On each tap it logs the analytics event, re-reading promoCode at that moment, and
            // then shares the native message.
            findViewById<View>(R.id.share_btn).setOnClickListener { v: View? ->
                EventTracker.getInstance(this@SpreadTheLoveActivity).trackAnalyticsLog(
                    ShareAppButtonAnalyticsLog(
                        accessFromScreen,
                        shareMethod, promoCode))
                EmailIntentUtils.shareText(this@SpreadTheLoveActivity, shareMessage)
            }
            shareButton.visibility = View.VISIBLE
        }
    }

    private fun showSubtitle(shareMessage: String?) {
        val subTitle = findViewById<CustomTextView>(R.id.tvScreenSubTitle)
        // Empty or null messages hide the subtitle instead of showing blank text.
        if (TextUtils.isEmpty(shareMessage)) {
            subTitle.visibility = View.GONE
        } else {
            subTitle.text = shareMessage
            subTitle.visibility = View.VISIBLE
        }
    }

    private fun showTitle() {
        val title = findViewById<CustomTextView>(R.id.tvScreenTitle)
        title.visibility = View.VISIBLE
    }

    /**
     * The general message feeds the subtitle, while the native option's message and presence
     * decide the share button.
     */
    private fun showReferralDetails(shareMessage: String?, nativeShareMessage: String?, hasNativeShare: Boolean) {
        showTitle()
        showSubtitle(shareMessage)
        showReferralCode()
        setupShareButton(nativeShareMessage, hasNativeShare)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar's home arrow only closes the screen. Other items go to the base class.
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private val LOGGER: ViaLogger =
            ViaLogger.getLogger(SpreadTheLoveActivity::class.java)

        @JvmStatic
        fun createIntent(context: Context, promoCode: String?, isFreeRidesEnabled: Boolean): Intent {
            val newIntent = Intent(context, SpreadTheLoveActivity::class.java)
            // The promo code extra is added only when non-empty. The free-rides flag is always
            // written and is read back by isFreeRidesEnabled.
            if (!TextUtils.isEmpty(promoCode)) {
                newIntent.putExtra("PromoCodeExtra", promoCode)
            }
            newIntent.putExtra("FreeRidesEnabledExtra", isFreeRidesEnabled)
            return newIntent
        }
    }

}
