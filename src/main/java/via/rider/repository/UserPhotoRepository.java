/*
 * Keeps a list of SerializableUserPhoto objects under one key. add rebuilds and saves the whole
 * list, and get scans it for a user id.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import via.rider.infra.repository.BaseRepository;
import via.rider.model.SerializableUserPhoto;

/** The photos riders chose for their profiles on this device, one per rider (the latest wins). */
public class UserPhotoRepository extends BaseRepository {

    private static final String PREFS = "via.rider.repository.UserPhotoRepository";
    private static final String PHOTOS = "user_photos";

    public UserPhotoRepository(@NonNull Context context) {
        super(context, PREFS);
    }

    /** Keeps [photo] as its rider's photo, replacing an earlier one of the same rider. */
    public void add(@NonNull SerializableUserPhoto photo) {
        // Copying only the other riders' photos into a fresh list drops every older photo of this
        // rider, even if there are several, before the new one is appended last.
        List<SerializableUserPhoto> photos = new ArrayList<>();
        for (SerializableUserPhoto stored : getPhotos()) {
            if (stored.getUserId() != photo.getUserId()) {
                photos.add(stored);
            }
        }
        photos.add(photo);
        saveObject(PHOTOS, photos);
    }

    /** The photo kept for the rider [userId], or null. */
    @Nullable
    public SerializableUserPhoto get(long userId) {
        for (SerializableUserPhoto stored : getPhotos()) {
            if (stored.getUserId() == userId) {
                return stored;
            }
        }
        return null;
    }

    private List<SerializableUserPhoto> getPhotos() {
        List<SerializableUserPhoto> photos = getList(PHOTOS, SerializableUserPhoto.class);
        // A missing list reads as an empty one, so add on a fresh store saves a one-element list
        // and get returns null.
        return photos != null ? photos : new ArrayList<>();
    }
}
