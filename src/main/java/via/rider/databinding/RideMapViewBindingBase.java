/*
 * Declares the views and view models that the map screen's binding exposes, and the ways to obtain
 * that binding. inflate builds the activity_map layout through DataBindingUtil with the default
 * component, and bind attaches to a view that is already inflated. The constructor, called by a
 * concrete subclass, passes the observed-field count to ViewDataBinding and stores the screen's
 * views in public final fields that screen code uses directly. The view models arrive through
 * abstract setters that a subclass implements, and are held in protected fields; four getters
 * return them.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import maacom.saptco.R;

import via.rider.activities.multileg.MultiLegBottomView;
import via.rider.components.CurrentLocationButton;
import via.rider.components.LockableScrollView;
import via.rider.components.ToolbarView;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.MapWrapperLayout;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.components.AddressBottomView;
import via.rider.components.components.CustomMapView;
import via.rider.components.components.EmailVerificationWarningViewNew;
import via.rider.components.components.FloatingPinView;
import via.rider.components.components.ImmediatePrebookingShadowView;
import via.rider.components.components.ProposalViewNew;
import via.rider.components.components.ToolbarViewNew;
import via.rider.components.components.timetable.PublicTransportTimetableBottomView;
import via.rider.components.map.AcceptedProposalView;
import via.rider.components.map.ExpenseCodeMandatoryViewNew;
import via.rider.components.map.IdleBottomButtonsView;
import via.rider.components.map.InRideView;
import via.rider.components.map.InterModalTopView;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.components.ticket.TicketToggleButtonNew;
import via.rider.features.consent_manager.view.ConsentManagerIntroBottomSheet;
import via.rider.features.subservices.SubServicesViewModel;
import via.rider.viewmodel.AddressesViewModel;
import via.rider.viewmodel.IdleMapViewModel;
import via.rider.viewmodel.IdleStateViewModel;
import via.rider.viewmodel.IdleViewModel;
import via.rider.viewmodel.ManagerViewModel;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalMapViewModel;
import via.rider.viewmodel.ProposalViewModel;
import via.rider.viewmodel.SearchingForDriverViewModel;
import via.rider.viewmodel.ToolbarViewModel;
import via.rider.viewmodel.TripGlobalViewModel;
import via.rider.viewmodel.TripSupportButtonViewModel;

/**
 * Binding parent of the map screen (layout activity_map): the drawer, the map and what lies over
 * it, the bottom sheets of each booking step, the legacy ride layouts, and the view models the
 * screen binds as live data. The constructor takes the views in the order the binding maps them
 * (the layout's bound views, then the map screen's own containers).
 */
public abstract class RideMapViewBindingBase extends ViewDataBinding {
    /**
     * The view fields are assigned once in the constructor and never change, so code may keep
     * references to them for the binding's whole life. Several, namely this one, errorLayout,
     * rideInfoView and statusView, are typed only as View, so callers must cast them before using
     * anything beyond View methods.
     */
    @NonNull
    public final View acceptedProposalButtonsLayout;
    @NonNull
    public final AcceptedProposalView acceptedProposalLayout;
    @NonNull
    public final AddressBottomView addressBottomView;
    @NonNull
    public final ImmediatePrebookingShadowView bottomShadowView;
    @NonNull
    public final CurrentLocationButton centeringButton;
    @NonNull
    public final TicketToggleButtonNew concessionView;
    @NonNull
    public final ViaDrawerLayout drawerLayout;
    @NonNull
    public final View errorLayout;
    @NonNull
    public final ExpenseCodeMandatoryViewNew expenseCodeView;
    @NonNull
    public final RelativeLayout fullWidthButtonView;
    @NonNull
    public final EmailVerificationWarningViewNew headerView;
    @NonNull
    public final IdleBottomButtonsView idleView;
    @NonNull
    public final InRideView inRideLayout;
    @NonNull
    public final RelativeLayout innerContainer;
    @NonNull
    public final MapWrapperLayout mapContainer;
    @NonNull
    public final ImmediatePrebookingShadowView mapOverlayView;
    @NonNull
    public final CustomMapView mapView;
    @NonNull
    public final MultiLegBottomView multiLegBottomView;
    @NonNull
    public final FloatingPinView pickupPinView;
    @NonNull
    public final RelativeLayout progressView;
    @NonNull
    public final ProposalViewNew proposalsBottomView;
    @NonNull
    public final RelativeLayout rideBottomLayout;
    @NonNull
    public final View rideInfoView;
    @NonNull
    public final RelativeLayout rideTopLayout;
    @NonNull
    public final View statusView;
    @NonNull
    public final GenericBottomSheetView supportActionsView;
    @NonNull
    public final PublicTransportTimetableBottomView timetableBottomView;
    @NonNull
    public final TripSupportButtonNew tippingView;
    @NonNull
    public final ToolbarViewNew toolbar;

