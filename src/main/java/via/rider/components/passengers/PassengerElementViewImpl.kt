/*
 * Builds a horizontal row of texts, a minus button, the count and a plus button, and keeps the
 * bound PlusOneType's count between its own limits. The list's two enable flags are stored apart,
 * and refresh merges them with those limits into the button states. A click goes through
 * changeCount, which writes the new count into the bound object itself and then calls the callback
 * with it.
 */
package via.rider.components.passengers

import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import maacom.saptco.R
import via.rider.frontend.entity.rider.PlusOneType
import via.rider.infra.interfaces.ActionCallback

/**
 * The passenger type row: title and subtitle, then minus, count and plus. The count stays within
 * the type's own minimum and maximum; the list's totals are applied by enabling the buttons.
 */
class PassengerElementViewImpl(context: Context) : PassengerElementView(context) {

    /**
     * Set only by bind; changeCount reads it without a check, so the buttons rely on bind having
     * run first.
     */
    private lateinit var type: PlusOneType
    private var callback: ActionCallback<PlusOneType>? = null
    private val titleView = TextView(context)
    private val subtitleView = TextView(context)
    private val countView = TextView(context)
    private val removeButton = Button(context)
    private val addButton = Button(context)
    /**
     * Flags from the owning list, true until it says otherwise; kept apart from the type's limits
     * so refresh can combine both.
     */
    private var addAllowed = true
    private var removeAllowed = true

    override val plusOneType: PlusOneType
        get() = type

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val texts = LinearLayout(context)
        texts.orientation = VERTICAL
        texts.addView(titleView)
        texts.addView(subtitleView)
        // Zero width with weight 1 gives the texts all the space the buttons leave, so the buttons
        // sit at the right edge.
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        removeButton.text = "-"
        removeButton.contentDescription = context.getString(R.string.remove_passenger_description)
        addButton.text = "+"
        addButton.contentDescription = context.getString(R.string.add_passenger_description)
        countView.gravity = Gravity.CENTER
        addView(removeButton)
        addView(countView)
        addView(addButton)
        removeButton.setOnClickListener { changeCount(-1) }
        addButton.setOnClickListener { changeCount(1) }
    }

    override fun bind(plusOneType: PlusOneType, typeClickCallback: ActionCallback<PlusOneType>) {
        type = plusOneType
        callback = typeClickCallback
        titleView.text = plusOneType.title
        subtitleView.text = plusOneType.subtitle
        subtitleView.visibility = if (plusOneType.subtitle.isNullOrEmpty()) GONE else VISIBLE
        refresh()
    }

    override fun setAddPassengersBtnEnabled(enabled: Boolean) {
        addAllowed = enabled
        refresh()
    }

    override fun setRemovePassengersBtnEnabled(enabled: Boolean) {
        removeAllowed = enabled
        refresh()
    }

    private fun changeCount(delta: Int) {
        val newCount = type.currentPassengersCount + delta
        // Steps past the type's limits are dropped with no callback; e.g. count 2 with maximum 2:
        // plus gives 3, which returns here.
        if (newCount < minCount() || newCount > maxCount()) return
        type.currentPassengersCount = newCount
        refresh()
        // Runs after refresh, with the same instance the list passed to bind, now holding the new
        // count.
        callback?.call(type)
    }

    /**
     * A missing minimum means 0, and a missing maximum below means no upper limit.
     */
    private fun minCount(): Int = type.minPassengersCount ?: 0

    private fun maxCount(): Int = type.maxPassengersCount ?: Int.MAX_VALUE

    private fun refresh() {
        // The enable setters may come before bind; they then only store their flag, and bind runs
        // refresh again.
        if (!::type.isInitialized) return
        countView.text = type.currentPassengersCount.toString()
        addButton.isEnabled = addAllowed && type.currentPassengersCount < maxCount()
        removeButton.isEnabled = removeAllowed && type.currentPassengersCount > minCount()
    }
}
