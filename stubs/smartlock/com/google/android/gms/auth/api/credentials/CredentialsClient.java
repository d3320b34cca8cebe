// Stand-in for the Smart Lock credentials API of play-services-auth (it needs Play services at run time): the hint
// picker opens no activity here, so no credential ever comes back.
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The client of the credentials API. Its hint picker is a Play-services screen; the intent it gives names that screen
 * in the Play-services package, which is not installed here, so starting it shows nothing.
 */
public class CredentialsClient {

    static final String ACTION_HINT_PICKER = "com.google.android.gms.auth.api.credentials.PICKER";
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private final Context context;
    private final CredentialsOptions options;

    CredentialsClient(Context context, CredentialsOptions options) {
        this.context = context;
        this.options = options;
    }

    public PendingIntent getHintPickerIntent(HintRequest request) {
        // The hint request is never put in the intent, so none of its settings reach the picker.
        Intent intent = new Intent(ACTION_HINT_PICKER).setPackage(PLAY_SERVICES_PACKAGE);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
