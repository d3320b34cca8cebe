// Stand-in for the Smart Lock credentials API of play-services-auth (it needs Play services at run time): the hint
// picker opens no activity here, so no credential ever comes back.
package com.google.android.gms.auth.api.credentials;

import android.app.Activity;

/** Entry point of the credentials API. */
public final class Credentials {

    private Credentials() {
    }

    public static CredentialsClient getClient(Activity activity, CredentialsOptions options) {
        return new CredentialsClient(activity, options);
    }
}
