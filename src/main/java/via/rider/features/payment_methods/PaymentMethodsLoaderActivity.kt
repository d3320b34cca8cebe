/*
 * Acts as a loading step in front of the payment screens: it reads a LoaderIntentAction from the
 * intent's action string, fetches the rider's payment methods, then opens the screen for that
 * action with them. onCreate sets intentAction before super.onCreate, because layoutResId,
 * accountEmail and isProfileAction all read it. The loader's callback goes to
 * handlePaymentMethods, which either shows an error dialog or starts the target screen for a
 * result. The result is then passed back to this activity's caller and the loader finishes. The
 * companion factories build the launching intents by setting the action to an enum name and adding
 * the extras each screen reads.
 */
package via.rider.features.payment_methods

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import java.util.ArrayList

import maacom.saptco.R
import via.rider.ViaRiderApplication
import via.rider.activities.AddPaymentMethodActivity
import via.rider.activities.EditCreditCardActivity
import via.rider.activities.EditPaymentMethodsActivity
import via.rider.activities.PaymentMethodActivity
import via.rider.activities.RideCreditActivity
import via.rider.activities.ViaPassActivity
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.features.payment_methods.usecase.PaymentMethodsLoader
import via.rider.frontend.entity.payment.PaymentMethodDetails
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.frontend.entity.person.PersonaType
import via.rider.frontend.response.GetAccountResponse
import via.rider.infra.exception.ExceptionHandlerWrapper
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ListUtils
import via.rider.model.AccountInfoParcel
import via.rider.model.payments.PaymentMethodAndTokenContainer
import via.rider.util.DialogUtils

/**
 * Activity which, upon start up, loads the rider's payment methods. Once they arrive, the matching
 * payment screen (e.g. RideCreditActivity, EditPaymentMethodsActivity) is launched with them.
 */
class PaymentMethodsLoaderActivity : PaymentMethodActivity() {
    /**
     * The constant names are the intent action strings, so onCreate's valueOf matches only these
     * exact names.
     */
    enum class LoaderIntentAction {
        Billing, Signup, RideCredit, EditCard, ViaPass
    }

    /**
     * Stays null when the launching intent has no action.
     */
    private var intentAction: LoaderIntentAction? = null

    private val logger = ViaLogger.getLogger(PaymentMethodsLoaderActivity::class.java)

    /**
     * Only the Signup path reads this.
     */
    private fun readAccountInfo(): AccountInfoParcel? {
        return intent.getParcelableExtra("via.rider.activities.CreditCardActivity.ACCOUNT_INFO")
    }

    private val accountEmail: String?
        //Sign up reads the email from the account info, all other actions from the user profile
        get() {

            // With no resolved action this throws; onCreate reads accountEmail for the loader
            // call, so an action-less launch fails there.
            val action = intentAction ?: throw Exception("Should not have null email")

            return when (action) {
                LoaderIntentAction.Signup -> readAccountInfo()?.email
                else -> userProfileExtra?.riderAccount?.riderProfile?.contact?.email
            }
        }

    /**
     * Only billingIntent and cardBillingIntent put this extra; for EditCard, RideCredit and
     * ViaPass it is null, and so is accountEmail.
     */
    private val userProfileExtra: GetAccountResponse?
        get() = if (intent.hasExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE")) intent.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE") as GetAccountResponse?
        else null

    /**
     * Only cardBillingIntent sets this extra.
     */
    private val cardToEdit: PaymentMethodDetails?
        get() = if (intent.hasExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT")) intent.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT") as PaymentMethodDetails?
        else null

    /**
     * Signup and a null action give false, and the result is passed to the loader as
     * isProfileAction.
     */
    private val isProfileAction: Boolean
        get() = when (intentAction) {
            LoaderIntentAction.Billing, LoaderIntentAction.RideCredit, LoaderIntentAction.EditCard, LoaderIntentAction.ViaPass -> true
            else -> false
        }

    /**
     * Checks only that the key is present, not its value; true only for intents from
     * cardBillingIntent.
     */
    private val hasCardToEdit: Boolean
        get() = intent.hasExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT")

