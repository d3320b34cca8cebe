/*
 * Holds an optional layout view and switches it between VISIBLE and GONE. Show, hide and the
 * visibility check all cope with a missing view. A canHide flag is consulted by the dispatcher
 * before hiding. The constructor sets up credential, ride and feature-toggle repositories on the
 * application context for subclasses. getContext and getResources always use the application.
 */
package via.rider.controllers;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import via.rider.ViaRiderApplication;
import via.rider.components.map.BaseLayoutView;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.Optional;
import via.rider.repository.AddressHistoryRepository;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.repository.RepositoriesContainer;

/**
 * A superclass for all ride views. Defines basic features for every ride view.
 */
public class RideView<T extends BaseLayoutView> extends BaseController {
    private static final ViaLogger logger = ViaLogger.getLogger(RideView.class);
    /**
     * Defaults to true. RideViewsDispatcher.hideAllViews leaves views with false visible.
     */
    private boolean canHide = true;
    private T view;
    protected CredentialsRepository credentialsRepository;
    protected RideRepository rideRepository;
    protected FeatureToggleRepository featureToggleRepository;

    /**
     * May receive null, as the placeholder subclasses pass; the repositories are built either way.
     */
    public RideView(T view) {
        this.view = view;
        credentialsRepository = new CredentialsRepository(ViaRiderApplication.getInstance());
        RepositoriesContainer.getInstance().getFavoritesAddressRepository();
        new AddressHistoryRepository(getContext());
        new CityRepository(getContext());
        rideRepository = new RideRepository(getContext());
        featureToggleRepository = new FeatureToggleRepository(getContext());
    }

    protected Context getContext() {
        return ViaRiderApplication.getInstance();
    }

    protected Optional<WhoAmI> getCredentials() {
        return credentialsRepository.getCredentials();
    }

    protected Resources getResources() {
        return getContext().getResources();
    }

    public T getView() {
        return view;
    }

    /**
     * Uses GONE, so the view takes no layout space. Does nothing when there is no view.
     */
    public void hideView() {
        logger.debug("RideView: hideView(): " + view);

        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public boolean isViewVisible() {
        // False when there is no view, and also when the view is INVISIBLE.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    protected void postEvent(@NonNull Object event) {
        ViaRiderApplication.getInstance().getEventBus().post(event);
    }

    public void setCanHide(boolean canHide) {
        this.canHide = canHide;
    }

    public void showView() {
        logger.debug("RideView: showView(): " + view);

        if (view != null)
            view.setVisibility(View.VISIBLE);
    }

    public boolean canHide() {
        return canHide;
    }

    /**
     * Notifies the view that the application has moved between foreground / background.
     *
     * @param appInForeground - true if app is in foreground, false otherwise.
     */
    public void onAppForegroundChange(boolean appInForeground) {

    }
}
