/*
 * Inflates one option row into this RelativeLayout. bindTextAndAction sets the row's label and
 * runs the given action on each press of its button. The binding is public so callers can reach
 * its views directly.
 */
package via.rider.features.consent_manager.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import via.rider.databinding.ConsentOptionBinding

class ConsentOptionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    val binding: ConsentOptionBinding =
        ConsentOptionBinding.inflate(LayoutInflater.from(context), this, true)

    fun bindTextAndAction(text: String, onPress: () -> Unit) {
        binding.optionText.text = text
        binding.optionButton.setOnClickListener {
            onPress()
        }
    }
}
