/*
 * Inflates the intro layout and hands each button press to a view model scoped to the activity,
 * which owns the allow, deny and adjust logic. The fragment gives that view model two callbacks:
 * one opens the settings screen, and the other forwards a consent map to the listener set here.
 * Because the view model belongs to the activity, it outlives the fragment's view, so
 * setOnResultListener may be called before or after the view exists.
 */
package via.rider.features.consent_manager.fragment

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import maacom.saptco.R

import via.rider.features.consent_manager.activity.ConsentManagerEditActivity
import via.rider.features.consent_manager.analytics.ConsentManagerEditScreenSource
import via.rider.features.consent_manager.viewmodel.ConsentManagerIntroViewModel

/**
 * The consent introduction: allow all, deny all, or adjust each kind on the consent settings screen (whose answer
 * comes back to the hosting activity under request code 28). Allow and deny hand the consent map to the result
 * listener.
 */
class ConsentManagerIntroFragment : Fragment() {

    private var resultListener: ((HashMap<String, String>) -> Unit)? = null

    /**
     * A getter, not a stored field. ViewModelProvider returns the same activity-scoped instance on
     * every access, but the fragment must be attached or requireActivity throws.
     */
    private val viewModel: ConsentManagerIntroViewModel
        get() = ViewModelProvider(requireActivity())[ConsentManagerIntroViewModel::class.java]

    fun setOnResultListener(listener: (HashMap<String, String>) -> Unit) {
        resultListener = listener
        // The view model calls through resultListener, so calling this setter again replaces the
        // target.
        viewModel.resultCallback = { resultListener?.invoke(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.consent_manager_intro_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val model = viewModel
        // The activity starts the settings screen, not the fragment, so the result arrives in the
        // activity's onActivityResult with request code 28.
        model.adjustSettingCallback = {
            val intent = Intent(requireActivity(), ConsentManagerEditActivity::class.java)
            intent.putExtra("intentSource", ConsentManagerEditScreenSource.menu)
            requireActivity().startActivityForResult(intent, 28)
        }
        val consentMessage = view.findViewById<TextView>(R.id.consentMessage)
        consentMessage.text = HtmlCompat.fromHtml(getString(R.string.consent_message_with_html_support), HtmlCompat.FROM_HTML_MODE_LEGACY)
        // Without LinkMovementMethod, the links in the HTML message would show but could not be
        // tapped.
        consentMessage.movementMethod = LinkMovementMethod.getInstance()
        view.findViewById<View>(R.id.btnConsentAllow).setOnClickListener { model.onAllowClicked() }
        view.findViewById<View>(R.id.btnConsentDeny).setOnClickListener { model.onDenyClicked() }
        view.findViewById<View>(R.id.btnConsentAdjust).setOnClickListener { model.onAdjustClicked() }
    }
}
