package via.rider.features.subservices

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MenuItem
import androidx.core.view.children
import androidx.lifecycle.ProcessLifecycleOwner
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.bottomnavigation.BottomNavigationView
import via.rider.ViaRiderApplication
import via.rider.frontend.entity.rider.services.SubServiceModel

/**
 * Bottom navigation whose items are the active sub services, matched to the view model by display
 * name.
 */
class SubServicesBottomNavigationBar : BottomNavigationView {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }

    fun bindViewModel(viewModel: SubServicesViewModel) {
        // Cleared first so items from an earlier binding never remain.
        menu.clear()

        // Observes with the process lifecycle, so updates keep arriving while this view is off
        // screen.
        viewModel.subServicesLiveData.observe(ProcessLifecycleOwner.get()) {
            populateMenu(it)
        }

        // The selection is matched by title; first throws if no menu item has that name, for
        // example when the menu is not populated yet.
        viewModel.getSelectedSubService()?.apply {
            display_name?.let {
                val item = menu.children.first { it.title.toString() == display_name }
                selectedItemId = item.itemId
            }
        }

        setOnItemSelectedListener {
            onItemSelected(viewModel, it)
        }
    }

    fun setViewModel(viewModel: SubServicesViewModel) {
        bindViewModel(viewModel)
    }

    private fun onItemSelected(
        viewModel: SubServicesViewModel,
        it: MenuItem
    ): Boolean {
        // The title doubles as the key; the view model finds the sub service by display name.
        viewModel.selectSubService(it.title.toString(), fromUser = true)
        return true
    }

    private fun populateMenu(it: List<SubServiceModel>?) {
        menu.clear()
        it?.forEach { subService ->
            val menuItem = menu.add(0, subService.hashCode(), 0, subService.display_name)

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
                        // Returning true marks the failure as handled; the item keeps no icon.
                        return true
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The icon is set directly on the menu item; returning true stops Glide
                        // from also setting it on a target.
                        menuItem.icon = resource
                        return true
                    }
                })
                .submit()
        }
    }
}
