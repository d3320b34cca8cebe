/*
 * An Activity that adds an existing ticket by scanning its QR code with the camera, or by handing
 * the rider to a web ticket flow. onCreate logs the impression, builds the result observer,
 * attaches it to TicketsViewModel, binds the views and starts in the permission-denied layout.
 * Each onResume re-evaluates camera permission and switches between the scanner and the
 * change-settings view. A scanned code goes to loadAddExistingTicket, and the observer turns the
 * LOADING, ERROR and SUCCESS states into progress, error and announcement dialogs and scanner
 * resets. startWebTickets fetches a verification URL and launches WebTicketsActivity with request
 * code 27; a RESULT_OK reply closes this screen as well.
 */
package via.rider.activities.tickets

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import maacom.saptco.R
import via.rider.activities.BaseViaRiderActivity
import via.rider.activities.ToolbarActivity
import via.rider.analytics.EventTracker
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.logs.tickets.TicketAddResultEvent
import via.rider.analytics.logs.tickets.TicketAddScreenActionClick
import via.rider.analytics.logs.tickets.TicketAddScreenImpression
import via.rider.components.BarcodeAnalyzer
import via.rider.components.CustomButton
import via.rider.components.CustomTextView
import via.rider.components.QrBasicScanView
import via.rider.components.QrChangeSettingsView
import via.rider.frontend.entity.rider.tickets.ScanTicketDetails
import via.rider.frontend.request.WebVerificationDetailsRequest
import via.rider.frontend.response.WebVerificationResponse
import via.rider.frontend.response.tickets.AddExistingTicketResponse
import via.rider.infra.entity.announcement.AnnouncementButton
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.LocaleUtils
import via.rider.model.viewModel.tickets.TicketsViewModel
import via.rider.util.DialogUtils
import via.rider.util.PermissionHelper
import via.statemachine.utils.ActionCallback

class AddTicketActivity : ToolbarActivity() {
    private var ticketViewModel: TicketsViewModel? = null
    /**
     * Kept as a field because it is created before the ViewModel exists and attached to it later
     * in initViewModel.
     */
    private var resourceObserver: Observer<Resource<AddExistingTicketResponse?>>? = null

    private var progressLayout: View? = null

    /**
     * Receives the forwarded onRequestPermissionsResult calls, which is how the callback passed to
     * requestPermissions gets its answer.
     */
    private val permissionManager = PermissionHelper()

    private var qrScanView: QrBasicScanView? = null
    private var qrChangeSettingsView: QrChangeSettingsView? = null

    override fun getLayoutResId(): Int {
        return R.layout.scan_ticket_activity
    }

    override fun getToolbarId(): Int {
        return R.id.toolbar
    }

    override fun getHomeIndicatorIcon(): Int {
        return R.drawable.ic_back_arrow
    }

    override fun getTitleKey(): String {
        return "via.rider.repository.SCAN_TICKET_TOOLBAR_TITLE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LOGGER.debug("onCreate()")

        // The order matters. setupResourceObserver must run before initViewModel, which attaches
        // the observer only if it is non-null, otherwise scan results would never reach the UI.
        // initViews must run before showPermissionDeniedView, whose safe calls would do nothing on
        // unbound views.
        trackScreenImpression()
        setupResourceObserver()
        initViewModel()
        initViews()

        // The scanner stays hidden until onResume decides on permission.
        showPermissionDeniedView()
    }

