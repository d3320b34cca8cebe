/*
 * Maps leg type strings to drawable resource IDs and fills a route-leg line slot with either a
 * remote image loaded through Glide or a text badge. getImageIdForType is a pure lookup with a
 * default icon. bindRouteLegLine chooses between the ImageView and the MultilegRouteLineBadgeView
 * so that at most one of them is visible. buildImageRequest supplies the shared Glide request for
 * the image path.
 */
package via.rider.activities.multileg

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import kotlin.jvm.JvmStatic
import maacom.saptco.R
import via.rider.ViaRiderApplication
import via.rider.fragments.RouteLegImageTarget

class MultiLegImageHelper {

    companion object {

        @JvmStatic
        fun getImageIdForType(type: String?): Int {
            // Compares the raw string against each listed MultiLegType's type value in order; null
            // or any string matching none of them falls through to the default journey icon.
            return when (type) {
                MultiLegType.BUS.type -> MultiLegType.BUS.imageId
                MultiLegType.TRAIN.type -> MultiLegType.TRAIN.imageId
                MultiLegType.COMMUTER_TRAIN.type -> MultiLegType.COMMUTER_TRAIN.imageId
                MultiLegType.HIGH_SPEED_TRAIN.type -> MultiLegType.HIGH_SPEED_TRAIN.imageId
                MultiLegType.LONG_DISTANCE_TRAIN.type -> MultiLegType.LONG_DISTANCE_TRAIN.imageId
                MultiLegType.TRAM.type -> MultiLegType.TRAM.imageId
                MultiLegType.SUBWAY.type -> MultiLegType.SUBWAY.imageId
                MultiLegType.WALKING.type -> MultiLegType.WALKING.imageId
                MultiLegType.VIA.type -> MultiLegType.VIA.imageId
                MultiLegType.ELLIPSIZE.type -> MultiLegType.ELLIPSIZE.imageId
                else -> R.drawable.ic_default_journey
            }
        }

        /**
         * Loads through the application context rather than a view or activity, so the request
         * follows the application lifecycle instead of a screen's; dontTransform and dontAnimate
         * leave the image untransformed and shown without a crossfade.
         */
        private fun buildImageRequest(imageUrl: String?): RequestBuilder<Drawable> {
            return Glide.with(ViaRiderApplication.getInstance())
                    .load(imageUrl)
                    .dontTransform()
                    .dontAnimate()
        }

        @JvmStatic
        fun bindRouteLegLine(tvRouteLegLineImage: ImageView,
                             tvRouteLegLineTitle: MultilegRouteLineBadgeView,
                             tintColor: Int,
                             compactStyle: Boolean,
                             imageUrl: String?,
                             title: String?) {


            // An empty URL counts the same as null; the badge is made visible first and then
            // hidden again below if there is no title either, which leaves both views gone.
            if (imageUrl.isNullOrEmpty()) {
                tvRouteLegLineImage.visibility = View.GONE
                tvRouteLegLineTitle.visibility = View.VISIBLE

                if (title.isNullOrEmpty()) {
                    tvRouteLegLineTitle.visibility = View.GONE
                } else {
                    tvRouteLegLineTitle.visibility = View.VISIBLE
                    tvRouteLegLineTitle.setText(title)
                    tvRouteLegLineTitle.setBackgroundTint(tintColor)
                }
            } else {
                tvRouteLegLineImage.visibility = View.VISIBLE
                tvRouteLegLineTitle.visibility = View.GONE

                // Compact style goes through RouteLegImageTarget, which receives the tint color;
                // the non-compact path loads straight into the view, and tintColor is not applied
                // there.
                if (compactStyle) {
                    buildImageRequest(imageUrl)
                            .into(RouteLegImageTarget(tvRouteLegLineImage, tintColor, compactStyle))
                } else {
                    buildImageRequest(imageUrl).into(tvRouteLegLineImage)
                }
            }
        }
    }
}
