/*
 * A process-wide singleton that forwards a timeslot-methods query to its own
 * PrescheduleRepository. It fills in rider credentials, city id and client info from the given
 * activity. Results and errors go straight to the caller's listeners and nothing is kept here.
 */
package via.rider.managers;

import via.rider.activities.BaseViaRiderActivity;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.repository.PrescheduleRepository;

/**
 * Asks the server which timeslot methods (booking types) a ride between two points offers, with
 * the screen's own rider credentials, city and client info.
 */
public class TimeslotsManager {

    private static TimeslotsManager instance;

    /**
     * One repository lives as long as the singleton, so every call goes through the same object.
     */
    private final PrescheduleRepository prescheduleRepository = new PrescheduleRepository();

    public static synchronized TimeslotsManager getInstance() {
        if (instance == null) {
            instance = new TimeslotsManager();
        }
        return instance;
    }

    public void getPrescheduledTimeslotsMethods(BaseViaRiderActivity activity, LatLng origin, LatLng destination,
                                                ResponseListener<PrescheduledTimeslotsMethodsResponse> listener,
                                                ErrorListener errorListener) {
        // The activity's credentials, city id and client info are read at the moment of the call;
        // origin and destination are passed on unchanged.
        prescheduleRepository.requestTimeslotsMethods(activity.getCredentialsOrExit(), activity.getCityId2(),
                activity.getClientInfo(), origin, destination, listener, errorListener);
    }
}
