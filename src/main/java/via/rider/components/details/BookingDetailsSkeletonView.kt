/*
 * Loading placeholder for booking details, built on SkeletonView with its own layout and animation
 * file. Once the skeleton is ready, it shows or removes the travel-reason and notes placeholder
 * sections according to two feature toggles, so the placeholder matches the sections the real
 * screen will have.
 */
package via.rider.components.details

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import maacom.saptco.R
import via.rider.ViewIds
import via.rider.components.skeleton.SkeletonView
import via.rider.repository.FeatureToggleRepository

class BookingDetailsSkeletonView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : SkeletonView(context, attrs, defStyleAttr) {
  override fun getLayoutId(): Int {
    return R.layout.booking_details_skeleton_layout
  }

  override fun getLottieFileName(): String {
    return "title_subtitle_flash_animation.json"
  }

  /**
   * The base readiness handling runs first, and the section visibility is set after it.
   */
  override fun onSkeletonReady() {
    super.onSkeletonReady()
    updateSectionVisibility()
  }

  private fun updateSectionVisibility() {
    // A new repository is made on each call, so the toggles are read fresh every time the skeleton
    // becomes ready.
    val featureToggleRepository = FeatureToggleRepository(context)
    val travelReasonSection: LinearLayout = findViewById(ViewIds.llTravelReasonSkeleton)
    // GONE rather than INVISIBLE, so a disabled section takes no layout space.
    travelReasonSection.visibility =
      if (featureToggleRepository.isShowTravelReasonPopup)
        View.VISIBLE
      else
        View.GONE

    val pickupOrDropOffSection: LinearLayout = findViewById(ViewIds.llNotesSkeleton)
    pickupOrDropOffSection.visibility =
      if (featureToggleRepository.isPickupAndDropoffNotesEnabled)
        View.VISIBLE
      else
        View.GONE
  }
}
