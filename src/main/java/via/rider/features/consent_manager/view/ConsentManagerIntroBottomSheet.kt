/*
 * Builds its message and button in code instead of inflating a layout. It starts hidden and is
 * toggled by show and hide. Tapping the button hides the sheet first and then opens the intro
 * screen.
 */
package via.rider.features.consent_manager.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import maacom.saptco.R
import via.rider.features.consent_manager.activity.ConsentManagerIntroActivity

/**
 * The sheet at the bottom of the map that asks the rider to review the data tracking choices still
 * undecided. Hidden until [show]; its button opens the consent intro screen and hides the sheet.
 */
class ConsentManagerIntroBottomSheet @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        visibility = GONE
        // A clickable sheet takes touches itself, so they do not reach the map beneath it.
        isClickable = true
        addView(TextView(context).apply { setText(R.string.consent_intro_sheet_message) })
        addView(Button(context).apply {
            setText(R.string.consent_intro_sheet_review)
            setOnClickListener { openIntro() }
        })
    }

    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }

    private fun openIntro() {
        hide()
        val intent = Intent(context, ConsentManagerIntroActivity::class.java)
        // When the context is an activity, the intro is started for a result with request code
        // 4021, so that activity hears the outcome. Any other context must start it as a new task.
        val activity = context as? Activity
        if (activity != null) {
            activity.startActivityForResult(intent, REQUEST_CODE_CONSENT_INTRO)
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    companion object {
        const val REQUEST_CODE_CONSENT_INTRO = 4021
    }
}
