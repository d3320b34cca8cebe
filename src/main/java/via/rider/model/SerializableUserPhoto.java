/*
 * Pairs a rider id with the address of the chosen photo image, a plain serializable holder with
 * getters and setters.
 */
package via.rider.model;

import java.io.Serializable;

/** The photo a rider chose for the profile, by the address of the image. */
public class SerializableUserPhoto implements Serializable {

    private long userId;
    private String photoUrl;

    public SerializableUserPhoto() {
    }

    /**
     * Stores both values as given, without checking the address.
     */
    public SerializableUserPhoto(long userId, String photoUrl) {
        this.userId = userId;
        this.photoUrl = photoUrl;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
