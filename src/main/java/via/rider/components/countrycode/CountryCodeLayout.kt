/*
 * Inflates the country code layout into itself at construction and relabels the whole row for
 * TalkBack as a button whose click action reads the select-country-code prompt.
 */
package via.rider.components.countrycode

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import maacom.saptco.R
import via.rider.infra.utils.AccessibilityUtils

class CountryCodeLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        val inflater = LayoutInflater.from(context)
        // Because attachToRoot is true, the inflated views become direct children of this
        // LinearLayout.
        inflater.inflate(R.layout.country_code_layout, this, true)
        val talkBackText = resources.getString(R.string.talkback_tap_to_select_country_code)
        AccessibilityUtils.changeTalkBackActionClick(talkBackText, this)
        AccessibilityUtils.changeTalkBackViewClassNameToButton(this)
    }
}
