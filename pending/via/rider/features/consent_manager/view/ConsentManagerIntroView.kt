/*
 * Shows the consent intro screen by inflating its data-bound layout into this ConstraintLayout and
 * handing the layout a view model scoped to the activity. setupConsentMessage builds the message
 * text. Its trailing link opens the data tracking policy URL that the view model supplies. The
 * host registers its callbacks through this view, and the view stores them on the shared view
 * model, which calls them from its click handlers. The context must be a FragmentActivity for
 * construction to succeed.
 */
package via.rider.features.consent_manager.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import maacom.saptco.R
import via.rider.databinding.ConsentManagerIntroBinding
import via.rider.features.consent_manager.viewmodel.ConsentManagerIntroViewModel

class ConsentManagerIntroView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val binding: ConsentManagerIntroBinding =
        ConsentManagerIntroBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * The provider is keyed to the activity, so every user of this class on the same
     * FragmentActivity gets one instance; a context that is not a FragmentActivity makes this cast
     * throw.
     */
    val viewModel: ConsentManagerIntroViewModel = ViewModelProvider(context as FragmentActivity)[ConsentManagerIntroViewModel::class.java]

    init {
        // Kotlin runs the property initializers in declaration order before this block, so both
        // the binding and the view model exist here.
        binding.setViewModel(viewModel)
    }

    fun setupConsentMessage() {
        val link = context.getString(R.string.consent_message_link)
        val messageText = context.getString(R.string.consent_message_with_html_support)
        // The HTML message is turned into styled text, followed by a space and then the plain link
        // text, so the link always ends the string.
        val spannableBuilder = SpannableStringBuilder().apply {
            append(HtmlCompat.fromHtml(messageText, HtmlCompat.FROM_HTML_MODE_LEGACY))
            append(" ")
            append(link)
        }
        val spannableString = SpannableString.valueOf(spannableBuilder)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                // Nothing opens when the configuration has no policy link.
                viewModel.getDataTrackingPolicyUrl()?.let { url ->
                    (context as Activity).startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
            }

            // The default ClickableSpan styling is not used, so the link is drawn bold in the
            // primary color with no underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context as Activity, R.color.colorPrimary)
                ds.typeface = Typeface.DEFAULT_BOLD
            }
        }
        // indexOf returns the first match, and the span runs from that match to the end of the
        // text.
        val startIndex = spannableString.indexOf(link)
        spannableString.setSpan(clickableSpan, startIndex, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        binding.consentMessage.apply {
            text = spannableString
            // The TextView only routes taps to the ClickableSpan with this movement method, and
            // the transparent highlight hides the pressed background.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = Color.TRANSPARENT
        }
    }

    /**
     * This wraps the callback and stores it on the shared view model; a later call replaces the
     * earlier one.
     */
    fun setAdjustSettingCallback(callback: () -> Unit) {
        viewModel.adjustSettingCallback = {
            callback()
        }
    }

    /**
     * The view model calls this callback with the consent map built for allow or deny.
     */
    fun setResultCallback(callback: (HashMap<String, String>) -> Unit) {
        viewModel.resultCallback = {
            callback(it)
        }
    }
}
