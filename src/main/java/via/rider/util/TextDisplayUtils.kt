/*
 * Helpers for strings and text views: trimming, talkback wording for ranges, cents-to-amount
 * formatting, string lookup by resource name, masking URL query values, and setting or hiding a
 * TextView. All three set-or-hide entry points delegate to setTextOrHide, so visibility rules live
 * in one place.
 */
package via.rider.util

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import java.text.DecimalFormat
import kotlin.jvm.JvmStatic
import maacom.saptco.R

object TextDisplayUtils : PhoneMaskUtils() {
    /**
     * Always two decimals, e.g. 250 cents gives "2.50".
     */
    private val decimalFormat = DecimalFormat("0.00")

    @JvmStatic
    fun trimText(string: String): String {
        return string.trim()
    }

    @JvmStatic
    fun formatTalkbackRange(message: String, context: Context): String? {
        // Empty input returns null; otherwise every "-" becomes the talkback "until" word, e.g.
        // "9-10" reads as 9, until, 10.
        return if (!TextUtils.isEmpty(message)) message.replace(
            "-",
            (context.getString(R.string.talkback_until))
        ) else null
    }

    @JvmStatic
    fun formatCents(cents: Int): String {
        // Zero and negative amounts both give "0"; 300 gives "3" with no decimals, and 250 gives
        // "2.50".
        if (cents > 0) {
            return if (cents % 100 == 0)
                (cents / 100).toString()
            else
                decimalFormat.format(cents / 100.0).toString()
        }
        return "0"
    }

    //Returns the string resource with the given name if it exists, else returns null
    @JvmStatic
    fun getStringResourceByName(context: Context, name: String) : String? {
        val packageName = context.packageName
        // getIdentifier returns 0 when no string resource has this name, which maps to null.
        val resId = context.resources.getIdentifier(name, "string", packageName)
        return if(resId == 0) null else context.getString(resId)
    }

    //Hide query values that should not be shown
    @JvmStatic
    fun hideQueryParameters(url: String, valuesToHide: List<String>): String {
        // A blank URL or an empty hide list returns an empty string, not the URL.
        if (url.isBlank() || valuesToHide.isEmpty()) return ""

        val uri = Uri.parse(url)
        val queryParams = uri.queryParameterNames
        // The query is rebuilt from the parameter names; e.g. "a?x=1&token=s" with ["token"] gives
        // "a?x=1&token=HIDDEN". A repeated name is kept once, with its first value.
        val builder: Uri.Builder = uri.buildUpon().clearQuery()

        queryParams.forEach { queryParam ->
            val value = if (valuesToHide.contains(queryParam)) "HIDDEN" else uri.getQueryParameter(queryParam)
            builder.appendQueryParameter(queryParam, value)
        }

        return builder.build().toString()
    }

    @JvmStatic
    fun setText(textView: TextView, value: String?) {
        textView.text = value
    }

    @JvmStatic
    fun setTextOrHide(value: String?, textView: TextView) {
        textView.run {
            // Null or empty hides the view with GONE, leaving its old text in place; a value shows
            // it and sets the text.
            if (value.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = value
            }
        }
    }

    fun TextView.bindTextOrHide(value: String?) {
        setTextOrHide(value, this)
    }

    /** The form callers use outside this object: [textView] shows [value], or hides when it is empty. */
    @JvmName("bindTextOrHideTo")
    fun bindTextOrHide(textView: TextView, value: String?) {
        setTextOrHide(value, textView)
    }
}
