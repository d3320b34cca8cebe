/*
 * Image button whose icon and spoken description follow a zoom type, switching between a
 * walking-route focus and a my-location focus.
 */
package via.rider.components

import android.content.Context
import android.util.AttributeSet

import maacom.saptco.R

import via.rider.ViaRiderApplication
import via.rider.model.MultiLegZoomType

/**
 * Change this to change which zoom type will be displayed on this icon
 * @see MultiLegZoomType
 */
class MultiLegZoomButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : ResizableImageView(context, attrs) {

    var zoomType: MultiLegZoomType = MultiLegZoomType.LOCATION
        set(value) {
            field = value
            when (field) {
                MultiLegZoomType.ROUTE -> {
                    setImageResource(R.drawable.ic_focus_map_walking_path_selector)
                    // The description is read from the application's localized resources rather
                    // than from the view's own context.
                    contentDescription = ViaRiderApplication.getInstance().localizedResources.getString(R.string.talkback_zoom_route)
                }

                MultiLegZoomType.LOCATION -> {
                    setImageResource(R.drawable.bg_focus_map_btn_selector)
                    contentDescription = ViaRiderApplication.getInstance().localizedResources.getString(R.string.talkback_zoom_my_location)
                }
            }
        }
}
