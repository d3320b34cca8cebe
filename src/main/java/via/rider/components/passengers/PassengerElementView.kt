/*
 * A row contract: the list binds one PlusOneType, then switches the add and remove buttons on or
 * off as its totals change.
 */
package via.rider.components.passengers

import android.content.Context
import android.widget.LinearLayout
import via.rider.frontend.entity.rider.PlusOneType
import via.rider.infra.interfaces.ActionCallback

/**
 * One row of the passenger types list: a kind of passenger (or item) with its count and the
 * buttons that add or remove one.
 */
abstract class PassengerElementView(context: Context) : LinearLayout(context) {

    /** The type this row shows; set by [bind]. */
    abstract val plusOneType: PlusOneType

    /** Shows the type and reports each change of its count to the callback. */
    abstract fun bind(plusOneType: PlusOneType, typeClickCallback: ActionCallback<PlusOneType>)

    /**
     * PassengerElementViewImpl enables add only when this flag and the type's maximum both allow
     * it.
     */
    abstract fun setAddPassengersBtnEnabled(enabled: Boolean)

    /**
     * Likewise, remove needs this flag and a count above the type's minimum.
     */
    abstract fun setRemovePassengersBtnEnabled(enabled: Boolean)
}