    /**
     * An empty list ends the flow with a dialog whose dismissal finishes the activity. For
     * example, an empty list with e == null shows the add-payment-method error, and an empty list
     * with an exception shows that exception instead.
     */
    private fun handlePaymentMethods(paymentMethods: List<PaymentMethodAndTokenContainer?>, e: Throwable?) {
        if (ListUtils.isEmpty(paymentMethods)) {
            if (e == null) {
                DialogUtils.showMessageDialog(this,
                        getString(R.string.add_payment_method_error)
                ) { dialog: DialogInterface?, which: Int -> onAddErrorDismiss(dialog, which) }
            } else {
                showErrorDialog(e) { dialog: DialogInterface?, which: Int -> onErrorDismiss(dialog, which) }
            }
            return
        }
        // This local shadows the activity's intent, so this.intent.extras is used to pass the
        // original extras on to the target screen.
        var intent: Intent? = null
        when (intentAction) {
            // Nothing is launched here because the local intent stays null; the error dialog's
            // dismiss finishes the activity.
            null -> {
                ExceptionHandlerWrapper.getInstance().logException(Exception("Cannot initiate payment activity intent for null intentAction"))
                showErrorDialog(null) { dialog: DialogInterface?, which: Int -> onIntentErrorDismiss(dialog, which) }
            }
            LoaderIntentAction.Billing -> intent = EditPaymentMethodsActivity.createAddPaymentMethodIntent(this, paymentMethods, this.intent.extras)
            LoaderIntentAction.RideCredit -> intent = RideCreditActivity.createIntent(this, this.intent.extras, paymentMethods)
            LoaderIntentAction.EditCard -> intent = EditCreditCardActivity.createIntent(this, this.intent.extras, paymentMethods)
            // ViaPass gets only the payment methods, not the original extras.
            LoaderIntentAction.ViaPass -> intent = ViaPassActivity.createIntent(this, paymentMethods)
            LoaderIntentAction.Signup -> intent = AddPaymentMethodActivity.createIntent(this, this.intent.extras, paymentMethods)
        }
        if (intent != null) {
            // onActivityResult does not check this request code; it passes on any result.
            startActivityForResult(intent, 14)
            // Passing 0, 0 turns off the transition animation, so the move from the loader to the
            // target screen has no animation.
            overridePendingTransition(0, 0)
        }
    }

    /**
     * All three dismiss handlers finish the activity; the dialog and button arguments are ignored.
     */
    private fun onAddErrorDismiss(dialog: DialogInterface?, which: Int) {
        finish()
    }

    private fun onErrorDismiss(dialog: DialogInterface?, which: Int) {
        finish()
    }

    private fun onIntentErrorDismiss(dialog: DialogInterface?, which: Int) {
        finish()
    }

    private fun isCardTypeMatching(testedType: PaymentMethodType): Boolean {
        // This compares by reference; if there is no card to edit the left side is null, so the
        // result is false.
        return cardToEdit?.paymentMethod === testedType
    }

    /**
     * The layout follows the action, and Billing or a null action fall to the else branch.
     */
    override val layoutResId: Int get() {
        return when (intentAction) {
            LoaderIntentAction.RideCredit -> R.layout.ride_credit_activity
            LoaderIntentAction.EditCard -> R.layout.edit_credit_card_activity
            LoaderIntentAction.ViaPass -> R.layout.viapass_activity
            LoaderIntentAction.Signup -> R.layout.activity_add_payment_method
            else -> R.layout.edit_credit_card_info_activity
        }
    }

