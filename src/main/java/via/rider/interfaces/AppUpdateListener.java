/*
 * Reports an available Play Core update with its update type, or a dismissal.
 */
package via.rider.interfaces;

import com.google.android.play.core.appupdate.AppUpdateInfo;

public interface AppUpdateListener {

    void onUpdateAvailable(AppUpdateInfo updateInfo, int updateType);

    void onUpdateDismissed();

}
