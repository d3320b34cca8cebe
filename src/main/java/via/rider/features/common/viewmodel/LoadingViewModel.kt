/*
 * Exposes a single visibility value that screens observe; callers toggle it with show and hide.
 */
package via.rider.features.common.viewmodel

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Whether a screen's progress view shows: show() makes it VISIBLE, hide() GONE; hidden at first.
 */
class LoadingViewModel : ViewModel() {
    /**
     * Starts at GONE. The value is set directly rather than posted, so show and hide must be
     * called on the main thread.
     */
    private val _visibility = MutableLiveData(View.GONE)

    val visibility: LiveData<Int>
        get() = _visibility

    fun show() {
        _visibility.value = View.VISIBLE
    }

    fun hide() {
        _visibility.value = View.GONE
    }
}
