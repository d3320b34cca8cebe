/*
 * Bottom sheet that inflates its layout on construction and shows contact-support options in a
 * list. It opens and closes by switching the container's visibility.
 * setOnContactSupportOptionClick must be called before show, because show reads a lateinit
 * listener and throws if it was never set.
 */
package via.rider.components.support

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import maacom.saptco.R
import via.rider.adapters.support.ContactSupportAdapter
import via.rider.adapters.support.SupportItemsAdapter
import via.rider.components.CustomTextView
import via.rider.frontend.entity.support.account.ContactSupportItem

class ContactSupportBottomSheet @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {
    private var sheetContainer: View? = null
    private var optionsList: RecyclerView? = null
    private var cancelButton: CustomTextView? = null
    /**
     * Left uninitialised until setOnContactSupportOptionClick runs; show fails if it runs first.
     */
    private lateinit var onActionClickListener: SupportItemsAdapter.ActionClickListener

    init {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        inflate(context, R.layout.contact_support_bottom_sheet, this)
        bindViews()
    }

    private fun bindViews() {
        sheetContainer = findViewById<View?>(R.id.rlBottomContactSupportSheetContainer)
        optionsList = findViewById<RecyclerView?>(R.id.rvBottomContactSupportSheet)
        cancelButton = findViewById<CustomTextView?>(R.id.cancelButton)
    }

    fun isSheetVisible() = sheetContainer?.visibility == VISIBLE

    fun hide() {
        // Calling this on a sheet that is already hidden does nothing.
        if (isSheetVisible()) {
            sheetContainer?.visibility = GONE
        }
    }

    fun show(contactSupportItem: ContactSupportItem) {
        // Every show builds a new adapter, so the list reflects only the latest item and listener.
        optionsList?.adapter =
            ContactSupportAdapter(context, contactSupportItem, onActionClickListener)
        sheetContainer?.visibility = VISIBLE
    }

    fun setOnContactSupportOptionClick(onActionClickListener: SupportItemsAdapter.ActionClickListener) {
        this.onActionClickListener = onActionClickListener
    }

    fun setOnHideClickListener(onClickListener: OnClickListener) {
        cancelButton?.setOnClickListener(onClickListener)
        // A tap on the container also triggers the hide listener, not only a tap on the cancel
        // button.
        sheetContainer?.setOnClickListener(onClickListener)
    }
}
