/*
 * Manages the passenger and item types a rider can choose: it requests them from the server,
 * stores them per city in a repository, and keeps an in-memory copy stamped with the time plus a
 * separately set snapshot. requestPassengersTypes stores a non-empty server response for the city
 * before handing it on. getValidPlusOneTypes later reads the in-memory copy if it is under an hour
 * old, otherwise the repository for the current city. The static helpers copy and sum lists with
 * RxJava and block until they finish. getInstance creates a single shared instance lazily.
 */
package via.rider.managers;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import maacom.saptco.R;

import via.rider.ViaRiderApplication;
import via.rider.activities.BaseViaRiderActivity;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.rider.PlusOneResponse;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.request.PlusOneTypesRequest;
import via.rider.frontend.request.body.PlusOneTypesRequestBody;
import via.rider.frontend.response.GetPassengersTypesResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.PlusOneTypeRepository;
import via.rider.repository.ProposalsRepository;
import via.rider.repository.repository.RepositoriesContainer;

public class PlusOneTypesManager {

    private static final ViaLogger logger = ViaLogger.getLogger(PlusOneTypesManager.class);
    private static PlusOneTypesManager instance;
    private final FeatureToggleRepository featureToggleRepository;
    private PlusOneTypeRepository plusOneTypeRepository;
    /**
     * The first value is the time in milliseconds when the copy was stored, which
     * getValidPlusOneTypes uses to judge freshness.
     */
    private Pair<Long, PlusOneResponse> cachedPlusOneTypes;
    /**
     * Kept apart from the cache: it is only set and read, and reset leaves it in place.
     */
    private PlusOneResponse plusOneTypesSnapshot;

    private PlusOneTypesManager(Context context) {
        plusOneTypeRepository = new PlusOneTypeRepository(context);
        featureToggleRepository = new FeatureToggleRepository(context);
    }

    private PlusOneTypesManager() {
        ViaRiderApplication application = ViaRiderApplication.getInstance();
        plusOneTypeRepository = new PlusOneTypeRepository(application);
        featureToggleRepository = new FeatureToggleRepository(application);
    }

    /**
     * Saving happens before the listener runs, so the listener already sees the repository updated
     * for this city.
     */
    private void savePlusOneTypesAndRespond(Long cityId, ResponseListener<GetPassengersTypesResponse> listener, GetPassengersTypesResponse passengersTypesResponse) {
        plusOneTypeRepository.savePlusOneTypes(cityId, passengersTypesResponse);
        listener.onResponse(passengersTypesResponse);
    }


    /**
     * Maps each type in list order; callers collect the result with toList().blockingGet(), which
     * completes on the calling thread because fromIterable is given no scheduler.
     */
    private static Observable<PlusOneType> mapPlusOneTypes( @NonNull List<PlusOneType> plusOneTypes, Function<PlusOneType, PlusOneType> mapper) {
        return Observable.fromIterable(plusOneTypes)
                .map(mapper);
    }

    /**
     * Makes a field-by-field copy so callers can change counts without touching the source list; a
     * null or empty input gives null, not an empty list.
     */
    public static List<PlusOneType> copyPlusOneTypes(@Nullable List<PlusOneType> plusOneTypes) {
        return ListUtils.isEmpty(plusOneTypes) ? null : mapPlusOneTypes(plusOneTypes,
                plusOneType -> new PlusOneType(plusOneType.getId(), plusOneType.getCurrentPassengersCount(), plusOneType.getMaxPassengersCount(),
                        plusOneType.getMinPassengersCount(), plusOneType.getSubtitle(), plusOneType.getTitle(), plusOneType.getIcon(), plusOneType.isItem()))
                .toList().blockingGet();
    }

    /**
     * Copies of the types for the passengers screen, each starting at no fewer than its minimum;
     * null for a null or empty list.
     */
    @Nullable
    public static List<PlusOneType> preparePlusOneTypes(@Nullable List<PlusOneType> plusOneTypes) {
        // For example, current 0 with minimum 1 becomes 1, current 3 with minimum 1 stays 3, and a
        // null minimum keeps the current count.
        return ListUtils.isEmpty(plusOneTypes) ? null : mapPlusOneTypes(plusOneTypes,
                plusOneType -> new PlusOneType(plusOneType.getId(),
                        plusOneType.getMinPassengersCount() == null ? plusOneType.getCurrentPassengersCount()
                                : Math.max(plusOneType.getCurrentPassengersCount(), plusOneType.getMinPassengersCount()),
                        plusOneType.getMaxPassengersCount(), plusOneType.getMinPassengersCount(), plusOneType.getSubtitle(),
                        plusOneType.getTitle(), plusOneType.getIcon(), plusOneType.isItem()))
                .toList().blockingGet();
    }

