/*
 * Connects a ride bottom-sheet layout to three inputs: a LiveData holding an AddressesViewModel, a
 * LiveData holding an IdleMapViewModel, and a SubServicesViewModel. Setters and observer callbacks
 * record what changed as bits in mDirtyFlags and request a rebind; executeBindings later takes and
 * clears those bits and updates only the views whose inputs changed. From the addresses model it
 * reads texts, visibilities, focus and state flags, and wires small reusable listener objects that
 * forward clicks and text edits back to that model. Two inverse listeners copy the models held by
 * passengersView and idleMapView back into the bound LiveData fields, and the sub-services model
 * drives the banner visibility.
 */
package via.rider.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import maacom.saptco.R;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.map.OriginConfirmButtonView;
import via.rider.components.passengers.AddRemovePassengersView;
import via.rider.features.subservices.SubServicesBottomNavigationBar;
import via.rider.features.subservices.SubServicesViewModel;
import via.rider.model.SerializableSuggestion;
import via.rider.viewmodel.AddressesViewModel;
import via.rider.viewmodel.IdleMapViewModel;

public class RideSheetBinding extends BaseRideSheetBinding {
    /**
     * Null means no included layouts are resolved, so mapBindings fills the array with plain views
     * only.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps resource ids to array slots 25 to 45 of the mapBindings result; those views get fields
     * but no bound values, while slots 0 to 24 hold the views whose tags the constructor clears.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * One instance is kept and reused across bindings; setValue only retargets it, and
     * executeBindings attaches it to pickupAddressView so clicks reach onSetOnMapClick.
     */
    public static class OriginClickListener implements View.OnClickListener {
        private AddressesViewModel mAddressesViewModel;

        public OriginClickListener setValue(AddressesViewModel addressesViewModel) {
            this.mAddressesViewModel = addressesViewModel;
            return addressesViewModel == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.mAddressesViewModel.onSetOnMapClick(view);
        }
    }
    /**
     * Attached to originButton in executeBindings; clicks reach onSearchDestinationClick on the
     * current addresses model.
     */
    public static class PickupClickListener implements View.OnClickListener {
        private AddressesViewModel mAddressesViewModel;

        public PickupClickListener setValue(AddressesViewModel addressesViewModel) {
            this.mAddressesViewModel = addressesViewModel;
            return addressesViewModel == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.mAddressesViewModel.onSearchDestinationClick(view);
        }
    }
    /**
     * Each listener is created the first time a non-null addresses model is bound and is then
     * reused; later bindings only change the model it forwards to.
     */
    private OriginClickListener originClickListener;
    private OriginTextListener originTextListener;
    private SearchClickListener searchClickListener;
    private BackClickListener backClickListener;
    private ConfirmClickListener confirmClickListener;
    private DropoffClickListener dropoffClickListener;
    private PickupClickListener pickupClickListener;
    private DestinationTextListener destinationTextListener;
    private ArrivalClickListener arrivalClickListener;
    private DestinationClickListener destinationClickListener;

