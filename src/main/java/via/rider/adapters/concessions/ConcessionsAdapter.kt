/*
 * Shows a list of concession settings, each row with a title, a description, an icon and a switch,
 * and builds an inline form for settings that have dynamic fields. The form is a column of field
 * views followed by one actions view with send, discard and edit buttons. The adapter-level fields
 * are shared by every view holder: at most one row counts as expanded, and the values from the
 * last apply are kept so that the matching row can refill its fields when it is rebound. Rows
 * change state through setExpandedState, which updates that shared state and asks RecyclerView to
 * rebind the affected rows, so bind rebuilds the form from scratch each time. Results leave the
 * adapter only through onUpdateConcession.
 */
package via.rider.adapters.concessions

import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import maacom.saptco.R
import via.rider.ViaRiderApplication
import via.rider.analytics.EventTracker
import via.rider.analytics.logs.concessions.ConcessionToggleChangeAnalyticsLog
import via.rider.analytics.logs.concessions.ConcessionToggleInputFieldApplyClick
import via.rider.analytics.logs.concessions.ConcessionToggleInputFieldEditClick
import via.rider.components.CustomEditText
import via.rider.components.CustomTextView
import via.rider.components.SimpleTextWatcher
import via.rider.components.concessions.ConcessionDynamicFieldView
import via.rider.components.concessions.ConcessionFieldActions
import via.rider.frontend.entity.rider.concessions.ConcessionDynamicField
import via.rider.frontend.entity.rider.concessions.ConcessionSetting
import via.rider.infra.interfaces.ActionCallback
import via.rider.infra.utils.KeyboardUtils
import via.rider.util.concessions.ConcessionUtils

/**
 * onUpdateConcession receives the concession id parsed to Int, the new enabled state, the
 * collected field values or null, and the field definitions, which are empty when no values are
 * sent. Its return value is never read here.
 */
