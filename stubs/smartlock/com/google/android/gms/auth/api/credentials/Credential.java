// Stand-in for the Smart Lock credentials API of play-services-auth (it needs Play services at run time): the hint
// picker opens no activity here, so no credential ever comes back.
package com.google.android.gms.auth.api.credentials;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

/** A credential the hint picker hands back in its result under {@link #EXTRA_KEY}. */
public class Credential implements Parcelable {

    public static final String EXTRA_KEY = "com.google.android.gms.credentials.Credential";

    private final String id;
    @Nullable
    private final String givenName;
    @Nullable
    private final String familyName;

    public Credential(String id, @Nullable String givenName, @Nullable String familyName) {
        this.id = id;
        this.givenName = givenName;
        this.familyName = familyName;
    }

    protected Credential(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }

    public String getId() {
        return id;
    }

    @Nullable
    public String getGivenName() {
        return givenName;
    }

    @Nullable
    public String getFamilyName() {
        return familyName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels only the id and the two names, in the order the Parcel constructor reads them
        // back. The Play-services Credential also carries a name, password, account type and
        // picture.
        dest.writeString(id);
        dest.writeString(givenName);
        dest.writeString(familyName);
    }

    public static final Creator<Credential> CREATOR = new Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel in) {
            return new Credential(in);
        }

        @Override
        public Credential[] newArray(int size) {
            return new Credential[size];
        }
    };
}
