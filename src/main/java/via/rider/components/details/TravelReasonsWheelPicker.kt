/*
 * WheelPicker for TravelReason values. setItems keeps the list and fills the adapter with each
 * reason's text in the same order, so one wheel position indexes both. selectPosition ignores
 * positions out of range and otherwise notifies the registered listener with the matching reason.
 * setDefaultSelection, also used by the selectedItem setter, picks a reason by equality and falls
 * back to position 0. Until setItems is called, no selection happens and nothing is reported.
 */
package via.rider.components.details

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import io.reactivex.Observable
import maacom.saptco.R
import via.rider.components.timepicker.WheelPicker
import via.rider.components.timepicker.WheelPickerAdapter
import via.rider.frontend.entity.ride.TravelReason

class TravelReasonsWheelPicker @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : WheelPicker<TravelReason>(context, attrs, defStyleAttr) {
  private var items: List<TravelReason>? = null
  private var listener: OnTravelReasonSelectedListener? = null

  override fun selectPosition(position: Int, timeAsString: String?) {
    // Example: with 3 items, positions 0 to 2 are applied and positions -1 or 3 are dropped. With
    // items null, nothing happens.
    items?.let {
      if (position in 0 ..< it.size) {
        selectedItemPosition = position
        onItemSelected(position, timeAsString)
      }
    }
  }

  override fun onItemSelected(position: Int, itemString: String?) {
    // Maps the wheel position back to the reason object that the listener receives.
    items?.let { listener?.onTravelReasonSelected(it[position]) }
  }

  override fun getItemText(value: TravelReason): String {
    return value.travelReasonText
  }

  override fun getDefaultItemPosition(): Int {
    return 0
  }

  var selectedItem: TravelReason?
    get() = if (items != null && currentItemPosition >= 0 && items!!.size > currentItemPosition)
      items!!.get(currentItemPosition)
      else
      null
    set(value) = setDefaultSelection(value)

  fun setItems(timeItems: List<TravelReason>) {
    items = timeItems

    // Each call replaces the adapter, so earlier texts do not carry over.
    pickerAdapter = WheelPickerAdapter<String>()
    pickerAdapter.setItems(
      Observable
      .fromIterable(timeItems)
        .map { timeItem -> getItemText(timeItem) }
        .toList()
        .blockingGet()
    )
    setAdapter(pickerAdapter)
  }

  fun setOnTravelReasonSelectionListener(listener: OnTravelReasonSelectedListener) {
    this.listener = listener
  }

  override fun getCurrentTimeText(): String? {
    return null
  }

  fun setDefaultSelection(item: TravelReason?) {
    // Matching uses equals, and the first equal reason's index is selected.
    if (items != null && item != null && !items!!.isEmpty()) {
      for (currentItem in items!!) {
        if (item == currentItem) {
          selectPosition(items!!.indexOf(currentItem), getItemText(currentItem))
          return
        }
      }
    }

    // A null item, a missing or empty list, or no match all fall back to position 0. With an empty
    // or null list, that position is then ignored by selectPosition.
    selectPosition(0, "")
  }

  override fun setSelectedItemContentDescription(itemString: String?) {
    // Null or empty text leaves the accessibility description as it was. Otherwise the description
    // is formatted with the item text and the adapter's item count.
    if (!TextUtils.isEmpty(itemString)) {
      importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
      val text =
        resources.getString(R.string.talkback_wheel_picker_item_description,
          itemString,
          pickerAdapter.getItemCount())
      contentDescription = text
    }
  }

  interface OnTravelReasonSelectedListener {
    fun onTravelReasonSelected(travelReason: TravelReason)
  }
}