    /**
     * Runs when passengersView reports a change of its view-model attribute, copying the value
     * held by that view's LiveData into rideLiveData; with no rideLiveData bound the change is
     * dropped.
     */
    private InverseBindingListener originInverseListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            LiveData viewModelLiveData = passengersView.getViewModelLiveData();
            MutableLiveData<AddressesViewModel> liveData = rideLiveData;
            if (liveData != null) {
                liveData.setValue((AddressesViewModel) viewModelLiveData.getValue());
            }
        }
    };
    /**
     * Same two-way copy for idleMapView: its LiveData value is written into suggestionLiveData
     * when one is bound.
     */
    private InverseBindingListener destinationInverseListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            LiveData viewModelLiveData = idleMapView.getViewModelLiveData();
            MutableLiveData<IdleMapViewModel> liveData = suggestionLiveData;
            if (liveData != null) {
                liveData.setValue((IdleMapViewModel) viewModelLiveData.getValue());
            }
        }
    };

    /**
     * Bits: 0x1 sub-services model, 0x2 ride LiveData, 0x4 idle-map model inside the suggestion
     * LiveData, 0x8 suggestion LiveData, 0x10 banner-visibility LiveData, 0x20 addresses model
     * inside the ride LiveData, 0x40 full rebind. Every read and write happens while synchronized
     * on this; the initial all-ones value is replaced with 0x40 by the constructor's
     * invalidateAll.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.rlTop, 25);
        sViewsWithIds.put(R.id.llCollapsedTop, 26);
        sViewsWithIds.put(R.id.ivBottomSheetStateArrowButton, 27);
        sViewsWithIds.put(R.id.ivBottomSheetStateArrow, 28);
        sViewsWithIds.put(R.id.tvHeaderTitle, 29);
        sViewsWithIds.put(R.id.tvHeaderTitleName, 30);
        sViewsWithIds.put(R.id.tvHeaderTitleSuffix, 31);
        sViewsWithIds.put(R.id.tvHeaderOOZNote, 32);
        sViewsWithIds.put(R.id.llCollapsedTopSpace, 33);
        sViewsWithIds.put(R.id.llExpandedTop, 34);
        sViewsWithIds.put(R.id.rlOrigin, 35);
        sViewsWithIds.put(R.id.ivSearchOriginInput, 36);
        sViewsWithIds.put(R.id.ivSearchDestinationInput, 37);
        sViewsWithIds.put(R.id.ivOriginDescriptionIcon, 38);
        sViewsWithIds.put(R.id.rlDestination, 39);
        sViewsWithIds.put(R.id.tvMapDestinationTitle, 40);
        sViewsWithIds.put(R.id.ivDestinationDescriptionIcon, 41);
        sViewsWithIds.put(R.id.favorite_suggestion_name, 42);
        sViewsWithIds.put(R.id.rlAddress, 43);
        sViewsWithIds.put(R.id.pbProgressBarAddresses, 44);
        sViewsWithIds.put(R.id.originOOZSpace, 45);
    }

    public RideSheetBinding(@Nullable DataBindingComponent dataBindingComponent, @NonNull View view) {
        // 46 is the total number of view slots, indexes 0 to 45, that the private constructor
        // casts into fields.
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 46, sIncludes, sViewsWithIds));
    }

    private RideSheetBinding(DataBindingComponent dataBindingComponent, View view, Object[] objArr) {
        // The 6 tells ViewDataBinding how many observer slots to keep, matching registration ids 0
        // to 5 used by the setters and executeBindings.
        super(dataBindingComponent, view, 6, (AddRemovePassengersView) objArr[19], (CustomTextView) objArr[42], (ImageView) objArr[2], (AppCompatImageView) objArr[28], (FrameLayout) objArr[27], (ImageView) objArr[17], (ImageView) objArr[13], (ImageView) objArr[41], (ImageView) objArr[38], (ImageView) objArr[37], (ImageView) objArr[36], (ImageView) objArr[21], (ImageView) objArr[4], (LinearLayout) objArr[26], (View) objArr[33], (LinearLayout) objArr[34], (LinearLayout) objArr[0], (LinearLayout) objArr[20], (OriginConfirmButtonView) objArr[18], (Space) objArr[45], (FrameLayout) objArr[44], (FrameLayout) objArr[43], (RelativeLayout) objArr[14], (RelativeLayout) objArr[9], (RelativeLayout) objArr[39], (RelativeLayout) objArr[35], (RelativeLayout) objArr[7], (RelativeLayout) objArr[5], (RelativeLayout) objArr[25], (RecyclerView) objArr[22], (SubServicesBottomNavigationBar) objArr[24], (View) objArr[23], (CustomEditText) objArr[16], (CustomTextView) objArr[15], (CustomTextView) objArr[3], (CustomTextView) objArr[32], (CustomTextView) objArr[29], (CustomTextView) objArr[30], (CustomTextView) objArr[31], (CustomTextView) objArr[40], (CustomEditText) objArr[12], (CustomTextView) objArr[11], (CustomTextView) objArr[10], (CustomTextView) objArr[1], (CustomTextView) objArr[8], (CustomTextView) objArr[6]);
        // A binding component is required because executeBindings calls
        // mBindingComponent.getBaseViewBindingInterface() to install the inverse listeners.
        ensureBindingComponentIsNotNull(via.smvvm.BaseViewBindingInterface.class);
        // mapBindings found these views through their tags; once references are held the tags are
        // reset to null.
        passengersView.setTag(null);
        this.backButton.setTag(null);
        this.confirmButton.setTag(null);
        this.dropoffButton.setTag(null);
        this.locationIconView.setTag(null);
        this.arrivalButton.setTag(null);
        this.sheetLayout.setTag(null);
        this.originButton.setTag(null);
        this.idleMapView.setTag(null);
        this.destinationButton.setTag(null);
        this.pickupView.setTag(null);
        this.pickupAddressView.setTag(null);
        this.searchView.setTag(null);
        this.suggestionsList.setTag(null);
        this.subServicesView.setTag(null);
        this.subServicesContainer.setTag(null);
        this.originEditText.setTag(null);
        this.originTitleText.setTag(null);
        this.originSubtitleText.setTag(null);
        this.destinationEditText.setTag(null);
        this.destinationTitleText.setTag(null);
        this.pickupTitleView.setTag(null);
        this.destinationSubtitleText.setTag(null);
        this.destinationHintText.setTag(null);
        this.arrivalText.setTag(null);
        // The constructor's invalidateAll sets the full-rebind bit, so the first executeBindings
        // pass writes every bound view.
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void setRideLiveData(@Nullable MutableLiveData< AddressesViewModel> liveData) {
        // Registering slot 1 makes changes to this LiveData arrive in onFieldChange and set bit
        // 0x2; 2 is also the variable id accepted by setVariable for this field.
        this.updateLiveDataRegistration(1, liveData);
        this.rideLiveData = liveData;
        // The lock matches executeBindings, which reads and clears mDirtyFlags under the same
        // monitor, so a bit set here is either seen by the current pass or left for the next.
        synchronized (this) {
            this.mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setSuggestionLiveData(@Nullable MutableLiveData< IdleMapViewModel> liveData) {
        // Slot 3 observes the suggestion LiveData; its changes set bit 0x8, and variable id 7
        // matches setVariable.
        this.updateLiveDataRegistration(3, liveData);
        this.suggestionLiveData = liveData;
        synchronized (this) {
            this.mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setSubServices(@Nullable SubServicesViewModel subServicesViewModel) {
        // Slot 0 observes the sub-services model itself; its changes set bit 0x1, and variable id
        // 17 matches setVariable.
        this.updateRegistration(0, subServicesViewModel);
        this.subServices = subServicesViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        this.notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long l;
        // Bits are copied and cleared under the lock so a change arriving mid-pass sets fresh bits
        // and triggers another pass rather than being lost.
        synchronized (this) {
            l = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        SubServicesViewModel subServicesViewModel = this.subServices;
        MutableLiveData<AddressesViewModel> rideData = this.rideLiveData;
        MutableLiveData<IdleMapViewModel> suggestionData = this.suggestionLiveData;
        int bannerVisibility;
        // 0x51 is sub-services, banner LiveData and full rebind. Example: only the banner LiveData
        // changes, flags are 0x10, 0x10 & 0x51 is non-zero, so the value is re-read, while 0x10 &
        // 0x41 is zero and setViewModel on subServicesView is skipped.
        if ((l & 0x51L) != 0L) {
            LiveData<Integer> liveData;
            if (subServicesViewModel != null) {
                liveData = subServicesViewModel.getBannerVisibility();
            } else {
                liveData = null;
            }
            // Re-registering slot 4 moves the observer to the current model's banner LiveData, or
            // drops it when there is no model.
            updateLiveDataRegistration(4, liveData);
            // safeUnbox turns a missing value into 0, which is View.VISIBLE, so with no
            // sub-services model both banner views are shown.
            bannerVisibility = ViewDataBinding.safeUnbox(liveData != null ? liveData.getValue() : null);
        } else {
            bannerVisibility = 0;
        }
        // 0x62 covers the ride LiveData, the addresses model inside it and full rebind; only these
        // bits require re-reading the addresses model.
        long rideFlags = l & 0x62L;
        Drawable originBackground;
        Drawable modeBackground;
        int destinationTitleVisibility;
        OriginClickListener originListener;
        String pickupTitle;
        String destinationHint;
        OriginTextListener originTextWatcher;
        List<SerializableSuggestion> suggestions;
        boolean destinationInputFocused;
        ArrivalClickListener arrivalListener;
        ConfirmClickListener confirmListener;
        DestinationTextListener destinationTextWatcher;
        boolean destinationClickable;
        boolean originInputFocused;
        int locationIconRes;
        String originHint;
        PickupClickListener pickupListener;
        String destinationDescription;
        boolean originClickable;
        BackClickListener backListener;
        int originTitleVisibility;
        int clearOriginVisibility;
        int destinationInputVisibility;
        int originInputVisibility;
        int swapVisibility;
        String originTitle;
        DropoffClickListener dropoffListener;
        Drawable destinationBackground;
        int clearDestinationVisibility;
        DestinationClickListener destinationListener;
        SearchClickListener searchListener;
        String subtitle;
        String destinationTitle;
        if (rideFlags != 0L) {
            AddressesViewModel addressesViewModel;
            if (rideData != null) {
                addressesViewModel = rideData.getValue();
            } else {
                addressesViewModel = null;
            }
            // Slot 5 follows whichever model the LiveData now holds, so property changes on that
            // model set bit 0x20 and re-enter this block.
            updateRegistration(5, addressesViewModel);
            boolean destinationMode;
            boolean destinationHighlighted;
            boolean originHighlighted;
            if (addressesViewModel != null) {
                destinationTitleVisibility = addressesViewModel.getDestinationAddressVisibility();
                destinationInputVisibility = addressesViewModel.getDestinationInputVisibility();
                originTitle = addressesViewModel.getOriginAddressText();
                pickupTitle = addressesViewModel.getPickupTitleText();
                originTitleVisibility = addressesViewModel.getOriginAddressVisibility();
                destinationHint = addressesViewModel.getReadOnlyDestinationAddressText();
                originInputVisibility = addressesViewModel.getOriginInputAddressVisibility();
                // Highlighting needs both a non-null current state and isInSetDestinationState;
                // destinationMode below is computed the same way.
                destinationHighlighted = addressesViewModel.getCurrentState() != null && addressesViewModel.isInSetDestinationState();
                clearOriginVisibility = addressesViewModel.getClearOriginButtonVisibility();
                suggestions = addressesViewModel.getAddressSuggestionsList();
                destinationInputFocused = addressesViewModel.isDestinationInputFocused();
                // Listeners are allocated once and reused; setValue returns null for a null model,
                // but this branch only runs with a non-null one.
                if (this.backClickListener == null) {
                    this.backClickListener = new BackClickListener();
                }
                backListener = this.backClickListener.setValue(addressesViewModel);
                if (this.confirmClickListener == null) {
                    this.confirmClickListener = new ConfirmClickListener();
                }
                confirmListener = this.confirmClickListener.setValue(addressesViewModel);
                if (this.dropoffClickListener == null) {
                    this.dropoffClickListener = new DropoffClickListener();
                }
                dropoffListener = this.dropoffClickListener.setValue(addressesViewModel);
                originHighlighted = addressesViewModel.isInSetOriginState();
                if (this.originClickListener == null) {
                    this.originClickListener = new OriginClickListener();
                }
                originListener = this.originClickListener.setValue(addressesViewModel);
                if (this.originTextListener == null) {
                    this.originTextListener = new OriginTextListener();
                }
                originTextWatcher = this.originTextListener.setValue(addressesViewModel);
                destinationMode = addressesViewModel.getCurrentState() != null && addressesViewModel.isInSetDestinationState();
                if (this.destinationTextListener == null) {
                    this.destinationTextListener = new DestinationTextListener();
                }
                destinationTextWatcher = this.destinationTextListener.setValue(addressesViewModel);
                if (this.searchClickListener == null) {
                    this.searchClickListener = new SearchClickListener();
                }
                searchListener = this.searchClickListener.setValue(addressesViewModel);
                if (this.pickupClickListener == null) {
                    this.pickupClickListener = new PickupClickListener();
                }
                pickupListener = this.pickupClickListener.setValue(addressesViewModel);
                // A row is clickable only while its edit text is hidden; when the input is visible
                // the row's click handling is turned off.
                destinationClickable = !addressesViewModel.isDestinationInputVisible();
                subtitle = addressesViewModel.getPickupLocationTitle();
                originInputFocused = addressesViewModel.isOriginInputFocused();
                locationIconRes = addressesViewModel.getSetOnMapIconResId();
                originHint = addressesViewModel.getOriginAddressText();
                if (this.destinationClickListener == null) {
                    this.destinationClickListener = new DestinationClickListener();
                }
                destinationListener = this.destinationClickListener.setValue(addressesViewModel);
                clearDestinationVisibility = addressesViewModel.getClearDestinationButtonVisibility();
                swapVisibility = addressesViewModel.getSwapAddressVisibility();
                destinationTitle = addressesViewModel.getDestinationAddressText();
                destinationDescription = addressesViewModel.getReadOnlyDestinationAddressText();
                if (this.arrivalClickListener == null) {
                    this.arrivalClickListener = new ArrivalClickListener();
                }
                arrivalListener = this.arrivalClickListener.setValue(addressesViewModel);
                originClickable = !addressesViewModel.isOriginInputVisible();
            } else {
                // With a LiveData that is null or holds null, every view gets empty text, 0
                // (View.VISIBLE) visibility, no focus and no listener.
                originClickable = false;
                originTitle = null;
                destinationTitleVisibility = 0;
                destinationInputVisibility = 0;
                destinationHighlighted = false;
                backListener = null;
                dropoffListener = null;
                originListener = null;
                originHighlighted = false;
                pickupTitle = null;
                originTitleVisibility = 0;
                destinationHint = null;
                originInputVisibility = 0;
                originTextWatcher = null;
                clearOriginVisibility = 0;
                suggestions = null;
                destinationInputFocused = false;
                arrivalListener = null;
                destinationMode = false;
                confirmListener = null;
                destinationTextWatcher = null;
                searchListener = null;
                destinationClickable = false;
                subtitle = null;
                originInputFocused = false;
                locationIconRes = 0;
                originHint = null;
                pickupListener = null;
                clearDestinationVisibility = 0;
                swapVisibility = 0;
                destinationTitle = null;
                destinationDescription = null;
                destinationListener = null;
            }
            if (rideFlags != 0L) {
                l |= destinationHighlighted ? 1024L : 512L;
            }
            if ((l & 0x62L) != 0L) {
                l |= originHighlighted ? 4096L : 2048L;
            }
            if ((l & 0x62L) != 0L) {
                l |= destinationMode ? 256L : 128L;
            }
            Context context;
            int backgroundRes;
            // Example: in the set-destination state destinationButton gets dropoff_colored_border;
            // otherwise it falls back to grey_background.
            if (destinationHighlighted) {
                context = destinationButton.getContext();
                backgroundRes = R.drawable.dropoff_colored_border;
            } else {
                context = destinationButton.getContext();
                backgroundRes = R.drawable.grey_background;
            }
            destinationBackground = AppCompatResources.getDrawable(context, backgroundRes);
            Context pickupContext = this.pickupView.getContext();
            // pickupView follows the set-origin state the same way, using pickup_colored_border or
            // grey_background.
            originBackground = originHighlighted ? AppCompatResources.getDrawable(pickupContext, R.drawable.pickup_colored_border)
                    : AppCompatResources.getDrawable(pickupContext, R.drawable.grey_background);
            // pickupAddressView always gets a colored border: dropoff in destination mode, pickup
            // otherwise.
            modeBackground = AppCompatResources.getDrawable(pickupAddressView.getContext(),
                    destinationMode ? R.drawable.dropoff_colored_border
                    : R.drawable.pickup_colored_border);
        } else {
            // Placeholders only satisfy definite assignment; the view-writing block below uses the
            // same 0x62 mask and is skipped in this case.
            confirmListener = null;
            clearOriginVisibility = 0;
            dropoffListener = null;
            locationIconRes = 0;
            swapVisibility = 0;
            backListener = null;
            clearDestinationVisibility = 0;
            destinationListener = null;
            destinationBackground = null;
            pickupListener = null;
            arrivalListener = null;
            destinationInputVisibility = 0;
            originTitleVisibility = 0;
            originTitle = null;
            originInputFocused = false;
            originInputVisibility = 0;
            originClickable = false;
            destinationClickable = false;
            destinationInputFocused = false;
            destinationTitleVisibility = 0;
            pickupTitle = null;
            destinationHint = null;
            originBackground = null;
            searchListener = null;
            modeBackground = null;
            originListener = null;
            suggestions = null;
            originHint = null;
            originTextWatcher = null;
            destinationTextWatcher = null;
            subtitle = null;
            destinationTitle = null;
            destinationDescription = null;
        }
        // 0x4c covers the idle-map model, its LiveData and full rebind; the model is only observed
        // here (slot 2), nothing is read from it.
        if ((l & 0x4cL) != 0L) {
            IdleMapViewModel idleMapViewModel;
            if (suggestionData != null) {
                idleMapViewModel = suggestionData.getValue();
            } else {
                idleMapViewModel = null;
            }
            updateRegistration(2, idleMapViewModel);
        }
        // passengersView receives the LiveData container itself, not its current value, whenever
        // the ride LiveData changes or on a full rebind.
        if ((l & 0x42L) != 0L) {
            passengersView.setViewModel(rideData);
        }
        // Inverse listeners are installed only on a full rebind (0x40), which the constructor
        // triggers, not on ordinary data changes.
        if ((l & 0x40L) != 0L) {
            mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(passengersView, originInverseListener);
            mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(idleMapView, destinationInverseListener);
        }
        if ((l & 0x62L) != 0L) {
            this.backButton.setOnClickListener(backListener);
            this.confirmButton.setOnClickListener(confirmListener);
            // confirmButton takes the clear-destination visibility and dropoffButton the
            // clear-origin visibility from the addresses model.
            this.confirmButton.setVisibility(clearDestinationVisibility);
            this.dropoffButton.setOnClickListener(dropoffListener);
            this.dropoffButton.setVisibility(clearOriginVisibility);
            BindingAdapters.setImageResource(this.locationIconView, locationIconRes);
            this.arrivalButton.setOnClickListener(arrivalListener);
            this.arrivalButton.setVisibility(swapVisibility);
            this.originButton.setOnClickListener(pickupListener);
            ViewBindingAdapter.setBackground(this.destinationButton, destinationBackground);
            // setOnClick sets the listener and the clickable flag together; with no model the
            // listener is null and the flag false.
            ViewBindingAdapter.setOnClick(this.destinationButton, destinationListener, destinationClickable);
            ViewBindingAdapter.setBackground(this.pickupView, originBackground);
            // searchListener is attached to both pickupView and searchView, so both reach
            // onOriginAddressViewClick.
            ViewBindingAdapter.setOnClick(this.pickupView, searchListener, originClickable);
            ViewBindingAdapter.setBackground(this.pickupAddressView, modeBackground);
            this.pickupAddressView.setOnClickListener(originListener);
            this.searchView.setOnClickListener(searchListener);
            BindingAdapters.setSuggestions(this.suggestionsList, suggestions);
            this.originEditText.setVisibility(originInputVisibility);
            BindingAdapters.setHint(this.originEditText, originHint);
            BindingAdapters.setFocused(this.originEditText, originInputFocused);
            // Only the on-text-changed slot is supplied; before, after and attribute-changed
            // callbacks stay null.
            TextViewBindingAdapter.setTextWatcher(this.originEditText, null, originTextWatcher, null, null);
            TextViewBindingAdapter.setText(this.originTitleText, originTitle);
            this.originTitleText.setVisibility(originTitleVisibility);
            // Both subtitle views show getPickupLocationTitle, and arrivalText below repeats the
            // destination title.
            TextViewBindingAdapter.setText(this.originSubtitleText, subtitle);
            this.destinationEditText.setVisibility(destinationInputVisibility);
            BindingAdapters.setHint(this.destinationEditText, destinationHint);
            BindingAdapters.setFocused(this.destinationEditText, destinationInputFocused);
            TextViewBindingAdapter.setTextWatcher(this.destinationEditText, null, destinationTextWatcher, null, null);
            TextViewBindingAdapter.setText(this.destinationTitleText, destinationTitle);
            this.destinationTitleText.setVisibility(destinationTitleVisibility);
            TextViewBindingAdapter.setText(this.pickupTitleView, pickupTitle);
            TextViewBindingAdapter.setText(this.destinationSubtitleText, subtitle);
            TextViewBindingAdapter.setText(this.destinationHintText, destinationDescription);
            TextViewBindingAdapter.setText(this.arrivalText, destinationTitle);
        }
        // 0x48 is the suggestion LiveData plus full rebind; like passengersView, idleMapView gets
        // the LiveData container.
        if ((l & 0x48L) != 0) {
            idleMapView.setViewModel(suggestionData);
        }
        // The same banner value drives both the sub-services view and its container.
        if ((l & 0x51L) != 0) {
            subServicesView.setVisibility(bannerVisibility);
            subServicesContainer.setVisibility(bannerVisibility);
        }
        // 0x41 rebinds the sub-services view only when the model reference changes or on full
        // rebind, not when its banner LiveData alone changes.
        if ((l & 0x41L) != 0) {
            subServicesView.setViewModel(subServicesViewModel);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the full-rebind bit after invalidateAll, counts as pending.
            if (this.mDirtyFlags != 0) {
                return true;
            }

        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning rather than OR-ing is enough because 0x40 is included in every mask
            // checked by executeBindings.
            this.mDirtyFlags = 64L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int n, Object obj, int n2) {
        // Dispatch by registration slot: 0 sub-services, 1 ride LiveData, 2 idle-map model, 3
        // suggestion LiveData, 4 banner LiveData, 5 addresses model. Unknown slots return false,
        // meaning no rebind.
        switch (n) {
            default: {
                return false;
            }
            case 5: {
                return this.onChangeRideViewModel((AddressesViewModel)obj, n2);
            }
            case 4: {
                return this.onChangeBannerVisibility((MutableLiveData)obj, n2);
            }
            case 3: {
                return this.onChangeSuggestionLiveData((MutableLiveData)obj, n2);
            }
            case 2: {
                return this.onChangeSuggestionViewModel((IdleMapViewModel)obj, n2);
            }
            case 1: {
                return this.onChangeRideLiveData((MutableLiveData)obj, n2);
            }
            case 0: {
                return this.onChangeSubServices((SubServicesViewModel)obj, n2);
            }

        }
    }

    @Override
    public boolean setVariable(int n, @Nullable Object obj) {
        // Ids 17, 2 and 7 route to the three setters; any other id returns false so a caller can
        // tell the variable is not part of this layout.
        if (17 == n) {
            this.setSubServices((SubServicesViewModel)obj);
            return true;
        }
        if (2 == n) {
            this.setRideLiveData((MutableLiveData)obj);
            return true;
        }
        if (7 != n) {
            return false;
        }
        this.setSuggestionLiveData((MutableLiveData)obj);
        return true;
    }


    private boolean onChangeBannerVisibility(MutableLiveData<Integer> liveData, int n) {
        // Only field id 0 marks bit 0x10 and asks for a rebind; any other field id returns false
        // and is ignored.
        switch (n) {
            default: {
                return false;
            }
            case 0: {
                synchronized (this) {
                    this.mDirtyFlags |= 0x10L;
                    return true;
                }
            }
        }
    }

    private boolean onChangeRideViewModel(AddressesViewModel addressesViewModel, int n) {
        // Field id 0 sets 0x20, which falls under the 0x62 mask, so the addresses model is re-read
        // and all address views are rewritten.
        switch (n) {
            default: {
                return false;
            }
            case 0: {
                synchronized (this) {
                    this.mDirtyFlags |= 0x20L;
                    return true;
                }
            }
        }
    }

    private boolean onChangeRideLiveData(MutableLiveData<AddressesViewModel> mutableLiveData, int n) {
        // Field id 0 sets 0x2, the same bit setRideLiveData marks.
        switch (n) {
            default: {
                return false;
            }
            case 0: {
                synchronized (this) {
                    this.mDirtyFlags |= 2L;
                    return true;
                }
            }
        }
    }

    private boolean onChangeSubServices(SubServicesViewModel subServicesViewModel, int n) {
        // Field id 0 sets 0x1, refreshing the banner visibility and rebinding subServicesView.
        switch (n) {
            default: {
                return false;
            }
            case 0: {
                synchronized (this) {
                    this.mDirtyFlags |= 1L;
                    return true;
                }
            }
        }
    }

    private boolean onChangeSuggestionLiveData(MutableLiveData<IdleMapViewModel> mutableLiveData, int n) {
        // Field id 0 sets 0x8, which re-registers the idle-map model and passes the LiveData to
        // idleMapView again.
        switch (n) {
            default: {
                return false;
            }
            case 0: {
                synchronized (this) {
                    this.mDirtyFlags |= 8L;
                    return true;
                }
            }
        }
    }

    private boolean onChangeSuggestionViewModel(IdleMapViewModel idleMapViewModel, int n) {
        // Field id 0 sets 0x4; within the masks this only re-enters the 0x4c block that
        // re-registers the model.
        switch (n) {
            default: {
                return false;
            }
            case 0: {
                synchronized (this) {
                    this.mDirtyFlags |= 4L;
                    return true;
                }
            }
        }
    }

    /**
     * Attached to arrivalButton, whose visibility comes from getSwapAddressVisibility; clicks
     * reach onSwapOriginAndDestinationClick.
     */
    public static class ArrivalClickListener implements View.OnClickListener {
        private AddressesViewModel viewModel;

        // Returns null when no view model is bound, so no listener gets set
        public ArrivalClickListener setValue(AddressesViewModel addressesViewModel) {
            this.viewModel = addressesViewModel;
            return addressesViewModel == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.viewModel.onSwapOriginAndDestinationClick(view);
        }
    }

    /**
     * Attached to backButton; clicks reach onBottomSheetCloseClick.
     */
    public static class BackClickListener implements View.OnClickListener {
        private AddressesViewModel viewModel;

        public BackClickListener setValue(AddressesViewModel addressesViewModel) {
            this.viewModel = addressesViewModel;
            return addressesViewModel == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.viewModel.onBottomSheetCloseClick(view);
        }
    }

    /**
     * Attached to confirmButton; clicks reach onClearDestinationInputClick.
     */
    public static class ConfirmClickListener implements View.OnClickListener {
        private AddressesViewModel viewModel;

        public ConfirmClickListener setValue(AddressesViewModel addressesViewModel) {
            this.viewModel = addressesViewModel;
            return addressesViewModel == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.viewModel.onClearDestinationInputClick(view);
        }
    }

    /**
     * Attached to destinationButton through setOnClick, so it fires only while the destination
     * input is hidden.
     */
    public static class DestinationClickListener implements View.OnClickListener {
        private AddressesViewModel viewModel;

        public DestinationClickListener setValue(AddressesViewModel addressesViewModel) {
            this.viewModel = addressesViewModel;
            return addressesViewModel == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.viewModel.onDestinationAddressViewClick(view);
        }
    }

    /**
     * Wired to destinationEditText; every text change is passed unchanged, with the same start,
     * before and count values, to onDestinationInputTextChanged.
     */
    public static class DestinationTextListener implements TextViewBindingAdapter.OnTextChanged {
        private AddressesViewModel viewModel;

        public DestinationTextListener setValue(AddressesViewModel addressesViewModel) {
            this.viewModel = addressesViewModel;
            return addressesViewModel == null ? null : this;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int n, int n2, int n3) {
            this.viewModel.onDestinationInputTextChanged(charSequence, n, n2, n3);
        }
    }

    /**
     * Attached to dropoffButton; clicks reach onClearOriginInputClick.
     */
    public static class DropoffClickListener implements View.OnClickListener {
        private AddressesViewModel viewModel;

        public DropoffClickListener setValue(AddressesViewModel addressesViewModel) {
            this.viewModel = addressesViewModel;
            return addressesViewModel == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.viewModel.onClearOriginInputClick(view);
        }
    }

    /**
     * Wired to originEditText; text changes are passed through unchanged to
     * onOriginInputTextChanged.
     */
    public static class OriginTextListener implements TextViewBindingAdapter.OnTextChanged {
        private AddressesViewModel viewModel;

        public OriginTextListener setValue(AddressesViewModel addressesViewModel) {
            this.viewModel = addressesViewModel;
            return addressesViewModel == null ? null : this;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int n, int n2, int n3) {
            this.viewModel.onOriginInputTextChanged(charSequence, n, n2, n3);
        }
    }

    /**
     * Shared by pickupView and searchView; clicks on either reach onOriginAddressViewClick.
     */
    public static class SearchClickListener implements View.OnClickListener {
        private AddressesViewModel viewModel;

        public SearchClickListener setValue(AddressesViewModel addressesViewModel) {
            this.viewModel = addressesViewModel;
            return addressesViewModel == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.viewModel.onOriginAddressViewClick(view);
        }
    }
}
