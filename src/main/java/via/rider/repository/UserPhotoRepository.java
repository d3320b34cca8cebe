package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import via.rider.infra.repository.BaseRepository;
import via.rider.model.SerializableUserPhoto;

/** The photo each user picked at sign-up, one per user id. */
public class UserPhotoRepository extends BaseRepository {

    private static final String USER_PHOTO_PREFS = "via.rider.repository.USER_PHOTO_PREFS";
    private static final String USER_PHOTOS = "via.rider.repository.USER_PHOTOS";

    public UserPhotoRepository(@NonNull Context context) {
        super(context, USER_PHOTO_PREFS);
    }

    @NonNull
    private List<SerializableUserPhoto> getAll() {
        List<SerializableUserPhoto> photos = getList(USER_PHOTOS, SerializableUserPhoto.class);
        return photos != null ? photos : new ArrayList<>();
    }

    /** Adds the photo, replacing the one kept for the same user. */
    public void add(@NonNull SerializableUserPhoto userPhoto) {
        List<SerializableUserPhoto> photos = getAll();
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).getUserId() == userPhoto.getUserId()) {
                photos.remove(i);
                break;
            }
        }
        photos.add(userPhoto);
        saveObject(USER_PHOTOS, photos);
    }
}