    /**
     * Nothing in this class assigns the view-model holders, so they start as null and stay null
     * until a subclass, or a class in this package through protected access, sets them; the
     * getters return null before then.
     */
    @Nullable
    protected MutableLiveData<AddressesViewModel> addressesViewModelLiveData;
    @Nullable
    protected MutableLiveData<IdleMapViewModel> idleMapViewModelLiveData;
    @Nullable
    protected MutableLiveData<IdleStateViewModel> idleStateViewModelLiveData;
    /**
     * This is the same IdleViewModel type that the ticket button, line-details and timetable
     * bottom bindings take as their variable, so one holder can be given to each of them.
     */
    @Nullable
    protected MutableLiveData<IdleViewModel> idleViewModelLiveData;
    @Nullable
    protected MutableLiveData<ManagerViewModel> managerViewModelLiveData;
    @Nullable
    protected MutableLiveData<PrescheduleViewModel> prescheduleViewModelLiveData;
    @Nullable
    protected MutableLiveData<ProposalMapViewModel> proposalMapViewModelLiveData;
    @Nullable
    protected MutableLiveData<ProposalViewModel> proposalViewModelLiveData;
    @Nullable
    protected MutableLiveData<SearchingForDriverViewModel> searchingForDriverViewModelLiveData;
    /**
     * Unlike the other view models, this one is held directly rather than wrapped in a
     * MutableLiveData.
     */
    @Nullable
    protected SubServicesViewModel subServicesViewModel;
    @Nullable
    protected MutableLiveData<ToolbarViewModel> toolbarViewModelLiveData;
    @Nullable
    protected MutableLiveData<TripGlobalViewModel> tripGlobalViewModelLiveData;
    @Nullable
    protected MutableLiveData<TripSupportButtonViewModel> tripSupportViewModelLiveData;

    /**
     * Callers must pass the arguments in exactly this order. Many share a type, such as the
     * RelativeLayouts, the two CurrentLocationButtons, the two ImmediatePrebookingShadowViews and
     * the plain Views, so swapping two of them still compiles but puts the wrong view in a field.
     * Adding a view means a new parameter here, a new field, and a matching argument at every call
     * of this constructor.
     */
    protected RideMapViewBindingBase(Object bindingComponent, View root, int localFieldCount,
            AcceptedProposalView acceptedProposalLayout, AddressBottomView addressBottomView, IdleBottomButtonsView idleView,
            GenericBottomSheetView supportActionsView, ConsentManagerIntroBottomSheet consentManagerBottomSheet,
            CustomMapView mapView, FloatingPinView pickupPinView, ProposalViewNew proposalsBottomView,
            ViaDrawerLayout drawerLayout, EmailVerificationWarningViewNew headerView,
            ExpenseCodeMandatoryViewNew expenseCodeView, ImmediatePrebookingShadowView bottomShadowView,
            View infoWindowTalkBack, InterModalTopView interModalTopView, CurrentLocationButton centeringButton,
            CurrentLocationButton ivLegacyCurrentLocation, ImageView ivWfrSupportCenterBtn, View mapShadow,
            MultiLegBottomView multiLegBottomView, PublicTransportTimetableBottomView timetableBottomView,
            RelativeLayout rideFlowLayout, MapWrapperLayout mapContainer, RelativeLayout rlInfoViewsContainer,
            RelativeLayout rlMain, RelativeLayout rlMapContainer, RelativeLayout rlResizableView,
            RelativeLayout progressView, RelativeLayout fullWidthButtonView, RelativeLayout innerContainer,
            View shadowBottom, InRideView inRideLayout, TripSupportButtonNew tippingView,
            LockableScrollView svNotResizable, TicketToggleButtonNew concessionView, ToolbarView legacyToolbar,
            FrameLayout toolbarContainer, ToolbarViewNew toolbar, View acceptedProposalButtonsLayout,
            View errorLayout, ImmediatePrebookingShadowView mapOverlayView,
            RelativeLayout rideBottomLayout, View rideInfoView, RelativeLayout rideTopLayout, View statusView) {
        // localFieldCount sizes the parent's table of observed fields; every registration index a
        // subclass uses must be below it.
        super(bindingComponent, root, localFieldCount);
        // Fields are assigned in name order, not parameter order, so check each assignment by name
        // against its parameter when editing.
        this.acceptedProposalButtonsLayout = acceptedProposalButtonsLayout;
        this.acceptedProposalLayout = acceptedProposalLayout;
        this.addressBottomView = addressBottomView;
        this.bottomShadowView = bottomShadowView;
        this.centeringButton = centeringButton;
        this.concessionView = concessionView;
        this.drawerLayout = drawerLayout;
        this.errorLayout = errorLayout;
        this.expenseCodeView = expenseCodeView;
        this.fullWidthButtonView = fullWidthButtonView;
        this.headerView = headerView;
        this.idleView = idleView;
        this.inRideLayout = inRideLayout;
        this.innerContainer = innerContainer;
        this.mapContainer = mapContainer;
        this.mapOverlayView = mapOverlayView;
        this.mapView = mapView;
        this.multiLegBottomView = multiLegBottomView;
        this.pickupPinView = pickupPinView;
        this.progressView = progressView;
        this.proposalsBottomView = proposalsBottomView;
        this.rideBottomLayout = rideBottomLayout;
        this.rideInfoView = rideInfoView;
        this.rideTopLayout = rideTopLayout;
        this.statusView = statusView;
        this.supportActionsView = supportActionsView;
        this.timetableBottomView = timetableBottomView;
        this.tippingView = tippingView;
        this.toolbar = toolbar;
    }

