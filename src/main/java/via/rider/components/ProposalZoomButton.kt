/*
 * Assigning zoomType is the only place the button picks its drawable and TalkBack string, one pair
 * for each ProposalZoomType value it handles.
 */
package via.rider.components

import android.content.Context
import android.util.AttributeSet

import maacom.saptco.R

import via.rider.ViaRiderApplication
import via.rider.model.ProposalZoomType

/**
 * The proposal map's zoom button; its icon and TalkBack description follow the framing it stands for.
 * @see ProposalZoomType
 */
class ProposalZoomButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : ResizableImageView(context, attrs) {

    /**
     * The initializer does not run the setter, so no icon or description is applied until a value
     * is assigned.
     */
    var zoomType: ProposalZoomType = ProposalZoomType.ORIGIN_DESTINATION
        set(value) {
            field = value
            when (field) {
                ProposalZoomType.ORIGIN_DESTINATION -> {
                    setImageResource(R.drawable.ic_centering_route)
                    // Both branches read the string from the application instance's
                    // localizedResources rather than from this view's own context resources.
                    contentDescription = ViaRiderApplication.getInstance().localizedResources.getString(R.string.talkback_zoom_route)
                }

                ProposalZoomType.ORIGIN_PICKUP -> {
                    setImageResource(R.drawable.ic_centering_location)
                    contentDescription = ViaRiderApplication.getInstance().localizedResources.getString(R.string.talkback_zoom_pickup)
                }
            }
        }
}
