// Stand-in for the Forter fraud-prevention SDK's client interface, under the minified name the app calls.
package com.forter.mobile.fortersdk.interfaces;

import android.app.Application;
import android.content.Context;

import com.forter.mobile.fortersdk.models.ForterAccountIDType;
import com.forter.mobile.fortersdk.models.TrackType;

public interface c {

    /** Sets the SDK up with the site id and this device's id. */
    void e(Context context, String siteId, String deviceId);

    /** The lifecycle callbacks through which the SDK follows the app's activities. */
    Application.ActivityLifecycleCallbacks a();

    /** Records an action. */
    void g(TrackType trackType);

    /** Sets an account id of the given kind. */
    void c(ForterAccountIDType type, String accountId);
}
