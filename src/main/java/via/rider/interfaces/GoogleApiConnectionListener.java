/*
 * Receives Google API connection success with its Bundle, or failure with its ConnectionResult.
 */
package via.rider.interfaces;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public interface GoogleApiConnectionListener {
    void onConnected2(Bundle bundle);
    void onConnectionFailed2(ConnectionResult connectionResult);
}
