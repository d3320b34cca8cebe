/*
 * Vertical panel with one button that opens the app's system settings and then notifies
 * qrChangeSettingsListener, if one is set.
 */
package via.rider.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import maacom.saptco.R

import via.rider.util.PermissionHelper

class QrChangeSettingsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): LinearLayout(context, attrs, defStyleAttr) {

    var qrChangeSettingsListener: ChangeSettingsListener? = null

    interface ChangeSettingsListener {
        fun onChangeSettingsClicked()
    }

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_qr_scan_change_settings, this, true)
        findViewById<CustomButton>(R.id.changeSettingsButton).setOnClickListener {
            // Settings open before the listener is called, and they still open when no listener is
            // set.
            PermissionHelper.openAppSettings(context)
            qrChangeSettingsListener?.onChangeSettingsClicked()
        }
    }
}
