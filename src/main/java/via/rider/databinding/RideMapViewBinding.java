package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import maacom.saptco.R;
import via.rider.components.components.ProposalViewNew;
import via.rider.model.RecentExpenseCode;
import via.rider.statemachine.AnimatedVisibility;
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
 * Binding for the ride map layout. Each bit i of mDirtyFlags (0 to 23) marks local field id i as
 * changed, and bit 24 (0x1000000) marks a full rebind. Every mask in executeBindings includes bit
 * 24, so invalidateAll refreshes every view.
 */
public class RideMapViewBinding extends RideMapViewBindingBase {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // These views have ids but no expressions. The values are their slots in the bindings
        // array from mapBindings, 21 to 41. They must match the casts passed to the super
        // constructor.
        sViewsWithIds.put(R.id.drawerLayout, 21);
        sViewsWithIds.put(R.id.rlMain, 22);
        sViewsWithIds.put(R.id.svNotResizable, 23);
        sViewsWithIds.put(R.id.rlMapContainer, 24);
        sViewsWithIds.put(R.id.rlCustomMapContainer, 25);
        sViewsWithIds.put(R.id.infoWindowTalkBack, 26);
        sViewsWithIds.put(R.id.shadowBottom, 27);
        sViewsWithIds.put(R.id.rlInfoViewsContainer, 28);
        sViewsWithIds.put(R.id.ivWfrSupportCenterBtn, 29);
        sViewsWithIds.put(R.id.ivLegacyCurrentLocation, 30);
        sViewsWithIds.put(R.id.mapShadow, 31);
        sViewsWithIds.put(R.id.rideFlowLayout, 32);
        sViewsWithIds.put(R.id.accepted_proposal_layout, 33);
        sViewsWithIds.put(R.id.rlResizableView, 34);
        sViewsWithIds.put(R.id.spread_the_love_layout, 35);
        sViewsWithIds.put(R.id.inter_modal_top_view, 36);
        sViewsWithIds.put(R.id.toolbarContainer, 37);
        sViewsWithIds.put(R.id.toolbar, 38);
        sViewsWithIds.put(R.id.bsGenericBottomSheet, 39);
        sViewsWithIds.put(R.id.consentManagerBottomSheet, 40);
        sViewsWithIds.put(R.id.rlSimpleProgress, 41);
        sViewsWithIds.put(R.id.acceptedProposalButtonsLayout, 42);
        sViewsWithIds.put(R.id.errorLayout, 44);
        sViewsWithIds.put(R.id.mapOverlayView, 46);
        sViewsWithIds.put(R.id.rideBottomLayout, 47);
        sViewsWithIds.put(R.id.rideInfoView, 48);
        sViewsWithIds.put(R.id.rideTopLayout, 49);
        sViewsWithIds.put(R.id.statusView, 50);
    }

    // views
    @NonNull
    private final android.widget.FrameLayout mRootFrame;
    @NonNull
    private final android.widget.RelativeLayout mResizableContainer;
    // OnChangeListeners
    private InverseBindingListener onBaseViewModelChange = new InverseBindingListener() {
        @Override
        public void onChange() {
            // This copies the child view's value back into the LiveData this binding holds. If no
            // LiveData is set, the change is dropped. addressBottomView and headerView
            // both write to the same LiveData, so the last edit wins.
            MutableLiveData<AddressesViewModel> val;
            androidx.lifecycle.LiveData baseViewModelInverse = addressBottomView.getViewModelLiveData();
            val = addressesViewModelLiveData;
            if (val != null) {
                val.setValue((AddressesViewModel) baseViewModelInverse.getValue());
            }
        }
    };
    private InverseBindingListener onSecondaryViewModelChange = new InverseBindingListener() {
        @Override
        public void onChange() {
            MutableLiveData<IdleMapViewModel> val;
            androidx.lifecycle.LiveData secondaryViewModelInverse = centeringButton.getViewModelLiveData();
            val = idleMapViewModelLiveData;
            if (val != null) {
                val.setValue((IdleMapViewModel) secondaryViewModelInverse.getValue());
            }
        }
    };
    private InverseBindingListener onBookingMarkersChange = new InverseBindingListener() {
        @Override
        public void onChange() {
            MutableLiveData<ProposalMapViewModel> val;
            // The map view exposes its marker view model through getBookingMarkersViewModel rather
            // than getViewModelLiveData, matching the map-specific adapter used at 900.
            LiveData bookingMarkersInverse = mapView.getBookingMarkersViewModel();
            val = proposalMapViewModelLiveData;
            if (val != null) {
                val.setValue((ProposalMapViewModel) bookingMarkersInverse.getValue());
            }
        }
    };
    private InverseBindingListener onThirdViewModelChange = new InverseBindingListener() {
        @Override
        public void onChange() {
            MutableLiveData<IdleStateViewModel> val;
            androidx.lifecycle.LiveData thirdViewModelInverse = pickupPinView.getViewModelLiveData();
            val = idleStateViewModelLiveData;
            if (val != null) {
                val.setValue((IdleStateViewModel) thirdViewModelInverse.getValue());
            }
        }
    };
    private InverseBindingListener onProposalViewModelChange = new InverseBindingListener() {
        @Override
        public void onChange() {
            MutableLiveData<ProposalViewModel> val;
            androidx.lifecycle.LiveData proposalViewModelInverse = proposalsBottomView.getViewModelLiveData();
            val = proposalViewModelLiveData;
            if (val != null) {
                val.setValue((ProposalViewModel) proposalViewModelInverse.getValue());
            }
        }
    };
    private InverseBindingListener onRideViewModelChange = new InverseBindingListener() {
        @Override
        public void onChange() {
            MutableLiveData<AddressesViewModel> val;
            // This writes to the same addresses LiveData as onBaseViewModelChange. The two
            // listeners differ only in the view they read from.
            androidx.lifecycle.LiveData rideViewModelInverse = headerView.getViewModelLiveData();
            val = addressesViewModelLiveData;
            if (val != null) {
                val.setValue((AddressesViewModel) rideViewModelInverse.getValue());
            }
        }
    };
    private InverseBindingListener onProposalViewModelChangeAlt = new InverseBindingListener() {
        @Override
        public void onChange() {
            MutableLiveData<ProposalViewModel> val;
            // This shares the proposal LiveData with onProposalViewModelChange, so edits from
            // multiLegBottomView and proposalsBottomView overwrite each other.
            androidx.lifecycle.LiveData proposalViewModelInverse = multiLegBottomView.getViewModelLiveData();
            val = proposalViewModelLiveData;
            if (val != null) {
                val.setValue((ProposalViewModel) proposalViewModelInverse.getValue());
            }
        }
    };
    private InverseBindingListener onPrescheduleViewModelChange = new InverseBindingListener() {
        @Override
        public void onChange() {
            MutableLiveData<IdleViewModel> val;
            androidx.lifecycle.LiveData prescheduleViewModelInverse = idleView.getViewModelLiveData();
            val = idleViewModelLiveData;
            if (val != null) {
                val.setValue((IdleViewModel) prescheduleViewModelInverse.getValue());
            }
        }
    };
    private InverseBindingListener onPublicTransportViewModelChange = new InverseBindingListener() {
        @Override
        public void onChange() {
            MutableLiveData<TripSupportButtonViewModel> val;
            androidx.lifecycle.LiveData publicTransportViewModelInverse = tippingView.getViewModelLiveData();
            val = tripSupportViewModelLiveData;
            if (val != null) {
                val.setValue((TripSupportButtonViewModel) publicTransportViewModelInverse.getValue());
            }
        }
    };
    private InverseBindingListener onBookingViewModelChange = new InverseBindingListener() {
        @Override
        public void onChange() {
            MutableLiveData<IdleViewModel> val;
            // This shares the idle LiveData with onPrescheduleViewModelChange, feeding edits from
            // concessionView into the same LiveData as idleView.
            androidx.lifecycle.LiveData bookingViewModelInverse = concessionView.getViewModelLiveData();
            val = idleViewModelLiveData;
            if (val != null) {
                val.setValue((IdleViewModel) bookingViewModelInverse.getValue());
            }
        }
    };
    private InverseBindingListener onToolbarViewModelChange = new InverseBindingListener() {
        @Override
        public void onChange() {
            MutableLiveData<ToolbarViewModel> val;
            androidx.lifecycle.LiveData toolbarViewModelInverse = toolbar.getViewModelLiveData();
            val = toolbarViewModelLiveData;
            if (val != null) {
                val.setValue((ToolbarViewModel) toolbarViewModelInverse.getValue());
            }
        }
    };
    /**
     * This starts at all bits set so a binding created before invalidateAll still reports pending
     * work. The constructor then narrows it to the full rebind bit.
     */
    private long mDirtyFlags = -1L;

    public RideMapViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 51 slots cover indexes 0 to 50, the highest one in sViewsWithIds. Adding a view with
        // an id needs a larger count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 51, sIncludes, sViewsWithIds));
    }

    private RideMapViewBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 24 is the number of local field ids this binding observes (0 to 23), the same range used
        // by onFieldChange and the updateRegistration calls.
        super(bindingComponent, root, 24
                , (via.rider.components.map.AcceptedProposalView) bindings[33]
                , (via.rider.components.components.AddressBottomView) bindings[12]
                , (via.rider.components.map.IdleBottomButtonsView) bindings[7]
                , (via.rider.components.GenericBottomSheetView) bindings[39]
                , (via.rider.features.consent_manager.view.ConsentManagerIntroBottomSheet) bindings[40]
                , (via.rider.components.components.CustomMapView) bindings[1]
                , (via.rider.components.components.FloatingPinView) bindings[2]
                , (via.rider.components.components.ProposalViewNew) bindings[8]
                , (via.rider.components.ViaDrawerLayout) bindings[21]
                , (via.rider.components.components.EmailVerificationWarningViewNew) bindings[11]
                , (via.rider.components.map.ExpenseCodeMandatoryViewNew) bindings[9]
                , (via.rider.components.components.ImmediatePrebookingShadowView) bindings[3]
                , (android.view.View) bindings[26]
                , (via.rider.components.map.InterModalTopView) bindings[36]
                , (via.rider.components.CurrentLocationButton) bindings[6]
                , (via.rider.components.CurrentLocationButton) bindings[30]
                , (android.widget.ImageView) bindings[29]
                , (android.view.View) bindings[31]
                , (via.rider.activities.multileg.MultiLegBottomView) bindings[14]
                , (via.rider.components.components.timetable.PublicTransportTimetableBottomView) bindings[13]
                , (android.widget.RelativeLayout) bindings[32]
                , (via.rider.components.MapWrapperLayout) bindings[25]
                , (android.widget.RelativeLayout) bindings[28]
                , (android.widget.RelativeLayout) bindings[22]
                , (android.widget.RelativeLayout) bindings[24]
                , (android.widget.RelativeLayout) bindings[34]
                , (android.widget.RelativeLayout) bindings[41]
                , (android.widget.RelativeLayout) bindings[15]
                , (android.widget.RelativeLayout) bindings[17]
                , (android.view.View) bindings[27]
                , (via.rider.components.map.InRideView) bindings[35]
                , (via.rider.components.support.TripSupportButtonNew) bindings[5]
                , (via.rider.components.LockableScrollView) bindings[23]
                , (via.rider.components.ticket.TicketToggleButtonNew) bindings[4]
                , (via.rider.components.ToolbarView) bindings[38]
                , (android.widget.FrameLayout) bindings[37]
                , (via.rider.components.components.ToolbarViewNew) bindings[10]
                , (android.view.View) bindings[42]
                , (android.view.View) bindings[44]
                , (via.rider.components.components.ImmediatePrebookingShadowView) bindings[46]
                , (android.widget.RelativeLayout) bindings[47]
                , (android.view.View) bindings[48]
                , (android.widget.RelativeLayout) bindings[49]
                , (android.view.View) bindings[50]
        );
        // This must come before any executeBindings call, since every binding adapter is reached
        // through mBindingComponent.
        ensureBindingComponentIsNotNull(BindingAdapters.class);
        // Clearing the tags that mapBindings used to find these views stops a later lookup from
        // mistaking them for unbound views.
        this.addressBottomView.setTag(null);
        this.centeringButton.setTag(null);
        this.mapView.setTag(null);
        this.pickupPinView.setTag(null);
        this.proposalsBottomView.setTag(null);
        this.headerView.setTag(null);
        this.expenseCodeView.setTag(null);
        this.fullWidthButtonView.setTag(null);
        this.bottomShadowView.setTag(null);
        this.mRootFrame = (android.widget.FrameLayout) bindings[0];
        this.mRootFrame.setTag(null);
        // Slots 18, 19 and 20 can be null when the inflated layout variant lacks those views, so
        // ViewTagBinder runs only for views that exist.
        if (bindings[18] != null) {
            ViewTagBinder.bind((android.view.View) bindings[18]);
        }
        this.mResizableContainer = (android.widget.RelativeLayout) bindings[16];
        this.mResizableContainer.setTag(null);
        if (bindings[19] != null) {
            ViewTagBinder.bind((android.view.View) bindings[19]);
        }
        if (bindings[20] != null) {
            ViewTagBinder.bind((android.view.View) bindings[20]);
        }
        this.multiLegBottomView.setTag(null);
        this.idleView.setTag(null);
        this.timetableBottomView.setTag(null);
        this.innerContainer.setTag(null);
        this.tippingView.setTag(null);
        this.concessionView.setTag(null);
        this.toolbar.setTag(null);
        setRootTag(root);
        // This runs last, after every view field and the root tag are in place, because the rebind
        // it schedules reads all of them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This is an assignment, not an OR. Any single-field bits already set are dropped,
            // which is harmless because bit 24 alone selects every block.
            mDirtyFlags = 0x1000000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero bit counts, including bits whose blocks are not yet applied, so this
            // reports true until executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        // Unknown variable ids return false so the caller can tell the variable does not belong to
        // this layout.
        boolean variableSet = true;
        if (12 == variableId) {
            setPrescheduleViewModel((MutableLiveData<PrescheduleViewModel>) variable);
        } else if (8 == variableId) {
            setIdleViewModel((MutableLiveData<IdleViewModel>) variable);
        } else if (17 == variableId) {
            setSubServicesViewModel((via.rider.features.subservices.SubServicesViewModel) variable);
        } else if (6 == variableId) {
            setTripGlobalViewModel((MutableLiveData<TripGlobalViewModel>) variable);
        } else if (19 == variableId) {
            setToolbarViewModel((MutableLiveData<ToolbarViewModel>) variable);
        } else if (16 == variableId) {
            setSearchingForDriverViewModel((MutableLiveData<SearchingForDriverViewModel>) variable);
        } else if (2 == variableId) {
            setAddressesViewModel((MutableLiveData<AddressesViewModel>) variable);
        } else if (5 == variableId) {
            setIdleStateViewModel((MutableLiveData<IdleStateViewModel>) variable);
        } else if (14 == variableId) {
            setProposalViewModel((MutableLiveData<ProposalViewModel>) variable);
        } else if (3 == variableId) {
            setProposalMapViewModel((MutableLiveData<ProposalMapViewModel>) variable);
        } else if (9 == variableId) {
            setTripSupportButtonViewModel((MutableLiveData<TripSupportButtonViewModel>) variable);
        } else if (7 == variableId) {
            setIdleMapViewModel((MutableLiveData<IdleMapViewModel>) variable);
        } else if (10 == variableId) {
            setManagerViewModel((MutableLiveData<ManagerViewModel>) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setPrescheduleViewModel(@Nullable MutableLiveData<PrescheduleViewModel> PrescheduleViewModel) {
    }

    @Override
    public void setIdleViewModel(@Nullable MutableLiveData<IdleViewModel> RouteViewModel) {
        // Rebinding to the new LiveData drops the observer on the previous one. A null argument
        // only unregisters, and later reads in executeBindings see null.
        updateLiveDataRegistration(1, RouteViewModel);
        this.idleViewModelLiveData = RouteViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        // The property id (8) is the one setVariable dispatches on, not the local field id (1).
        // The two numbering schemes are independent.
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public void setSubServicesViewModel(@Nullable via.rider.features.subservices.SubServicesViewModel SubserviceState) {
        // This is the only variable observed as an observable object rather than as LiveData, so
        // its changes arrive through onFieldChange with local id 2.
        updateRegistration(2, SubserviceState);
        this.subServicesViewModel = SubserviceState;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    public void setTripGlobalViewModel(@Nullable MutableLiveData<TripGlobalViewModel> TimetableViewModel) {
        updateLiveDataRegistration(3, TimetableViewModel);
        this.tripGlobalViewModelLiveData = TimetableViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setToolbarViewModel(@Nullable MutableLiveData<ToolbarViewModel> ToolbarViewModel) {
        updateLiveDataRegistration(4, ToolbarViewModel);
        this.toolbarViewModelLiveData = ToolbarViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    public void setSearchingForDriverViewModel(@Nullable MutableLiveData<SearchingForDriverViewModel> RideSummaryViewModel) {
    }

    @Override
    public void setAddressesViewModel(@Nullable MutableLiveData<AddressesViewModel> RideViewModel) {
        updateLiveDataRegistration(8, RideViewModel);
        this.addressesViewModelLiveData = RideViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setIdleStateViewModel(@Nullable MutableLiveData<IdleStateViewModel> PaymentViewModel) {
        updateLiveDataRegistration(11, PaymentViewModel);
        this.idleStateViewModelLiveData = PaymentViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setProposalViewModel(@Nullable MutableLiveData<ProposalViewModel> ProposalViewModel) {
        updateLiveDataRegistration(12, ProposalViewModel);
        this.proposalViewModelLiveData = ProposalViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    public void setProposalMapViewModel(@Nullable MutableLiveData<ProposalMapViewModel> BookingMarkersViewModel) {
        updateLiveDataRegistration(13, BookingMarkersViewModel);
        this.proposalMapViewModelLiveData = BookingMarkersViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2000L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setTripSupportButtonViewModel(@Nullable MutableLiveData<TripSupportButtonViewModel> SupportViewModel) {
        updateLiveDataRegistration(14, SupportViewModel);
        this.tripSupportViewModelLiveData = SupportViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4000L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public void setIdleMapViewModel(@Nullable MutableLiveData<IdleMapViewModel> AnimatedStateViewModel) {
        updateLiveDataRegistration(15, AnimatedStateViewModel);
        this.idleMapViewModelLiveData = AnimatedStateViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x8000L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setManagerViewModel(@Nullable MutableLiveData<ManagerViewModel> DirectionsViewModel) {
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // localFieldId is the slot given to updateRegistration or updateLiveDataRegistration, so
        // each case must stay in step with those calls. Returning true asks the framework to
        // schedule a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeIdleLive((MutableLiveData<PrescheduleViewModel>) object, fieldId);
            case 1:
                return onChangeRouteViewModelLive((MutableLiveData<IdleViewModel>) object, fieldId);
            case 2:
                return onChangeSubserviceState((via.rider.features.subservices.SubServicesViewModel) object, fieldId);
            case 3:
                return onChangeTimetableViewModelLive((MutableLiveData<TripGlobalViewModel>) object, fieldId);
            case 4:
                return onChangeToolbarLive((MutableLiveData<ToolbarViewModel>) object, fieldId);
            case 5:
                return onChangeTimetableViewModel((TripGlobalViewModel) object, fieldId);
            case 6:
                return onChangeToolbar((ToolbarViewModel) object, fieldId);
            case 7:
                return onChangeRideSummaryViewModelLive((MutableLiveData<SearchingForDriverViewModel>) object, fieldId);
            case 8:
                return onChangeRideViewModelLive((MutableLiveData<AddressesViewModel>) object, fieldId);
            case 9:
                return onChangeAnimatedVisibility((MutableLiveData<AnimatedVisibility>) object, fieldId);
            case 10:
                return onChangeAnimatedStateViewModel((IdleMapViewModel) object, fieldId);
            case 11:
                return onChangePaymentViewModelLive((MutableLiveData<IdleStateViewModel>) object, fieldId);
            case 12:
                return onChangeProposalLive((MutableLiveData<ProposalViewModel>) object, fieldId);
            case 13:
                return onChangeBookingMarkersViewModelLive((MutableLiveData<ProposalMapViewModel>) object, fieldId);
            case 14:
                return onChangeSupportViewModelLive((MutableLiveData<TripSupportButtonViewModel>) object, fieldId);
            case 15:
                return onChangeAnimatedVisibilityLive((MutableLiveData<IdleMapViewModel>) object, fieldId);
            case 16:
                return onChangeSupportViewModel((TripSupportButtonViewModel) object, fieldId);
            case 17:
                return onChangeProposal((ProposalViewModel) object, fieldId);
            case 18:
                return onChangeDirectionsViewModelLive((MutableLiveData<ManagerViewModel>) object, fieldId);
            case 19:
                return onChangeRouteViewModel((IdleViewModel) object, fieldId);
            case 20:
                return onChangeRideViewModel((AddressesViewModel) object, fieldId);
            case 21:
                return onChangePaymentViewModel((IdleStateViewModel) object, fieldId);
            case 22:
                return onChangeBookingMarkersViewModel((ProposalMapViewModel) object, fieldId);
            case 23:
                return onChangeIntegerLive((MutableLiveData<Integer>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeIdleLive(MutableLiveData<PrescheduleViewModel> object, int fieldId) {
        // Field id 0 means the whole object or LiveData value changed. Other property ids are
        // ignored and return false, so no rebind is scheduled for them.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeRouteViewModelLive(MutableLiveData<IdleViewModel> object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeSubserviceState(via.rider.features.subservices.SubServicesViewModel object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeTimetableViewModelLive(MutableLiveData<TripGlobalViewModel> object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeToolbarLive(MutableLiveData<ToolbarViewModel> object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeTimetableViewModel(TripGlobalViewModel object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeToolbar(ToolbarViewModel object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeRideSummaryViewModelLive(MutableLiveData<SearchingForDriverViewModel> object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeRideViewModelLive(MutableLiveData<AddressesViewModel> object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeAnimatedVisibility(MutableLiveData<AnimatedVisibility> object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeAnimatedStateViewModel(IdleMapViewModel object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangePaymentViewModelLive(MutableLiveData<IdleStateViewModel> object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeProposalLive(MutableLiveData<ProposalViewModel> object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeBookingMarkersViewModelLive(MutableLiveData<ProposalMapViewModel> object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeSupportViewModelLive(MutableLiveData<TripSupportButtonViewModel> object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeAnimatedVisibilityLive(MutableLiveData<IdleMapViewModel> object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeSupportViewModel(TripSupportButtonViewModel object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeProposal(ProposalViewModel object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDirectionsViewModelLive(MutableLiveData<ManagerViewModel> object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeRouteViewModel(IdleViewModel object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeRideViewModel(AddressesViewModel object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangePaymentViewModel(IdleStateViewModel object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeBookingMarkersViewModel(ProposalMapViewModel object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x400000L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeIntegerLive(MutableLiveData<Integer> object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x800000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock. A change that arrives while views are
        // updating sets new bits and schedules another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are copied into locals once so every block in this pass sees the same objects,
        // even if a setter runs on another thread mid-pass.
        MutableLiveData<IdleViewModel> routeViewModel = idleViewModelLiveData;
        via.rider.features.subservices.SubServicesViewModel subserviceState = subServicesViewModel;
        androidx.lifecycle.LiveData<TripGlobalViewModel> timetableViewModelLiveData = tripGlobalViewModelLiveData;
        MutableLiveData<ToolbarViewModel> toolbarViewModelLiveData = this.toolbarViewModelLiveData;
        MutableLiveData<AddressesViewModel> rideViewModelLiveData = addressesViewModelLiveData;
        MutableLiveData<IdleStateViewModel> paymentViewModelLiveData = idleStateViewModelLiveData;
        MutableLiveData<ProposalViewModel> proposalViewModelLiveData = this.proposalViewModelLiveData;
        MutableLiveData<ProposalMapViewModel> bookingMarkersViewModelLiveData = proposalMapViewModelLiveData;
        MutableLiveData<TripSupportButtonViewModel> supportViewModelLiveData = tripSupportViewModelLiveData;
        MutableLiveData<IdleMapViewModel> animatedStateViewModelLiveData = idleMapViewModelLiveData;
        AnimatedVisibility bhLiveDataScheduledVisibilityValue = null;
        AnimatedVisibility bhLiveDataReadScheduledVisibility = null;
        int bhLiveDataSetTicketToggleVisibility = 0;
        int subserviceStateTypeVisibility = 0;
        int timetableViewModelLiveDataReadBottomSheetHorizontalBias = 0;
        int toolbarViewModelLiveDataValueLegacyVisibility = 0;
        int toolbarViewModelLiveDataValueHomeLogoVisibility = 0;
        AnimatedVisibility rideViewModelValueAnimatedVisibility = null;
        int proposalViewModelValueProposalVisibility = 0;
        ProposalViewNew.ProposalTimerAction proposalViewModelValueProposalTimerAction = null;
        int proposalViewModelValueExpenseCodeVisibility = 0;
        RecentExpenseCode proposalViewModelValueRecentExpenseCode = null;
        int proposalViewModelValueFullWidthButtonVisibility = 0;
        int proposalViewModelValueMultiLegVisibility = 0;
        int animatedStateViewModelValueVisibility = 0;

        // 0x1080202 is bit 24 plus bit 19 (the IdleViewModel value), bit 9 (its
        // scheduledVisibility LiveData) and bit 1 (the route LiveData). A change at any of these
        // levels rereads the whole chain.
        if ((dirtyFlags & 0x1080202L) != 0) {
            IdleViewModel routeViewModelValue = null;
            if (routeViewModel != null) {
                // read RouteViewModel.value
                routeViewModelValue = routeViewModel.getValue();
            }
            // The observer moves to the value currently inside the LiveData. A new value is
            // watched and the previous value stops triggering rebinds. Null only unregisters.
            updateRegistration(19, routeViewModelValue);
            androidx.lifecycle.LiveData<AnimatedVisibility> BhLiveDataScheduledVisibility = null;
            if (routeViewModelValue != null) {
                // read RouteViewModel.value.scheduledVisibility
                BhLiveDataScheduledVisibility = routeViewModelValue.getVisibility();
            }

            // The nested LiveData is registered under id 9 on every pass, so replacing it inside
            // the view model is noticed on the next read.
            updateLiveDataRegistration(9, BhLiveDataScheduledVisibility);

            if (BhLiveDataScheduledVisibility != null) {
                // read RouteViewModel.value.scheduledVisibility.value
                bhLiveDataScheduledVisibilityValue = BhLiveDataScheduledVisibility.getValue();
            }
            // This narrower mask leaves out bit 9, so a change to scheduledVisibility alone skips
            // these getters and leaves both values at their defaults. The block at 941 uses the
            // same mask and does not apply them either.
            if ((dirtyFlags & 0x1080002L) != 0 && routeViewModelValue != null) {
                bhLiveDataReadScheduledVisibility = routeViewModelValue.getMapMovingVisibility();
                bhLiveDataSetTicketToggleVisibility = routeViewModelValue.getTicketToggleButtonVisibility();
            }
        }
        // 0x1800004 combines bit 2 (the subservice object) and bit 23 (its typeVisibility
        // LiveData).
        if ((dirtyFlags & 0x1800004L) != 0) {
            androidx.lifecycle.LiveData<Integer> subserviceStateTypeVisibilityLiveData = null;
            if (subserviceState != null) {
                // read subserviceState.typeVisibility
                subserviceStateTypeVisibilityLiveData = subserviceState.getSelectorVisibility();
            }
            updateLiveDataRegistration(23, subserviceStateTypeVisibilityLiveData);
            // safeUnbox turns a null LiveData or a null value into 0, which is View.VISIBLE, so
            // the container shows when nothing is known.
            subserviceStateTypeVisibility = ViewDataBinding.safeUnbox(subserviceStateTypeVisibilityLiveData != null ? subserviceStateTypeVisibilityLiveData.getValue() : null);
        }
        // 0x1000028 combines bit 3 (the timetable LiveData) and bit 5 (the TripGlobalViewModel
        // inside it).
        if ((dirtyFlags & 0x1000028L) != 0) {
            TripGlobalViewModel timetableViewModelGetValue = null;
            if (timetableViewModelLiveData != null) {
                // read TimetableViewModel.getValue()
                timetableViewModelGetValue = timetableViewModelLiveData.getValue();
            }
            // This re-points the id 5 observer at the current TripGlobalViewModel, so changes to
            // that object mark bit 5.
            updateRegistration(5, timetableViewModelGetValue);
            if (timetableViewModelGetValue != null) {
                // read TimetableViewModel.getValue().bottomSheetHorizontalBias
                // (the sheet shows while the map shows a stop's timetable)
                timetableViewModelLiveDataReadBottomSheetHorizontalBias = timetableViewModelGetValue.isCurrentState(via.rider.statemachine.states.interfaces.IdlePublicTransportationTimetableInterface.class) ? android.view.View.VISIBLE : android.view.View.GONE;
            }
        }
        // 0x1000050 combines bit 4 (the toolbar LiveData) and bit 6 (the ToolbarViewModel value).
        if ((dirtyFlags & 0x1000050L) != 0) {
            ToolbarViewModel toolbarViewModelLiveDataValue = null;
            if (toolbarViewModelLiveData != null) {
                // read ToolbarViewModel.value
                toolbarViewModelLiveDataValue = toolbarViewModelLiveData.getValue();
            }
            updateRegistration(6, toolbarViewModelLiveDataValue);
            if (toolbarViewModelLiveDataValue != null) {
                // read ToolbarViewModel.value.legacyVisibility
                toolbarViewModelLiveDataValueLegacyVisibility = toolbarViewModelLiveDataValue.getLegacyVisibility();
                // read ToolbarViewModel.value.homeLogoVisibility
                toolbarViewModelLiveDataValueHomeLogoVisibility = toolbarViewModelLiveDataValue.getSubServicesVisibilityForBinding();
            }
        }
        // 0x1100100 combines bit 8 (the addresses LiveData) and bit 20 (the AddressesViewModel
        // value).
        if ((dirtyFlags & 0x1100100L) != 0) {
            AddressesViewModel rideViewModelValue = null;
            if (rideViewModelLiveData != null) {
                // read RideViewModel.value
                rideViewModelValue = rideViewModelLiveData.getValue();
            }
            updateRegistration(20, rideViewModelValue);
            if (rideViewModelValue != null) {
                // read RideViewModel.value.animatedVisibility
                rideViewModelValueAnimatedVisibility = rideViewModelValue.getAnimatedVisibility();
            }
        }
        // Only the registration is refreshed here. No view reads from the IdleStateViewModel
        // value, but changes to it still schedule a rebind through id 21.
        if ((dirtyFlags & 0x1200800L) != 0) {
            IdleStateViewModel paymentViewModelValue = null;
            if (paymentViewModelLiveData != null) {
                // read PaymentViewModel.value
                paymentViewModelValue = paymentViewModelLiveData.getValue();
            }
            updateRegistration(21, paymentViewModelValue);
        }
        // 0x1021000 combines bit 12 (the proposal LiveData) and bit 17 (the ProposalViewModel
        // value). All six getters are read together, so a null value resets every proposal
        // visibility to 0.
        if ((dirtyFlags & 0x1021000L) != 0) {
            ProposalViewModel proposalViewModelValue = null;
            if (proposalViewModelLiveData != null) {
                // read ProposalViewModel.value
                proposalViewModelValue = proposalViewModelLiveData.getValue();
            }
            updateRegistration(17, proposalViewModelValue);
            if (proposalViewModelValue != null) {
                proposalViewModelValueMultiLegVisibility = proposalViewModelValue.getMultiLegVisibility();
                proposalViewModelValueRecentExpenseCode = proposalViewModelValue.getRecentExpenseCode();
                proposalViewModelValueProposalVisibility = proposalViewModelValue.getProposalMainViewVisibility();
                proposalViewModelValueFullWidthButtonVisibility = proposalViewModelValue.getConfirmProposalButtonVisibility();
                proposalViewModelValueProposalTimerAction = proposalViewModelValue.getProposalTimerAction();
                proposalViewModelValueExpenseCodeVisibility = proposalViewModelValue.getExpenseCodeVisibility();
            }
        }
        // The marker view model is only observed here, under id 22. The map view receives the
        // LiveData itself at 917.
        if ((dirtyFlags & 0x1402000L) != 0) {
            ProposalMapViewModel bookingMarkersViewModelValue = null;
            if (bookingMarkersViewModelLiveData != null) {
                // read BookingMarkersViewModel.value
                bookingMarkersViewModelValue = bookingMarkersViewModelLiveData.getValue();
            }
            updateRegistration(22, bookingMarkersViewModelValue);
        }
        // 0x1014000 combines bit 14 (the support LiveData) and bit 16 (the value inside it).
        if ((dirtyFlags & 0x1014000L) != 0) {
            // read SupportViewModel.value
            updateRegistration(16, supportViewModelLiveData != null ? supportViewModelLiveData.getValue() : null);
        }
        // 0x1008400 combines bit 15 (the idle map LiveData) and bit 10 (the IdleMapViewModel
        // value).
        if ((dirtyFlags & 0x1008400L) != 0) {
            IdleMapViewModel animatedStateViewModelValue = null;
            if (animatedStateViewModelLiveData != null) {
                // read AnimatedStateViewModel.value
                animatedStateViewModelValue = animatedStateViewModelLiveData.getValue();
            }
            updateRegistration(10, animatedStateViewModelValue);
            if (animatedStateViewModelValue != null) {
                animatedStateViewModelValueVisibility = animatedStateViewModelValue.getVisibility();
            }
        }
        // With a null LiveData or value, null is passed to the adapter, so the adapter must accept
        // null.
        if ((dirtyFlags & 0x1100100L) != 0) {
            mBindingComponent.getBindingAdapters().setAnimatedVisibility(this.addressBottomView, rideViewModelValueAnimatedVisibility);
        }
        // Only the LiveData bit matters here. The child views take the container and observe its
        // value themselves, so a change of value alone does not rerun this.
        if ((dirtyFlags & 0x1000100L) != 0) {
            this.addressBottomView.setViewModel(rideViewModelLiveData);
            this.headerView.setViewModel(rideViewModelLiveData);
        }
        // The inverse listeners are fixed fields, so they are attached only on a full rebind. Once
        // attached, edits made inside the child views flow back into the bound LiveData.
        if ((dirtyFlags & 0x1000000L) != 0) {
            mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.addressBottomView, onBaseViewModelChange);
            mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.centeringButton, onSecondaryViewModelChange);
            mBindingComponent.getMapViewBindingInterface().setBookingMarkersViewModelAttrChanged(this.mapView, onBookingMarkersChange);
            mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.pickupPinView, onThirdViewModelChange);
            mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.proposalsBottomView, onProposalViewModelChange);
            mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.headerView, onRideViewModelChange);
            mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.multiLegBottomView, onProposalViewModelChangeAlt);
            mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.idleView, onPrescheduleViewModelChange);
            mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.tippingView, onPublicTransportViewModelChange);
            mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.concessionView, onBookingViewModelChange);
            mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.toolbar, onToolbarViewModelChange);
        }
        if ((dirtyFlags & 0x1008400L) != 0) {
            // A null IdleMapViewModel leaves visibility at 0, so the view becomes visible.
            this.centeringButton.setVisibility(animatedStateViewModelValueVisibility);
        }
        if ((dirtyFlags & 0x1008000L) != 0) {
            this.centeringButton.setViewModel(animatedStateViewModelLiveData);
        }
        if ((dirtyFlags & 0x1002000L) != 0) {
            mBindingComponent.getMapViewBindingInterface().setBookingMarkersViewModel(this.mapView, bookingMarkersViewModelLiveData);
        }
        if ((dirtyFlags & 0x1000800L) != 0) {
            this.pickupPinView.setViewModel(paymentViewModelLiveData);
        }
        if ((dirtyFlags & 0x1021000L) != 0) {
            this.proposalsBottomView.setVisibility(proposalViewModelValueProposalVisibility);
            this.proposalsBottomView.setProposalTimerAction(proposalViewModelValueProposalTimerAction);
            this.expenseCodeView.setVisibility(proposalViewModelValueExpenseCodeVisibility);
            ViewBindingAdapters.setRecentExpenseCode(this.expenseCodeView, proposalViewModelValueRecentExpenseCode);
            this.fullWidthButtonView.setVisibility(proposalViewModelValueFullWidthButtonVisibility);
            this.multiLegBottomView.setVisibility(proposalViewModelValueMultiLegVisibility);
        }
        if ((dirtyFlags & 0x1001000L) != 0) {
            this.proposalsBottomView.setViewModel(proposalViewModelLiveData);
            this.expenseCodeView.setViewModel(proposalViewModelLiveData);
            this.multiLegBottomView.setViewModel(proposalViewModelLiveData);
        }
        if ((dirtyFlags & 0x1080202L) != 0) {
            // This uses the widest mask, so it runs whenever the route LiveData, its value or the
            // nested scheduledVisibility LiveData changes.
            mBindingComponent.getBindingAdapters().setAnimatedVisibility(this.bottomShadowView, bhLiveDataScheduledVisibilityValue);
        }
        if ((dirtyFlags & 0x1800004L) != 0) {
            // ViewBindingAdapters.setVisibility is used here instead of View.setVisibility, so any
            // extra behaviour belongs to that adapter.
            ViewBindingAdapters.setVisibility(this.mResizableContainer, subserviceStateTypeVisibility);
        }
        if ((dirtyFlags & 0x1080002L) != 0) {
            mBindingComponent.getBindingAdapters().setAnimatedVisibility(this.idleView, bhLiveDataReadScheduledVisibility);
            this.concessionView.setVisibility(bhLiveDataSetTicketToggleVisibility);
        }
        // Both views share the same route LiveData, so an edit pushed back by either inverse
        // listener updates the other on the next pass.
        if ((dirtyFlags & 0x1000002L) != 0) {
            this.idleView.setViewModel(routeViewModel);
            this.concessionView.setViewModel(routeViewModel);
            if (routeViewModel != null) this.timetableBottomView.setViewModel(routeViewModel);
        }
        if ((dirtyFlags & 0x1000028L) != 0) {
            ViewBindingAdapters.setVisibility(this.timetableBottomView, timetableViewModelLiveDataReadBottomSheetHorizontalBias);
        }
        // Only bit 14 triggers this. A change inside TripSupportButtonViewModel (bit 16) schedules
        // a pass but leaves the view model reference here unchanged.
        if ((dirtyFlags & 0x1004000L) != 0) {
            this.tippingView.setViewModel(supportViewModelLiveData);
        }
        if ((dirtyFlags & 0x1000050L) != 0) {
            this.toolbar.setVisibility(toolbarViewModelLiveDataValueLegacyVisibility);
            ViewBindingAdapters.setHomeLogoVisibility(this.toolbar, toolbarViewModelLiveDataValueHomeLogoVisibility);
        }
        if ((dirtyFlags & 0x1000010L) != 0) {
            this.toolbar.setViewModel(toolbarViewModelLiveData);
        }
    }

}
