/*
 * Receives the Intent data returned as a result.
 */
package via.rider.interfaces;

import android.content.Intent;

public interface IntentResultListener {
    void onIntentResult(Intent data);
}