    /**
     * The context matters only on the first call; later calls return the existing instance
     * whatever context is passed.
     */
    public static synchronized PlusOneTypesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlusOneTypesManager(context);
        }

        return instance;
    }

    public static synchronized PlusOneTypesManager getInstance() {
        return getInstance(ViaRiderApplication.getInstance());
    }

    public static int countPassengers(@Nullable List<PlusOneType> plusOneTypes) {
        return countPassengersFiltered(plusOneTypes, false);
    }

    /**
     * With filtering on, item types are left out so only people are counted. For example,
     * passenger types with counts 2 and 1 plus an item with count 1 give 4 unfiltered and 3
     * filtered. A null or empty list gives 0.
     */
    public static int countPassengersFiltered(@Nullable List<PlusOneType> plusOneTypes, boolean currentPassengersFiltered) {

        return ListUtils.isEmpty(plusOneTypes) ? 0 :
                Observable.fromIterable(plusOneTypes)
                .filter(type -> currentPassengersFiltered ? !type.isItem() : true)
                .map(PlusOneType::getCurrentPassengersCount)
                .reduce(0, (i1,i2) -> i1+i2)
                .blockingGet();
    }

    private GetPassengersTypesResponse fetchPlusOneTypesFromRepository() {
        // Reads the city id from the city repository at call time rather than taking it as an
        // argument.
        return plusOneTypeRepository.getPlusOneTypes(RepositoriesContainer.getInstance().getCityRepository().getCity().getCityId());
    }

    /**
     * Dereferences getCachedPlusOneTypes, which returns null when nothing is cached;
     * countCachedItems and countCachedPassengers call this through ObjectUtils.resolveOrNull.
     */
    private List getCachedItems() {
        return getCachedPlusOneTypes().getPlusOneTypesItems();
    }

    private List getCachedPassengers() {
        return getCachedPlusOneTypes().getPlusOneTypesPassengers();
    }

    private void requestPlusOneTypes(@NonNull Context context,
                                    @NonNull ResponseListener<GetPassengersTypesResponse> listener,
                                     @Nullable ErrorListener errorListener,
                                     WhoAmI whoAmI, Long cityId, ClientInfo clientInfo) {
        BaseRequest<GetPassengersTypesResponse, PlusOneTypesRequestBody> request = new PlusOneTypesRequest(whoAmI, cityId, clientInfo, response -> {
            logger.debug("ConcessionPlusOne: response received");

            // Only a response with at least one passenger type reaches the listener. A null or
            // empty response becomes a server-error APIError, and it is dropped if no error
            // listener was given.
            if (response != null && !ListUtils.isEmpty(response.getPlusOneTypePassengers())) {
                listener.onResponse(response);
            } else if (errorListener != null) {
                logger.debug("ConcessionPlusOne: empty response received");
                errorListener.onErrorResponse(new APIError(context.getResources().getString(R.string.error_server)));
            }

            // Both the success and error callbacks remove the request from sSentRequests.
            ProposalsRepository.sSentRequests.remove(PlusOneTypesRequest.class);
        }, error -> {
            logger.error("ConcessionPlusOne: onErrorResponse", error);
            if(errorListener != null) {
                errorListener.onErrorResponse(error);
            }
            ProposalsRepository.sSentRequests.remove(PlusOneTypesRequest.class);
        });

        request.send();
        // Registers the sent request in sSentRequests under its class.
        ProposalsRepository.sSentRequests.put(PlusOneTypesRequest.class, request);
    }

    public void requestPassengersTypes(@NonNull Context context,
                                    @NonNull ResponseListener<GetPassengersTypesResponse> listener,
                                    @NonNull ErrorListener errorListener, @NonNull ActionCallback<Boolean> onStarted, WhoAmI whoAmI, Long cityId, ClientInfo clientInfo) {
        // onStarted receives true before the request is sent.
        onStarted.call(true);

        logger.warning("ConcessionPlusOne: getPassengersTypesResponse is empty, requesting a new one");
        // Wraps the listener so a successful response is stored for cityId before the caller sees
        // it.
        requestPlusOneTypes(context, response -> savePlusOneTypesAndRespond(cityId, listener, response), errorListener, whoAmI, cityId, clientInfo);
    }

    /**
     * Caches copies of the given types with the current time; a null passenger list clears the cache.
     */
    public void cachePlusOneTypes(@Nullable List<PlusOneType> plusOneTypePassengers, @Nullable List<PlusOneType> plusOneTypeItems){
        // A null passenger list clears the cache whatever items are passed; a null or empty item
        // list is stored as null.
        if(plusOneTypePassengers != null)
            cachedPlusOneTypes = new Pair<>(System.currentTimeMillis(), new PlusOneResponse(copyPlusOneTypes(plusOneTypePassengers), copyPlusOneTypes(plusOneTypeItems)));
        else
            cachedPlusOneTypes = null;
    }

    public void setPlusOneTypesSnapshot(@Nullable PlusOneResponse plusOneTypesSnapshot){
        this.plusOneTypesSnapshot = plusOneTypesSnapshot;
    }

    public void clearPlusOneTypes(@NonNull Long cityId) {
        plusOneTypeRepository.clearPlusOneTypes(cityId);
    }

    public void reset() {
        // Clears both the repository and the in-memory cache, but not the snapshot.
        plusOneTypeRepository.drop();
        cachePlusOneTypes(null, null);
    }

    public PlusOneResponse fetchPlusOneTypes() {
        PlusOneResponse response = new PlusOneResponse();
        // When the repository read gives null, the result is an empty PlusOneResponse rather than
        // null.
        GetPassengersTypesResponse repoResponse = ObjectUtils.resolveOrNull(() -> fetchPlusOneTypesFromRepository());

        if (repoResponse != null) {
            response = new PlusOneResponse(copyPlusOneTypes(repoResponse.getPlusOneTypePassengers()), copyPlusOneTypes(repoResponse.getPlusOneTypeItems()));
        }

        return response;
    }

    public int getAllowedPassengerCount(int defaultPassengers, @Nullable List<PlusOneType> plusOneTypesPassengers) {
        // With the extra-passenger step enabled, the count is the sum of non-item types; otherwise
        // defaultPassengers is returned unchanged.
        return featureToggleRepository.isAddExtraPassengerStepAllowed()? countPassengersFiltered(plusOneTypesPassengers, true) : defaultPassengers;
    }

    public PlusOneTypeRepository getPlusOneTypeRepository() {
        return plusOneTypeRepository;
    }

    @Nullable
    public PlusOneResponse getCachedPlusOneTypes() {
        // Returns null when nothing is cached; unlike getValidPlusOneTypes, it ignores the age of
        // the copy.
        return cachedPlusOneTypes!= null? cachedPlusOneTypes.second : null;
    }

    public void requestPassengersTypesForActivity(@NonNull BaseViaRiderActivity baseViaRiderActivity, @NonNull ResponseListener<GetPassengersTypesResponse> listener,
                                                  @NonNull ErrorListener errorListener, @NonNull ActionCallback<Boolean> onStarted) {
        // Takes credentials, city id and client info from the activity.
        requestPassengersTypes(baseViaRiderActivity, listener, errorListener, onStarted, baseViaRiderActivity.getCredentialsOrExit(), baseViaRiderActivity.getCityId2(), baseViaRiderActivity.getClientInfo());
    }

    public List<PlusOneType> getValidPlusOneTypes() {
        List<PlusOneType> fetchPlusOneTypes;

        // The limit is 60*60*1000 = 3,600,000 ms, that is, one hour.
        if (cachedPlusOneTypes != null && ((System.currentTimeMillis() - cachedPlusOneTypes.first) < 60*60*1000)) { // Allow cached data if it's fresh enough (less than an hour old)
            fetchPlusOneTypes = toPlusOneTypeList(cachedPlusOneTypes.second);
        } else {
            fetchPlusOneTypes = toPlusOneTypeList(fetchPlusOneTypes());
        }

        if(!ListUtils.isEmpty(fetchPlusOneTypes)) {
            // Each copy keeps only id, current count, minimum and item flag, with max, subtitle,
            // title and icon set to null. Types with a count of 0 are removed, so the result can
            // be an empty list.
            return mapPlusOneTypes(fetchPlusOneTypes,
                    plusOneType -> new PlusOneType(plusOneType.getId(), plusOneType.getCurrentPassengersCount(), null,
                    plusOneType.getMinPassengersCount(), null, null, null, plusOneType.isItem()))
            .filter(plusOneType -> plusOneType.getCurrentPassengersCount() > 0)
            .toList().blockingGet();
        } else {
            // An empty source also clears the in-memory copy, so the next call goes to the
            // repository.
            cachedPlusOneTypes = null;
            return null;
        }
    }

    @Nullable
    private List<PlusOneType> toPlusOneTypeList(@Nullable PlusOneResponse plusOneResponse) {
        List<PlusOneType> plusOneTypes = null;

        if (plusOneResponse != null) {
            plusOneTypes = ListUtils.isEmpty(plusOneResponse.getPlusOneTypesPassengers()) ? new ArrayList<>() : new ArrayList<>(plusOneResponse.getPlusOneTypesPassengers());
            if (!ListUtils.isEmpty(plusOneResponse.getPlusOneTypesItems())) {
                plusOneTypes.addAll(plusOneResponse.getPlusOneTypesItems());
            }

        }

        return plusOneTypes;
    }

    @Nullable
    public PlusOneResponse getPlusOneTypesSnapshot(){
        return plusOneTypesSnapshot;
    }

    public int countCachedItems(){
        // Gives 0 when nothing is cached.
        return PlusOneTypesManager.countPassengers(ObjectUtils.resolveOrNull(()->getCachedItems()));
    }

    public int countCachedPassengers(){
        return PlusOneTypesManager.countPassengers(ObjectUtils.resolveOrNull(()->getCachedPassengers()));
    }

}