    public abstract void setAddressesViewModel(@Nullable MutableLiveData<AddressesViewModel> addressesViewModel);

    public abstract void setIdleMapViewModel(@Nullable MutableLiveData<IdleMapViewModel> idleMapViewModel);

    public abstract void setIdleStateViewModel(@Nullable MutableLiveData<IdleStateViewModel> idleStateViewModel);

    public abstract void setIdleViewModel(@Nullable MutableLiveData<IdleViewModel> idleViewModel);

    public abstract void setManagerViewModel(@Nullable MutableLiveData<ManagerViewModel> managerViewModel);

    public abstract void setPrescheduleViewModel(@Nullable MutableLiveData<PrescheduleViewModel> prescheduleViewModel);

    public abstract void setProposalMapViewModel(@Nullable MutableLiveData<ProposalMapViewModel> proposalMapViewModel);

    public abstract void setProposalViewModel(@Nullable MutableLiveData<ProposalViewModel> proposalViewModel);

    public abstract void setSearchingForDriverViewModel(@Nullable MutableLiveData<SearchingForDriverViewModel> searchingForDriverViewModel);

    /**
     * Takes the view model itself, not a live-data holder, to match its field.
     */
    public abstract void setSubServicesViewModel(@Nullable SubServicesViewModel subServicesViewModel);

    public abstract void setToolbarViewModel(@Nullable MutableLiveData<ToolbarViewModel> toolbarViewModel);

    public abstract void setTripGlobalViewModel(@Nullable MutableLiveData<TripGlobalViewModel> tripGlobalViewModel);

    /**
     * The field this setter corresponds to is named tripSupportViewModelLiveData, without
     * "Button", and has no getter.
     */
    public abstract void setTripSupportButtonViewModel(@Nullable MutableLiveData<TripSupportButtonViewModel> tripSupportButtonViewModel);

    /**
     * Only four view models have getters here; code outside this package and its subclasses cannot
     * read the others back from the binding.
     */
    @Nullable
    public MutableLiveData<AddressesViewModel> getAddressesViewModel() {
        // Returns the holder, not the view model, so callers read its current value or observe it
        // themselves; the holder and its value may each be null.
        return addressesViewModelLiveData;
    }

    @Nullable
    public MutableLiveData<IdleMapViewModel> getIdleMapViewModel() {
        return idleMapViewModelLiveData;
    }

    @Nullable
    public MutableLiveData<IdleViewModel> getIdleViewModel() {
        return idleViewModelLiveData;
    }

    @Nullable
    public MutableLiveData<ProposalMapViewModel> getProposalMapViewModel() {
        return proposalMapViewModelLiveData;
    }

    /**
     * The return type fixes the generic type of DataBindingUtil.inflate, so if the binding made
     * for activity_map is not a RideMapViewBindingBase, the cast fails at run time.
     */
    @NonNull
    public static RideMapViewBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true, the layout is added to root at once; with false, root only
        // supplies the layout parameters.
        return DataBindingUtil.inflate(inflater, R.layout.activity_map, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RideMapViewBindingBase inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the layout parameters of the layout's root element are not applied, so
        // the caller sets them when adding the view to a container.
        return DataBindingUtil.inflate(inflater, R.layout.activity_map, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Returns the binding already attached to the view if there is one, otherwise builds one from
     * the layout tag the view carries; the view must be the root of an inflated activity_map.
     */
    public static RideMapViewBindingBase bind(@NonNull View view) {
        return DataBindingUtil.bind(view, DataBindingUtil.getDefaultComponent());
    }
}