class ConcessionsAdapter(
    val onUpdateConcession: (id: Int, isEnabled: Boolean, values: ArrayList<Map<String, String>>?, concessionsDynamicFields: List<ConcessionDynamicField?>) -> Void?
) :
    RecyclerView.Adapter<ConcessionsAdapter.ConcessionViewHolder>() {
    /**
     * Replaced as a whole by updateConcessions and never changed in place.
     */
    private var concessions: List<ConcessionSetting> = ArrayList()
    /**
     * Decides, together with selectedPosition, which row shows its form expanded. Only
     * setExpandedState writes it.
     */
    var expanded = false
    /**
     * -2 marks that no row is selected. It is outside the range of adapter positions, so
     * isExpanded is false for every row, and setExpandedState's check of prevSelectedPosition >= 0
     * skips it.
     */
    var selectedPosition = -2
    /**
     * Holds one single-key map per field, from server key to typed text, in field order, as built
     * by collectFieldValues. It is set on apply, cleared on discard, on edit and when a switch
     * with fields is turned off, and read by findSavedValue.
     */
    var dynamicFieldValues: ArrayList<Map<String, String>>? = ArrayList()
    /**
     * Id of the concession that was last applied. bindDynamicFields refills saved values only into
     * the row whose setting has this id.
     */
    var selectedConcessionId = ""

    override fun getItemCount(): Int {
        return concessions.size
    }

    override fun onBindViewHolder(holder: ConcessionViewHolder, position: Int) {
        val concessionsSettings: ConcessionSetting = concessions[position]

        holder.bind(concessionsSettings)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConcessionViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ConcessionViewHolder(inflater, parent)
    }

    /**
     * Non-editable rows draw their icon and switch at half opacity.
     */
    fun alphaFor(isEditable: Boolean): Float {
        return if (isEditable) 1f else 0.5f
    }

    /**
     * Used for the description text; the title uses titleColorFor.
     */
    fun textColorFor(isEditable: Boolean): Int {
        return if (isEditable) R.color.concession_grey else R.color.light_text
    }

    fun iconFor(isEnabled: Boolean, enabledIcon: Int, disabledIcon: Int): Int {
        return if (!isEnabled) disabledIcon else enabledIcon
    }

    fun titleColorFor(isEditable: Boolean): Int {
        return if (isEditable) R.color.black else R.color.light_text
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space in the layout when a setting lacks one of
     * its two icons.
     */
    fun getIconVisibility(enabledIcon: Int, disabledIcon: Int): Int {
        return if (hasBothIcons(enabledIcon, disabledIcon)) View.VISIBLE else View.INVISIBLE
    }

    /**
     * A resource id of 0 is treated as no icon.
     */
    fun hasBothIcons(enabledIcon: Int, disabledIcon: Int): Boolean {
        return enabledIcon != 0 && disabledIcon != 0
    }

    /**
     * Rebinds every row against the new list without diffing.
     */
    fun updateConcessions(updatedConcessionList: List<ConcessionSetting>) {
        this.concessions = updatedConcessionList
        notifyDataSetChanged()
    }

    /**
     * The holder is inner so that it can read and write the adapter's shared state directly and
     * call notifyItemChanged.
     */
    inner class ConcessionViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.view_concession_field, parent, false)) {
        private var titleView: CustomTextView
        private var descriptionView: CustomTextView
        private var iconView: ImageView
        private var toggleSwitch: Switch
        private var dynamicFieldsContainer: LinearLayout
        /**
         * The actions view of the current form. It stays null until the row first builds a form
         * and is replaced on each rebuild; updateSendButton does nothing while it is null.
         */
        private var dynamicFieldButton: ConcessionFieldActions? = null
        /**
         * areFieldsValid reports every result through this, which enables or disables the send
         * button.
         */
        private val validityCallback =
            ActionCallback<Boolean> { isValid -> updateSendButton(this@ConcessionViewHolder, isValid) }

        init {
            titleView = itemView.findViewById(R.id.tvConcessionDisplayName)
            descriptionView = itemView.findViewById(R.id.tvConcessionDescription)
            iconView = itemView.findViewById(R.id.ivConcessionIcon)
            toggleSwitch = itemView.findViewById(R.id.switchConcession)
            dynamicFieldsContainer = itemView.findViewById(R.id.dynamicFieldsContainer)
        }

        private fun updateSendButton(holder: ConcessionViewHolder, isValid: Boolean?) {
            if (holder.dynamicFieldButton != null) {
                if (isValid!!) {
                    holder.dynamicFieldButton!!.setSendButtonEnabled(true)
                } else {
                    holder.dynamicFieldButton!!.setSendButtonEnabled(false)
                }
            }
        }

        /**
         * Every visual property is set from the setting here because recycled holders still carry
         * the state of whichever row they showed before.
         */
        fun bind(concessionsSettings: ConcessionSetting) {
            val alpha = alphaFor(concessionsSettings.isEditable())
            iconView.alpha = alpha
            toggleSwitch.alpha = alpha

            val titleColor = titleColorFor(concessionsSettings.isEditable())

            titleView.setTextColor(
                ContextCompat.getColor(
                    titleView.context,
                    titleColor
                )
            )

            val descriptionColor = textColorFor(concessionsSettings.isEditable())

            descriptionView.setTextColor(
                ContextCompat.getColor(
                    titleView.context,
                    descriptionColor
                )
            )

            titleView.text = concessionsSettings.name

            // Screen readers hear the setting name followed by a localized suffix.
            toggleSwitch.contentDescription =
                concessionsSettings.name + ViaRiderApplication.getInstance().localizedResources.getString(
                    R.string.talkback_setting
                )

            // The form also appears for the expanded row, so a row that is being switched on shows
            // its fields even though isEnabled is still false.
            if (concessionsSettings.isEnabled || this.isExpanded) {
                bindDynamicFields(concessionsSettings)
            } else {
                hideDynamicFields()
            }

            if (concessionsSettings.description.isNullOrEmpty()) {
                descriptionView.visibility = View.GONE
            } else {
                descriptionView.text = concessionsSettings.description
                descriptionView.visibility = View.VISIBLE
            }

            if (!concessionsSettings.isEditable) {
                titleView.isClickable = false
                titleView.contentDescription = concessionsSettings.name + ViaRiderApplication.getInstance()
                    .localizedResources.getString(R.string.talkback_setting_is_not_available)
            }

            toggleSwitch.isChecked = concessionsSettings.isEnabled
            // The click listener set at the end of bind makes the switch clickable again, as
            // View.setOnClickListener does for any view, so taps still reach onToggleClicked.
            toggleSwitch.isClickable = false
            toggleSwitch.isEnabled = concessionsSettings.isEditable
            iconView.setImageResource(
                iconFor(
                    concessionsSettings.isEnabled,
                    concessionsSettings.enabledIcon,
                    concessionsSettings.disabledIcon
                )
            )

            iconView.visibility = getIconVisibility(
                concessionsSettings.enabledIcon, concessionsSettings.disabledIcon
            )

            // Returning true for ACTION_MOVE consumes drags, so the switch cannot be slid. All
            // other events return false and go on to normal touch handling and the click.
            toggleSwitch.setOnTouchListener { view, event -> isMoveEvent(view, event) }
            toggleSwitch.setOnClickListener { view: View ->
                onToggleClicked(
                    this@ConcessionViewHolder,
                    concessionsSettings,
                    this@ConcessionsAdapter,
                    view
                )
            }
        }

        /**
         * Rebuilds the form by removing all children, adding one ConcessionDynamicFieldView per
         * entry of dynamicFields in order, and then adding the actions view last. areFieldsValid
         * and collectFieldValues rely on this layout: child i matches dynamicFields[i], and the
         * last child is not a field.
         */
        private fun bindDynamicFields(concessionsSettings: ConcessionSetting) {
            if (concessionsSettings.dynamicFields.isNullOrEmpty() && !this.isExpanded) {
                hideDynamicFields()
            } else {
                // The switch stays disabled while the form is shown. Apply and discard enable it
                // again.
                toggleSwitch.isEnabled = false
                dynamicFieldsContainer.removeAllViews()

                for (concessionDynamicField in concessionsSettings.dynamicFields) {
                    val view = ConcessionDynamicFieldView(
                        dynamicFieldsContainer.context,
                        concessionDynamicField,
                        concessionsSettings
                    )

                    // Focusing a field schedules a delayed scroll of the container.
                    view.setOnFocusChangeListener { _: View?, hasFocus: Boolean ->
                        this.onFieldFocusChanged(
                            this, hasFocus
                        )
                    }

                    (view.findViewById<View>(R.id.etDynamicField) as CustomEditText).addTextChangedListener(
                        object : SimpleTextWatcher() {
                            // Each text change re-validates the whole form, which updates the send
                            // button.
                            override fun afterTextChanged(editable: Editable) {
                                areFieldsValid(concessionsSettings)
                            }
                        })
                    // Saved values go back only into the row of the last applied concession, and
                    // only for fields with a non-empty saved value.
                    if (selectedConcessionId == concessionsSettings.id) {
                        if (!dynamicFieldValues.isNullOrEmpty() && !TextUtils.isEmpty(
                                findSavedValue(
                                    concessionDynamicField.serverKey
                                )
                            )
                        ) {
                            view.value = findSavedValue(concessionDynamicField.serverKey)
                        }
                    }

                    if (this.isExpanded) {
                        view.expand()
                    }

                    dynamicFieldsContainer.addView(view)
                }

                // Index size - 1 is the last field, because the actions view has not been added
                // yet.
                val view =
                    dynamicFieldsContainer.getChildAt(concessionsSettings.dynamicFields.size - 1)

                (view as ConcessionDynamicFieldView).markAsLast()
                dynamicFieldButton =
                    ConcessionFieldActions(dynamicFieldsContainer.context, concessionsSettings)

                if (this.isExpanded) {
                    dynamicFieldButton!!.expand()
                }

                dynamicFieldsContainer.addView(dynamicFieldButton)
                bindButtons(dynamicFieldButton!!, concessionsSettings)
                // Validates once before any typing so the send button starts in the right enabled
                // state.
                areFieldsValid(concessionsSettings)
                dynamicFieldsContainer.visibility = View.VISIBLE
            }
        }

        /**
         * Checks each field child, skipping the last child because that is the actions view. A
         * field fails only if it is not optional and its input is shorter than its minLength. For
         * example, with two fields plus actions, childCount is 3 and the loop runs for i = 0 and i
         * = 1. If field 0 is required with minLength 4 and holds three characters, the result is
         * false. With no children the result is true. With only the actions view, the loop never
         * runs and the result stays false.
         */
        fun areFieldsValid(concessionsSettings: ConcessionSetting): Boolean {
            var i = 0
            var lastViewOfList = false

            if (dynamicFieldsContainer.childCount == 0) {
                lastViewOfList = true
            } else {
                // The last child is the action buttons view, not a field.
                while (dynamicFieldsContainer.childCount - i - 1 > 0) {

                    if (!(dynamicFieldsContainer.getChildAt(i) as ConcessionDynamicFieldView).isOptional()
                        && !isLengthValid(
                            (dynamicFieldsContainer.getChildAt(i) as ConcessionDynamicFieldView).fieldInput,
                            concessionsSettings.dynamicFields[i] as ConcessionDynamicField
                        )
                    ) {
                        lastViewOfList = false
                        break
                    }

                    i++
                    lastViewOfList = true
                }
            }

            // The result goes to the send button as well as back to the caller.
            validityCallback.call(lastViewOfList)
            return lastViewOfList
        }

        /**
         * Passes when the input length is at least minLength; an empty input passes only when
         * minLength is 0.
         */
        private fun isLengthValid(s: String?, dynamicField: ConcessionDynamicField?): Boolean {
            return s!!.length >= dynamicField?.minLength!!
        }

        private fun isMoveEvent(view: View, event: MotionEvent): Boolean {
            return event.actionMasked == MotionEvent.ACTION_MOVE
        }

        /**
         * Stores this row's layoutPosition, or -2, as the selection, sets the shared flag and
         * rebinds. For example, if row 1 is expanded and the user expands row 3, selectedPosition
         * goes from 1 to 3 and rows 1 and 3 are both refreshed, so row 1 collapses. When
         * collapsing, only the current row is refreshed.
         */
        private fun setExpandedState(expand: Boolean) {
            val prevSelectedPosition: Int = selectedPosition
            selectedPosition =
                if (expand) layoutPosition else -2
            expanded = expand

            if (expand && prevSelectedPosition >= 0) {
                notifyItemChanged(prevSelectedPosition)
            }

            notifyItemChanged(layoutPosition)
        }

        /**
         * The scroll is posted to run 150 ms later instead of at once.
         */
        private fun scrollViewDelayed(scrollView: View, scrollToBottom: Int) {
            scrollView.postDelayed({ doScroll(scrollView, scrollToBottom) }, 150)
        }

        private fun onFieldFocusChanged(holder: ConcessionViewHolder, hasFocus: Boolean) {
            // The target is the container's bottom edge at the moment focus changes, used as the
            // container's own vertical scroll offset.
            scrollViewDelayed(holder.dynamicFieldsContainer, holder.dynamicFieldsContainer.bottom)
        }

        private fun doScroll(scrollView: View, scrollToBottom: Int) {
            scrollView.scrollTo(0, scrollToBottom)
        }

        /**
         * True only for the row at selectedPosition while the shared expanded flag is set.
         */
        private val isExpanded: Boolean
            get() {
                return this.layoutPosition == selectedPosition && expanded
            }

        private fun hideDynamicFields() {
            dynamicFieldsContainer.visibility = View.GONE
        }

        private fun bindButtons(
            dynamicFieldButton: ConcessionFieldActions,
            concessionSettings: ConcessionSetting
        ) {
            dynamicFieldButton.sendButton.setOnClickListener { view: View ->
                onApplyClicked(
                    this@ConcessionViewHolder,
                    this@ConcessionsAdapter, concessionSettings, dynamicFieldButton, view
                )
            }

            dynamicFieldButton.discardButton.setOnClickListener { view: View ->
                onDiscardClicked(
                    concessionSettings,
                    this@ConcessionViewHolder,
                    this@ConcessionsAdapter, dynamicFieldButton, view
                )
            }

            dynamicFieldButton.editButton.setOnClickListener { view: View ->
                onEditClicked(
                    concessionSettings,
                    this@ConcessionsAdapter,
                    this@ConcessionViewHolder, view
                )
            }
        }

        /**
         * Acts only when the switch is pressed or has accessibility focus. It logs the new checked
         * state. For settings without fields it reports the state at once and swaps the icon. For
         * settings with fields, turning the switch on opens the form without reporting anything.
         * Turning it off collapses the form, clears the saved values and reports the disabled
         * state. In that branch the switch is then left unchecked, and its checked state is next
         * taken from isEnabled when the row is rebound.
         */
        private fun onToggleClicked(
            holder: ConcessionViewHolder,
            concessionsSettings: ConcessionSetting,
            adapter: ConcessionsAdapter,
            view: View
        ) {
            if (holder.toggleSwitch.isPressed || holder.toggleSwitch.isAccessibilityFocused) {
                EventTracker.getInstance(view.context)
                    .trackAnalyticsLog(
                        ConcessionToggleChangeAnalyticsLog(
                            concessionsSettings.name,
                            ConcessionUtils.toggleState(holder.toggleSwitch.isChecked),
                            "concessions_list",
                            ConcessionUtils.fieldsSummary(concessionsSettings.dynamicFields),
                            ConcessionUtils.fieldsDetails(concessionsSettings.dynamicFields)
                        )
                    )

                holder.titleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)

                if (concessionsSettings.dynamicFields.isNullOrEmpty()) {
                    adapter.onUpdateConcession(
                        concessionsSettings.id.toInt(), holder.toggleSwitch.isChecked,
                        null, emptyList()
                    )

                    holder.iconView.setImageResource(
                        adapter.iconFor(
                            holder.toggleSwitch.isChecked,
                            concessionsSettings.enabledIcon,
                            concessionsSettings.disabledIcon
                        )
                    )
                } else {
                    if (holder.toggleSwitch.isChecked) {
                        holder.dynamicFieldsContainer.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                        holder.setExpandedState(true)
                    } else {
                        holder.setExpandedState(false)
                        holder.hideDynamicFields()
                        adapter.dynamicFieldValues?.clear()

                        adapter.onUpdateConcession(
                            concessionsSettings.id.toInt(),
                            holder.toggleSwitch.isChecked,
                            null,
                            emptyList()
                        )
                    }

                    holder.toggleSwitch.isChecked = false
                }
            }
        }

        /**
         * Returns the value from the first map that holds the key, or null when none does.
         * dynamicFieldValues must be non-null here; bindDynamicFields checks that it is not empty
         * before calling.
         */
        private fun findSavedValue(key: String): String? {
            for (values: Map<String, String> in dynamicFieldValues!!) {
                if (values.containsKey(key)) {
                    return values[key]
                }
            }

            return null
        }

        /**
         * notifyItemChanged from setExpandedState does not rebind at once, so the container still
         * holds the typed fields when they are collected just after. The values and the id are
         * stored so that a later rebind refills this row. onUpdateConcession then gets a second,
         * equal collection and always reports the concession as enabled, and the keyboard is
         * hidden last.
         */
        private fun onApplyClicked(
            holder: ConcessionViewHolder,
            adapter: ConcessionsAdapter,
            concessionSettings: ConcessionSetting,
            dynamicFieldButton: ConcessionFieldActions,
            view: View
        ) {
            holder.setExpandedState(false)
            holder.toggleSwitch.isEnabled = true

            adapter.dynamicFieldValues = holder.collectFieldValues(
                holder.dynamicFieldsContainer, concessionSettings
            )

            adapter.selectedConcessionId = concessionSettings.id

            EventTracker.getInstance(view.context).trackAnalyticsLog(
                ConcessionToggleInputFieldApplyClick(
                    concessionSettings.name,
                    "concessions_list",
                    ConcessionUtils.fieldsSummary(concessionSettings.dynamicFields),
                    ConcessionUtils.fieldsDetails(concessionSettings.dynamicFields)
                )
            )

            adapter.onUpdateConcession(
                concessionSettings.id.toInt(), true, holder.collectFieldValues(
                    holder.dynamicFieldsContainer, concessionSettings
                ), concessionSettings.dynamicFields
            )

            KeyboardUtils.hideKeyboard(dynamicFieldButton.sendButton.context)
        }

        /**
         * Hides the form only for settings that are not enabled. For enabled settings, the rebind
         * from setExpandedState shows the form again, collapsed. Clearing the saved values stops
         * any refill on that rebind.
         */
        private fun onDiscardClicked(
            concessionSettings: ConcessionSetting,
            holder: ConcessionViewHolder,
            adapter: ConcessionsAdapter,
            dynamicFieldButton: ConcessionFieldActions,
            view: View
        ) {
            if (!concessionSettings.isEnabled) {
                holder.hideDynamicFields()
            }

            holder.setExpandedState(false)
            holder.toggleSwitch.isEnabled = true
            adapter.dynamicFieldValues?.clear()

            KeyboardUtils.hideKeyboard(dynamicFieldButton.discardButton.context)
        }

        /**
         * Saved values are cleared before expanding, so the rebuilt form is not refilled from the
         * last apply.
         */
        private fun onEditClicked(
            concessionSettings: ConcessionSetting,
            adapter: ConcessionsAdapter,
            holder: ConcessionViewHolder,
            view: View
        ) {
            EventTracker.getInstance(view.context).trackAnalyticsLog(
                ConcessionToggleInputFieldEditClick(
                    concessionSettings.name,
                    "concessions_list",
                    ConcessionUtils.fieldsSummary(concessionSettings.dynamicFields),
                    ConcessionUtils.fieldsDetails(concessionSettings.dynamicFields)
                )
            )

            adapter.dynamicFieldValues?.clear()

            holder.setExpandedState(true)
        }

        /**
         * Builds one single-key map per field child, in order, from its server key to its current
         * input, and skips the last child, which is the actions view. For example, two fields with
         * server key a holding 12 and key b holding 34 give [{a=12}, {b=34}].
         */
        private fun collectFieldValues(
            container: LinearLayout,
            concessionsSettings: ConcessionSetting
        ): ArrayList<Map<String, String>> {
            val values = ArrayList<Map<String, String>>()
            var i = 0

            while (container.childCount - i - 1 > 0) {
                val value: String = (concessionsSettings.dynamicFields[i] as ConcessionDynamicField).serverKey

                val dynamicFieldView =
                    container.getChildAt(i) as ConcessionDynamicFieldView

                val fieldInput: String = dynamicFieldView.fieldInput

                val map: MutableMap<String, String> = HashMap()
                map[value] = fieldInput
                values.add(map)
                i++
            }

            return values
        }
    }
}
