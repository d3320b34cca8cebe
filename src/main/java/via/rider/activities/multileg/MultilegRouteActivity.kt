/*
 * Hosts a single MultiLegDetailsView that shows a multi-leg route proposal and turns the view's
 * callbacks into this screen's result. Callers build the launch intent with createLaunchIntent.
 * onCreate gives the view this activity, a result listener and the intent's extras, then starts
 * the proposal fetch. The view's heartbeat runs between onResume and onStop, so it restarts each
 * time the screen returns to the foreground.
 */
package via.rider.activities.multileg

import android.content.Context
import android.content.Intent
import android.os.Bundle
import maacom.saptco.R
import via.rider.ViewIds
import via.rider.activities.BaseViaRiderActivity
import via.rider.frontend.entity.directions.MultiLeg
import via.rider.frontend.entity.intermodal.InterModalData
import via.rider.infra.logging.ViaLogger

class MultilegRouteActivity: BaseViaRiderActivity() {

    companion object {

        /**
         * Packs the proposal, timer and tracking values under fixed extra keys. These keys are the
         * contract with whatever reads the launched intent, so renaming one here breaks that
         * reader.
         */
        @JvmStatic
        fun createLaunchIntent(
            context: Context,
            proposalUuid: String?,
            interModalData: InterModalData?,
            proposalType: String?,
            proposalId: Long?,
            proposalTimerDurationSeconds: Double?,
            proposalTimerRemainSeconds: Long?,
            delay: Int?,
            requestId: String?,
            originScreen: String?
        ): Intent{
            val intent = Intent(context, MultilegRouteActivity::class.java)
            intent.putExtra("inter_modal_data", interModalData)
            intent.putExtra("proposal_uuid", proposalUuid)
            intent.putExtra("proposal_id", proposalId)
            intent.putExtra("proposal_type", proposalType)
            intent.putExtra("PROPOSAL_TIMER_DURATION", proposalTimerDurationSeconds)
            intent.putExtra("PROPOSAL_TIMER_REMAINS_SECONDS", proposalTimerRemainSeconds)
            intent.putExtra("HEART_BEAT_DELAY", delay)
            intent.putExtra("request_id", requestId)
            intent.putExtra("source", originScreen)
            return intent
        }

        private val logger: ViaLogger =
            ViaLogger.getLogger(MultilegRouteActivity::class.java)
    }

    /**
     * Returns RESULT_OK with one boolean extra set to true under the given key, so the calling
     * screen tells actions apart by which key is present.
     */
    private fun setResultAndFinish(extraKey: String) {
        val resultIntent = Intent()
        resultIntent.putExtra(extraKey, true)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multileg_route)
        findViewById<MultiLegDetailsView>(ViewIds.multiLegDetailsView).setActivity(this, true)

        // The listener is attached before loadFromIntent and the fetch, so any callback raised
        // while loading already reaches it.
        findViewById<MultiLegDetailsView>(ViewIds.multiLegDetailsView).setResultListener(object :
            MultiLegDetailsView.ResultListener {
            // A plain close also reports RESULT_OK, but with no extras, unlike onAction.
            override fun close() {
                setResult(RESULT_OK)
                finish()
            }

            override fun back() {
                onBackPressed()
            }

            override fun onAction(key: String) {
                setResultAndFinish(key)
            }

            // Leg updates are ignored on this screen.
            override fun onLegs(legs: List<MultiLeg>?) {
            }
        })
        findViewById<MultiLegDetailsView>(ViewIds.multiLegDetailsView).loadFromIntent(intent)
        findViewById<MultiLegDetailsView>(ViewIds.multiLegDetailsView).fetchProposalWithFlags(isFromRideFlow = true, forceRefresh = false)
    }

    override fun onResume() {
        super.onResume()
        findViewById<MultiLegDetailsView>(ViewIds.multiLegDetailsView).resumeHeartBeat()
    }

    override fun onStop() {
        super.onStop()
        findViewById<MultiLegDetailsView>(ViewIds.multiLegDetailsView).stopHeartBeat()

    }
}