    override fun onResume() {
        // DO NOT call super.onResume() first, call it last in the function
        checkCameraPermission()
        super.onResume()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    private fun checkCameraPermission() {
        // A permanent denial goes straight to the settings view. Any other state goes through the
        // rationale check and the permission request.
        val allPermissionDeniedPermanently = this.permissionManager.isPermanentlyDenied(Manifest.permission.CAMERA)

        if (allPermissionDeniedPermanently) {
            LOGGER.debug("updateScanViews allPermissionDeniedPermanently")
            showPermissionDeniedView()
        } else {
            LOGGER.debug("updateScanViews requestPermissionsAndValidateResult")
            requestPermissionsAndValidateResult()
        }
    }

    private fun initViewModel() {
        ticketViewModel = ViewModelProvider(this)[TicketsViewModel::class.java]
        // Observing with the activity as lifecycle owner delivers updates only while it is started
        // and drops the observer when it is destroyed.
        resourceObserver?.let { ticketViewModel!!.addExistingTicketLiveData.observe(this, it) }
    }

    private fun setupResourceObserver() {
        resourceObserver = Observer { addExistingTicketResource: Resource<AddExistingTicketResponse?>? ->
            when (addExistingTicketResource!!.status) {
                Status.LOADING -> setProgressVisible(true)
                // Hides the progress layout, shows the API error with a button that resets the
                // scanner so scanning can resume, and logs a failed scan.
                Status.ERROR -> {
                    setProgressVisible(false)
                    showErrorDialog(
                        addExistingTicketResource.error,
                        this.createDismissListener()
                    )
                    trackScanFailure()
                }
                // A SUCCESS with null data changes nothing on screen.
                Status.SUCCESS -> if (addExistingTicketResource.data != null) {
                    val addExistingTicketResponse = addExistingTicketResource.data
                    trackScanResult(addExistingTicketResponse!!)
                    // An announcement is shown only when it has both a non-empty title and a
                    // non-empty body. Without one, progress is hidden and the scanner restarts at
                    // once.
                    if (addExistingTicketResponse.announcement != null && !addExistingTicketResponse.announcement.body
                            .isNullOrEmpty() && !addExistingTicketResponse.announcement.title.isNullOrEmpty()
                    ) {
                        // For a "validated" ticket the dialog button opens the rider's tickets
                        // through the web flow, which manages progress itself. Any other status
                        // gets a button that only resets the scanner, and progress is hidden here.
                        if (addExistingTicketResponse.validationStatus == "validated") {
                            showAnnouncement(
                                addExistingTicketResponse,
                                this.createDetailsListener(addExistingTicketResponse)
                            )
                        } else {
                            showAnnouncement(
                                addExistingTicketResponse,
                                this.createDismissListener()
                            )
                            setProgressVisible(false)
                        }
                    } else {
                        setProgressVisible(false)
                        qrScanView?.resetScanner()
                    }
                }
                else -> {}
            }
        }
    }

    private fun initViews() {
        val tvEnterManually = this.findViewById<CustomTextView>(R.id.tvEnterManually)
        // Manual entry logs the click, opens the web ADD_TICKET stage and turns the torch off so
        // it does not stay lit behind the web screen.
        tvEnterManually.setOnClickListener {
            this.trackActionClick("enter_details_manually")
            this.startWebTickets(WebTicketsStage.ADD_TICKET)
            qrScanView?.setTorchEnabled(false)
        }
        progressLayout = this.findViewById(R.id.progress_layout)
        val scanTicketDetailActivityButton = this.findViewById<CustomButton>(R.id.toolbar_button)
        // The toolbar button is kept out of accessibility focus on this screen.
        scanTicketDetailActivityButton.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        bindQrViews()
    }

    private fun bindQrViews() {
        qrScanView = this.findViewById(R.id.qrScanView)
        qrScanView?.qrScanResultListener = this.qrScanListener

        qrChangeSettingsView = this.findViewById(R.id.qrChangeSettingsView)
        qrChangeSettingsView?.qrChangeSettingsListener = createChangeSettingsListener()
    }

    private fun createChangeSettingsListener(): QrChangeSettingsView.ChangeSettingsListener {
        return object : QrChangeSettingsView.ChangeSettingsListener {
            override fun onChangeSettingsClicked() {
                trackActionClick("change_permissions")
            }
        }
    }

    private fun createDetailsListener(addExistingTicketResponse: AddExistingTicketResponse): DialogInterface.OnClickListener {
        // The dialog and which arguments are ignored; any click on the button opens the tickets.
        return DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
            this.openRiderTickets(
                addExistingTicketResponse
            )
        }
    }