    /**
     * Passes the child screen's result code and data on to whoever launched this loader, then
     * finishes, so the loader does not stay in the back stack.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(resultCode, data)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // valueOf throws IllegalArgumentException for an action string that matches no enum name.
        intentAction = if (intent.action == null) null else LoaderIntentAction.valueOf(intent.action!!)
        logger.debug("Showing PaymentMethodsLoaderActivity for $intentAction")
        super.onCreate(savedInstanceState)
        when (intentAction) {
            // Each layout has its own progress container id; Signup's layout uses
            // rlProgressLayout.
            LoaderIntentAction.Billing, LoaderIntentAction.RideCredit, LoaderIntentAction.EditCard, LoaderIntentAction.ViaPass -> findViewById<RelativeLayout>(R.id.progress_layout).visibility = View.VISIBLE
            LoaderIntentAction.Signup -> findViewById<RelativeLayout>(R.id.rlProgressLayout).visibility = View.VISIBLE
            null -> {}
        }
        // RideCredit and Signup fall to the else title.
        setTitle(when (intentAction) {
            null, LoaderIntentAction.Billing -> R.string.edit_cc_edit_title
            LoaderIntentAction.EditCard -> R.string.payment_methods_title
            LoaderIntentAction.ViaPass -> R.string.default_viapass_name
            else -> R.string.add_billing //Covers sign up and ride credit actions
        })
        //Load the payment methods; the result is delivered to handlePaymentMethods
        PaymentMethodsLoader().loadPaymentMethods(this, paymentController, accountEmail, isProfileAction,
                filterForEdit = hasCardToEdit, showInEditCallback = { testedType: PaymentMethodType? -> testedType != null && isCardTypeMatching(testedType) }) { paymentMethods, e -> handlePaymentMethods(paymentMethods.orEmpty(), e) }
    }

    override val homeIndicatorIcon: Int get() {
        return R.drawable.ic_back_arrow
    }

    override val toolbarId: Int get() {
        return R.id.toolbar
    }

    companion object {
        /**
         * The default userProfile is read from the application's response manager each time the
         * defaults apply. Extras for customerId, profile, screen and persona are put even when
         * null.
         */
        @JvmStatic
        @JvmOverloads
        fun billingIntent(context: Context, accessFrom: AccessFromScreenEnum? = AccessFromScreenEnum.Billing, customerId: Long? = null, userProfile: GetAccountResponse? = ViaRiderApplication.getInstance().getResponseManager2().getAccountResponse(), binWhiteList: List<String>? = null, persona: PersonaType? = null): Intent {
            val intent = Intent(context, PaymentMethodsLoaderActivity::class.java)
            intent.action = LoaderIntentAction.Billing.name
            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID", customerId)
            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE", userProfile)
            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN", accessFrom)
            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PERSONA_TYPE", persona)
            // The BIN list is added only when it has entries, so the receiving screen sees no
            // extra rather than an empty list.
            if (!binWhiteList.isNullOrEmpty()) {
                intent.putStringArrayListExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CC_BINS", ArrayList(binWhiteList))
            }
            return intent
        }

        /**
         * Creates a billing intent for the given payment method to edit
         * @param context      the context of the calling activity
         * @param details      the payment method to edit
         * @param accessFrom   the access from screen to be passed in
         * @param profile      account profile
         * @param binWhiteList bin whitelist if applicable
         *
         * @return the intent
         */
        @JvmStatic
        fun cardBillingIntent(context: Context, details: PaymentMethodDetails, accessFrom: AccessFromScreenEnum?, profile: GetAccountResponse?, binWhiteList: List<String>?): Intent {
            // Unlike billingIntent, this puts no profile id or persona. The card extra makes
            // hasCardToEdit true, so the loader is called with filterForEdit set.
            val intent = Intent(context, PaymentMethodsLoaderActivity::class.java)
            intent.action = LoaderIntentAction.Billing.name
            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE", profile)
            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN", accessFrom)
            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT", details)
            // This is the same check as isNullOrEmpty in billingIntent.
            if (!(binWhiteList == null || binWhiteList.isEmpty())) {
                intent.putStringArrayListExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CC_BINS", ArrayList(binWhiteList))
            }
            return intent
        }

        /**
         * No extras are added, so userProfileExtra and accountEmail are null for this action.
         */
        @JvmStatic
        fun editCardIntent(context: Context): Intent {
            val intent = Intent(context, PaymentMethodsLoaderActivity::class.java)
            intent.action = LoaderIntentAction.EditCard.name
            return intent
        }

        @JvmStatic
        @JvmOverloads
        fun rideCreditIntent(context: Context, openFromAnnouncement: Boolean? = null): Intent {
            val intent = Intent(context, PaymentMethodsLoaderActivity::class.java)
            intent.action = LoaderIntentAction.RideCredit.name
            // The extra is left out when openFromAnnouncement is null, which lets the receiver
            // tell "not given" apart from false.
            if (openFromAnnouncement != null) {
                intent.putExtra("via.rider.activities.RideCreditActivity.EXTRA_OPEN_FROM_ANNOUNCEMENT", openFromAnnouncement)
            }
            return intent
        }

        @JvmStatic
        fun signupIntent(context: Context, extras: Bundle): Intent {
            val intent = Intent(context, PaymentMethodsLoaderActivity::class.java)
            intent.action = LoaderIntentAction.Signup.name
            // All caller extras are copied, including the account info that readAccountInfo reads
            // the signup email from.
            intent.putExtras(extras)
            return intent
        }

        @JvmStatic
        fun viaPassIntent(context: Context): Intent {
            // Like editCardIntent, this adds no extras, so accountEmail is null for ViaPass.
            val intent = Intent(context, PaymentMethodsLoaderActivity::class.java)
            intent.action = LoaderIntentAction.ViaPass.name
            return intent
        }
    }
}
