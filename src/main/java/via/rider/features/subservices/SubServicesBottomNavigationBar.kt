/*
 * A bottom navigation bar whose menu mirrors the view model's sub service list. bindViewModel
 * swaps which LiveData is observed and installs the selection handler. Observation is added on
 * attach and removed on detach. Each list change rebuilds the menu, and icons are loaded in the
 * background and applied later. Choosing an item sends its title to the view model as a user
 * selection.
 */
package via.rider.features.subservices

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MenuItem
import androidx.core.view.children
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.bottomnavigation.BottomNavigationView
import via.rider.ViaRiderApplication
import via.rider.frontend.entity.rider.services.SubServiceModel

class SubServicesBottomNavigationBar : BottomNavigationView {

    /**
     * The observer is kept in a field so the same instance can be removed on rebinding and on
     * detach.
     */
    private val subServicesObserver = Observer<List<SubServiceModel>?> { populateMenu(it) }
    private var subServicesLiveData: LiveData<List<SubServiceModel>?>? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }

    fun bindViewModel(viewModel: SubServicesViewModel) {
        // The menu is emptied here and refilled only when the observer receives a list.
        menu.clear()

        // Observes while this view is attached to a window; the latest value arrives on attach.
        subServicesLiveData?.removeObserver(subServicesObserver)
        subServicesLiveData = viewModel.subServicesLiveData
        if (isAttachedToWindow) subServicesLiveData?.observeForever(subServicesObserver)

        // The selection is matched by title; nothing is selected if no menu item has that name,
        // for example when the menu is not populated yet.
        viewModel.getSelectedSubService()?.apply {
            display_name?.let {
                menu.children.firstOrNull { it.title.toString() == display_name }
                    ?.let { item -> selectedItemId = item.itemId }
            }
        }

        // Setting the listener replaces any earlier one, so only the latest bound view model gets
        // selections.
        setOnItemSelectedListener {
            onItemSelected(viewModel, it)
        }
    }

    /**
     * Has the same effect as bindViewModel.
     */
    fun setViewModel(viewModel: SubServicesViewModel) {
        bindViewModel(viewModel)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Observation resumes on reattach, and the LiveData then delivers its current list.
        subServicesLiveData?.observeForever(subServicesObserver)
    }

    override fun onDetachedFromWindow() {
        // The observer is removed before the base detach runs, so a detached bar gets no list
        // updates.
        subServicesLiveData?.removeObserver(subServicesObserver)
        super.onDetachedFromWindow()
    }

    /**
     * Returning true lets the bar show the tapped item as selected.
     */
    private fun onItemSelected(
        viewModel: SubServicesViewModel,
        it: MenuItem
    ): Boolean {
        viewModel.selectSubService(it.title.toString(), fromUser = true)
        return true
    }

    /**
     * A null list leaves the menu empty. Each item uses the model's hashCode as its id and order
     * 0, so items keep insertion order.
     */
    private fun populateMenu(it: List<SubServiceModel>?) {
        menu.clear()
        it?.forEach { subService ->
            val menuItem = menu.add(0, subService.hashCode(), 0, subService.display_name)

            // The icon loads with the application context and no view target. On failure the
            // listener returns true and the item keeps no icon.
            Glide.with(ViaRiderApplication.getInstance())
                .load(subService.icon_url)
                .fitCenter()
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return true
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The icon is set on the menu item on the main thread; returning true
                        // stops Glide from also setting it on a target.
                        post {
                            // The identity check skips items the menu no longer holds, for example
                            // after a rebuild while the icon was loading.
                            if (menu.findItem(menuItem.itemId) === menuItem) menuItem.icon = resource
                        }
                        return true
                    }
                })
                .submit()
        }
    }
}
