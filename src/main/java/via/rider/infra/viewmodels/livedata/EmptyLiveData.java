package via.rider.infra.viewmodels.livedata;

import androidx.lifecycle.LiveData;

/** A LiveData that holds null from the start: a source with nothing stored. */
public class EmptyLiveData<T> extends LiveData<T> {

    private EmptyLiveData() {
        postValue(null);
    }

    public static <T> LiveData<T> create() {
        return new EmptyLiveData<>();
    }
}