    private fun createDismissListener(): DialogInterface.OnClickListener {
        return DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int -> qrScanView?.resetScanner() }
    }

    private fun openRiderTickets(addExistingTicketResponse: AddExistingTicketResponse) {
        // Counts as activated only when ticketsDetails is present and its activated flag is true.
        val activated = addExistingTicketResponse.ticketsDetails?.activated == true
        LOGGER.debug("Status.SUCCESS activated: $activated")
        // The RIDER_TICKETS stage makes startWebTickets finish this activity right after launching
        // the web screen.
        this.startWebTickets(WebTicketsStage.RIDER_TICKETS, activated, true)
    }

    /**
     * Each read of this property builds a new listener object; bindQrViews reads it once.
     */
    private val qrScanListener: BarcodeAnalyzer.BarcodeListener
        get() {
            return object : BarcodeAnalyzer.BarcodeListener {
                override fun onBarcodeScanned(qrCode: String) {
                    // Empty codes are ignored. The frame is marked as detected before the request
                    // starts, and any exception thrown while building or starting the request is
                    // discarded.
                    if (!qrCode.isNullOrEmpty()) {
                        qrScanView?.setDetectedFrame(true)
                        try {
                            ticketViewModel?.loadAddExistingTicket(
                                this@AddTicketActivity.getCredentialsOrExit(),
                                this@AddTicketActivity.cityId2,
                                this@AddTicketActivity.clientInfo,
                                this@AddTicketActivity.createQrTicketList(qrCode)
                            )
                        } catch (ignore: Exception) {
                        }
                    }
                }
            }
        }

    private fun createQrTicketList(qrCode: String): MutableList<ScanTicketDetails> {
        // A one-item list tagging the raw scanned text with the "qr_scan" source.
        return mutableListOf(ScanTicketDetails("qr_scan", qrCode))
    }

    private fun showPermissionDeniedView() {
        // Disables the camera as well as hiding the scanner, so the preview does not keep running
        // behind the settings view.
        qrChangeSettingsView?.visibility = View.VISIBLE
        qrScanView?.setCameraEnabled(false)
        qrScanView?.visibility = View.GONE
    }

    private fun requestPermissionsAndValidateResult() {
        val shouldShowRequestPermissionsRationale =
            PermissionHelper.shouldShowRationale(
                this,
                Manifest.permission.CAMERA
            )

        // When a rationale is due, the denied view is shown without prompting. Otherwise
        // permissionManager prompts with request code 8. A grant shows the scanner, a permanent
        // denial shows the settings view, and any other refusal leaves the current view unchanged.
        if (shouldShowRequestPermissionsRationale) {
            showPermissionDeniedView()
        } else {
            permissionManager.requestPermissions(
                this,
                8,
                object : ActionCallback<Boolean?> {
                    override fun call(result: Boolean?) {
                        LOGGER.debug("updateScanViews  result: $result")
                        // A null result would throw, because of the non-null assertion.
                        if (result!!) {
                            showScanView()
                        } else {
                            val allPermissionDeniedPermanently =
                                permissionManager.isPermanentlyDenied(Manifest.permission.CAMERA)

                            if (allPermissionDeniedPermanently) {
                                LOGGER.debug("updateScanViews  allPermissionDeniedPermanently2 ")
                                showPermissionDeniedView()
                            }
                        }
                    }
                },
                *PermissionHelper.CAMERA_PERMISSIONS
            )
        }
    }

    private fun setProgressVisible(visible: Boolean) {
        progressLayout?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun showScanView() {
        // Resetting before enabling the camera starts the scanner with no leftover detection
        // state.
        qrScanView?.resetScanner()
        qrScanView?.setCameraEnabled(true)
        qrScanView?.visibility = View.VISIBLE
        qrChangeSettingsView?.visibility = View.GONE
    }

    /**
     * Shows progress, then asks the server for a web verification URL for the given stage with the
     * client info, city and current locale. On error it hides progress, shows the error and
     * restarts the scanner. On a non-null response with a URL it launches WebTicketsActivity with
     * request code 27, passing activated and fromRiderTickets through. An empty URL instead shows
     * the generic server error. Both non-null cases then hide progress.
     */
    fun startWebTickets(
        stage: WebTicketsStage, activated: Boolean = false,
        fromRiderTickets: Boolean = false
    ) {
        setProgressVisible(true)

        WebVerificationDetailsRequest(
            this.clientInfo,
            this.cityId2,
            stage.stage,
            LocaleUtils.getLocale(this),
            null,
            { error: APIError ->
                setProgressVisible(false)
                LOGGER.error("on startWebTicketsActivity WebVerificationDetailsRequest.onError$error")
                showErrorDialog(error, null)
                setProgressVisible(false)
                qrScanView?.resetScanner()
            },
            { response: WebVerificationResponse? ->
                if (response != null) {
                    if (!response.url.isNullOrEmpty()) {
                        this.startActivityForResultWithAnimation(
                            WebTicketsActivity.createIntent(
                                this,
                                response,
                                this.accessFromScreen,
                                null,
                                null,
                                activated,
                                fromRiderTickets
                            ), 27
                        )
                        // Only the RIDER_TICKETS stage closes this screen immediately. ADD_TICKET
                        // keeps it alive so onActivityResult can react.
                        if (stage == WebTicketsStage.RIDER_TICKETS) {
                            this.finish()
                        }
                    } else {
                        DialogUtils.showErrorMessage(
                            this@AddTicketActivity,
                            getString(R.string.error_server)
                        )
                    }
                    setProgressVisible(false)
                }
            }).send()
    }

    /**
     * Returns SideMenu when the source extra contains SideMenu's value as a substring, and
     * ScanTicket otherwise, including when the extra is absent.
     */
    private val accessFromScreen: AccessFromScreenEnum
        get() {
            val source = intent.getStringExtra(SOURCE_EXTRA)
            return if (source?.contains(AccessFromScreenEnum.SideMenu.value) == true)
                AccessFromScreenEnum.SideMenu
            else
                AccessFromScreenEnum.ScanTicket
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 27 is the request code used in startWebTickets, so a successful web ticket flow also
        // closes this screen.
        if (requestCode == 27 && resultCode == RESULT_OK) {
            this.finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    // Analytics...
    private fun getActivatedText(addExistingTicketResponse: AddExistingTicketResponse): String {
        // Analytics expects the text "Yes" or "No" rather than a boolean.
        return if (addExistingTicketResponse.ticketsDetails?.activated == true) "Yes" else "No"
    }

    private fun getTicketId(addExistingTicketResponse: AddExistingTicketResponse): String? {
        // Missing ticket details are logged as the literal text "null", while a present ticket may
        // still pass a null id.
        return if (addExistingTicketResponse.ticketsDetails == null) "null" else addExistingTicketResponse.ticketsDetails.id
    }

    private fun trackScreenImpression() {
        // Records whether camera permission was already held when the screen opened.
        EventTracker.getInstance(this).trackAnalyticsLog(
            TicketAddScreenImpression(intent.getStringExtra(SOURCE_EXTRA),
                if (PermissionHelper.hasPermissions(
                        this,
                        *PermissionHelper.CAMERA_PERMISSIONS
                    )
                ) "Yes" else "No")
        )
    }

    private fun trackScanResult(response: AddExistingTicketResponse) {
        val activatedText = this.getActivatedText(response)
        val ticketId = this.getTicketId(response)
        EventTracker.getInstance(this).trackAnalyticsLog(
            TicketAddResultEvent(
                intent.getStringExtra(SOURCE_EXTRA),
                "scan",
                response.validationStatus,
                activatedText,
                ticketId
            )
        )
    }

    private fun trackScanFailure() {
        // A failed scan has no response, so fixed placeholder values stand in for status,
        // activation and ticket id.
        EventTracker.getInstance(this).trackAnalyticsLog(
            TicketAddResultEvent(
                intent.getStringExtra(SOURCE_EXTRA),
                "scan",
                "null",
                "No",
                "null"
            )
        )
    }

    private fun trackActionClick(button: String?) {
        EventTracker.getInstance(this).trackAnalyticsLog(
            TicketAddScreenActionClick(
                intent.getStringExtra(SOURCE_EXTRA),
                button
            )
        )
    }

    private fun showAnnouncement(
        addExistingTicketResponse: AddExistingTicketResponse,
        listener: DialogInterface.OnClickListener
    ) {
        // The announcement needs a non-null, non-empty buttons list whose first element is an
        // AnnouncementButton; that button's label is used for the dialog button.
        val announcement = addExistingTicketResponse.announcement
        if (announcement != null) {
            DialogUtils.showMessageDialog(
                this, announcement.title, announcement.body,
                (announcement.buttons!![0] as AnnouncementButton).label, listener
            )
        }
    }

    companion object {
        @JvmStatic
        fun createIntent(activity: BaseViaRiderActivity, source: String?): Intent {
            val addTicketSourceExtra = Intent(activity, AddTicketActivity::class.java)
            addTicketSourceExtra.putExtra(SOURCE_EXTRA, source)
            return addTicketSourceExtra
        }

        private val LOGGER: ViaLogger = ViaLogger.getLogger(AddTicketActivity::class.java)

        private const val SOURCE_EXTRA: String = "AddTicketSourceExtra"
    }
}
