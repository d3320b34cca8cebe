/*
 * A LiveData that never holds data: construction posts null, so each observer is handed null once
 * the main thread runs the post.
 */
package via.rider.infra.viewmodels.livedata

import androidx.lifecycle.LiveData

/** Live data with nothing in it: it holds null from the start, so an observer gets null once. */
class EmptyLiveData<T> private constructor() : LiveData<T>() {
    init {
        postValue(null)
    }

    companion object {
        @JvmStatic
        fun <T> create(): LiveData<T> = EmptyLiveData()
    }
}
