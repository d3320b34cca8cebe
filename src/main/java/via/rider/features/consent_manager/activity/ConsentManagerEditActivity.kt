/*
 * Builds one DataTrackingView per consent item that the view model gives, and remembers each
 * item's starting switch state. On save it compares each view with that starting state to count
 * the changes and collect the keys newly turned off. It sends these to analytics, then returns the
 * full consent map as the activity result and finishes. The source is set on the view model in
 * onCreate, before the impression and any click is tracked.
 */
package via.rider.features.consent_manager.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import maacom.saptco.R

import via.rider.activities.ToolbarActivity
import via.rider.components.data_tracking.DataTrackingView
import via.rider.features.consent_manager.analytics.ConsentManagerEditScreenSource
import via.rider.features.consent_manager.viewmodel.ConsentManagerEditViewModel
import via.rider.frontend.entity.rider.RiderConsentStatus

/**
 * Lists the consent kinds the rider configuration names, each with its switch; saving returns the rider's choice as
 * a map of consent key to status name under "result_consent_data".
 */
class ConsentManagerEditActivity : ToolbarActivity() {

    private lateinit var consentViewModel: ConsentManagerEditViewModel
    private val itemViews = mutableListOf<DataTrackingView>()
    /**
     * Keyed by consent key, so if two items share a key only the last one's starting state is
     * kept.
     */
    private val initialStates = mutableMapOf<String, Boolean>()

    override fun getLayoutResId(): Int = R.layout.activity_consent_types

    override fun getHomeIndicatorIcon(): Int = R.drawable.ic_back_arrow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        consentViewModel = ViewModelProvider(this).get(ConsentManagerEditViewModel::class.java)
        // A missing or wrong-typed extra falls back to the enum's first value instead of failing.
        consentViewModel.source = (intent.getSerializableExtra("intentSource") as? ConsentManagerEditScreenSource)
            ?: ConsentManagerEditScreenSource.values().first()

        val container = findViewById<LinearLayout>(R.id.data_tracking_container)
        consentViewModel.getConsentItems().forEach { item ->
            val itemView = DataTrackingView(this)
            itemView.setModel(item)
            initialStates[item.key] = item.isChecked
            itemViews.add(itemView)
            container.addView(itemView)
        }

        val policyLink = findViewById<TextView>(R.id.privacy_policy_link)
        val policyUrl = consentViewModel.getDataTrackingPolicyUrl()
        // A null or empty policy URL hides the link entirely.
        policyLink.visibility = if (policyUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
        policyLink.text = policyUrl

        findViewById<View>(R.id.save_data_tracking_settings).setOnClickListener { save() }
        consentViewModel.trackImpression()
    }

    private fun save() {
        val consent = HashMap<String, String>()
        val turnedOff = mutableListOf<String>()
        var changes = 0
        itemViews.forEach { view ->
            consent[view.key] = if (view.isChecked) RiderConsentStatus.GRANTED.name else RiderConsentStatus.REJECTED.name
            if (initialStates[view.key] != view.isChecked) {
                changes++
                if (!view.isChecked) turnedOff.add(view.key)
            }
        }
        consentViewModel.trackSaveClick(turnedOff, changes)
        setResult(RESULT_OK, Intent().putExtra("result_consent_data", consent))
        finish()
    }

    override fun onBackPressed() {
        consentViewModel.trackBackClick()
        super.onBackPressed()
    }
}
