/*
 * Holds final references to the ride sheet's views, each passed once to the constructor and never
 * replaced, plus three bindable variables. Two of the variables are MutableLiveData wrappers and
 * one is a plain SubServicesViewModel. This class only reads the variables through getters;
 * writing them is left to the abstract setters that a subclass provides. Callers reach the views
 * directly through the public fields.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.map.OriginConfirmButtonView;
import via.rider.components.passengers.AddRemovePassengersView;
import via.rider.features.subservices.SubServicesBottomNavigationBar;
import via.rider.features.subservices.SubServicesViewModel;
import via.rider.viewmodel.AddressesViewModel;
import via.rider.viewmodel.IdleMapViewModel;

/**
 * The abstract base for the ride sheet binding: the sheet's header, origin and destination rows,
 * their inputs and buttons, the suggestions list, the passengers and origin-confirm views and the
 * sub-services bar, with the rideLiveData, suggestionLiveData and subServices variables;
 * subclasses implement the setters.
 */
public abstract class BaseRideSheetBinding extends ViewDataBinding {
  /**
   * Public and final, like every view field here, so callers use it directly and it stays the same
   * view for the binding's whole life.
   */
  @NonNull
  public final AddRemovePassengersView passengersView;

  @NonNull
  public final CustomTextView favoriteSuggestionName;

  @NonNull
  public final ImageView backButton;

  /**
   * The arrow image; ivBottomSheetStateArrowButton is a separate FrameLayout field, so the image
   * and its frame are two distinct views.
   */
  @NonNull
  public final AppCompatImageView ivBottomSheetStateArrow;

  @NonNull
  public final FrameLayout ivBottomSheetStateArrowButton;

  /**
   * confirmButton, dropoffButton and arrivalButton are plain ImageViews, so they carry no text of
   * their own; arrivalText is a separate view.
   */
  @NonNull
  public final ImageView confirmButton;

  @NonNull
  public final ImageView dropoffButton;

  @NonNull
  public final ImageView ivDestinationDescriptionIcon;

  @NonNull
  public final ImageView ivOriginDescriptionIcon;

  @NonNull
  public final ImageView ivSearchDestinationInput;

  @NonNull
  public final ImageView ivSearchOriginInput;

  @NonNull
  public final ImageView locationIconView;

  @NonNull
  public final ImageView arrivalButton;

  @NonNull
  public final LinearLayout llCollapsedTop;

  /**
   * Typed as a plain View, so only View methods are available on it; the same holds for
   * subServicesContainer.
   */
  @NonNull
  public final View llCollapsedTopSpace;

  @NonNull
  public final LinearLayout llExpandedTop;

  @NonNull
  public final LinearLayout sheetLayout;

  @NonNull
  public final LinearLayout originButton;

  @NonNull
  public final OriginConfirmButtonView idleMapView;

  /**
   * A Space view, which takes room in the layout but draws nothing.
   */
  @NonNull
  public final Space originOOZSpace;

  @NonNull
  public final FrameLayout pbProgressBarAddresses;

  @NonNull
  public final FrameLayout rlAddress;

  @NonNull
  public final RelativeLayout destinationButton;

  @NonNull
  public final RelativeLayout pickupView;

  @NonNull
  public final RelativeLayout rlDestination;

  @NonNull
  public final RelativeLayout rlOrigin;

  @NonNull
  public final RelativeLayout pickupAddressView;

  @NonNull
  public final RelativeLayout searchView;

  @NonNull
  public final RelativeLayout rlTop;

  /**
   * A RecyclerView, so its rows come from whatever adapter is set on it; this class sets none.
   */
  @NonNull
  public final RecyclerView suggestionsList;

  @NonNull
  public final SubServicesBottomNavigationBar subServicesView;

  @NonNull
  public final View subServicesContainer;

  /**
   * The origin row's editable field; destinationEditText is the matching CustomEditText for the
   * destination row.
   */
  @NonNull
  public final CustomEditText originEditText;

  @NonNull
  public final CustomTextView originTitleText;

  @NonNull
  public final CustomTextView originSubtitleText;

  @NonNull
  public final CustomTextView tvHeaderOOZNote;

  @NonNull
  public final CustomTextView tvHeaderTitle;

  @NonNull
  public final CustomTextView tvHeaderTitleName;

  @NonNull
  public final CustomTextView tvHeaderTitleSuffix;

  @NonNull
  public final CustomTextView tvMapDestinationTitle;

  @NonNull
  public final CustomEditText destinationEditText;

  @NonNull
  public final CustomTextView destinationTitleText;

  @NonNull
  public final CustomTextView pickupTitleView;

  @NonNull
  public final CustomTextView destinationSubtitleText;

  @NonNull
  public final CustomTextView destinationHintText;

  @NonNull
  public final CustomTextView arrivalText;

  /**
   * Live data of an AddressesViewModel. Nothing here writes it, so getRideLiveData returns
   * whatever a subclass last stored, or null before that.
   */
  @Bindable
  protected MutableLiveData<AddressesViewModel> rideLiveData;

  /**
   * Live data of an IdleMapViewModel, read back through getSuggestionLiveData in the same way.
   */
  @Bindable
  protected MutableLiveData<IdleMapViewModel> suggestionLiveData;

  /**
   * Unlike the other two variables, this holds the view model itself rather than a LiveData
   * wrapper.
   */
  @Bindable
  protected SubServicesViewModel subServices;

  /**
   * The parameters arrive in the order of the fields they fill. Many share a type: nine ImageView,
   * thirteen CustomTextView and seven RelativeLayout arguments. Swapping two arguments of the same
   * type still compiles and binds the wrong view, so call sites and this list must stay in step.
   */
  protected BaseRideSheetBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AddRemovePassengersView passengersView,
      CustomTextView favoriteSuggestionName,
      ImageView backButton,
      AppCompatImageView ivBottomSheetStateArrow,
      FrameLayout ivBottomSheetStateArrowButton,
      ImageView confirmButton,
      ImageView dropoffButton,
      ImageView ivDestinationDescriptionIcon,
      ImageView ivOriginDescriptionIcon,
      ImageView ivSearchDestinationInput,
      ImageView ivSearchOriginInput,
      ImageView locationIconView,
      ImageView arrivalButton,
      LinearLayout llCollapsedTop,
      View llCollapsedTopSpace,
      LinearLayout llExpandedTop,
      LinearLayout sheetLayout,
      LinearLayout originButton,
      OriginConfirmButtonView idleMapView,
      Space originOOZSpace,
      FrameLayout pbProgressBarAddresses,
      FrameLayout rlAddress,
      RelativeLayout destinationButton,
      RelativeLayout pickupView,
      RelativeLayout rlDestination,
      RelativeLayout rlOrigin,
      RelativeLayout pickupAddressView,
      RelativeLayout searchView,
      RelativeLayout rlTop,
      RecyclerView suggestionsList,
      SubServicesBottomNavigationBar subServicesView,
      View subServicesContainer,
      CustomEditText originEditText,
      CustomTextView originTitleText,
      CustomTextView originSubtitleText,
      CustomTextView tvHeaderOOZNote,
      CustomTextView tvHeaderTitle,
      CustomTextView tvHeaderTitleName,
      CustomTextView tvHeaderTitleSuffix,
      CustomTextView tvMapDestinationTitle,
      CustomEditText destinationEditText,
      CustomTextView destinationTitleText,
      CustomTextView pickupTitleView,
      CustomTextView destinationSubtitleText,
      CustomTextView destinationHintText,
      CustomTextView arrivalText) {
    // The superclass gets the binding component, the root and the count of observed fields before
    // any view field is assigned, because Java requires the super call to come first.
    super(_bindingComponent, _root, _localFieldCount);
    // Each reference is stored as given, with no null check, so the @NonNull on the fields depends
    // on the caller.
    this.passengersView = passengersView;
    this.favoriteSuggestionName = favoriteSuggestionName;
    this.backButton = backButton;
    this.ivBottomSheetStateArrow = ivBottomSheetStateArrow;
    this.ivBottomSheetStateArrowButton = ivBottomSheetStateArrowButton;
    this.confirmButton = confirmButton;
    this.dropoffButton = dropoffButton;
    this.ivDestinationDescriptionIcon = ivDestinationDescriptionIcon;
    this.ivOriginDescriptionIcon = ivOriginDescriptionIcon;
    this.ivSearchDestinationInput = ivSearchDestinationInput;
    this.ivSearchOriginInput = ivSearchOriginInput;
    this.locationIconView = locationIconView;
    this.arrivalButton = arrivalButton;
    this.llCollapsedTop = llCollapsedTop;
    this.llCollapsedTopSpace = llCollapsedTopSpace;
    this.llExpandedTop = llExpandedTop;
    this.sheetLayout = sheetLayout;
    this.originButton = originButton;
    this.idleMapView = idleMapView;
    this.originOOZSpace = originOOZSpace;
    this.pbProgressBarAddresses = pbProgressBarAddresses;
    this.rlAddress = rlAddress;
    this.destinationButton = destinationButton;
    this.pickupView = pickupView;
    this.rlDestination = rlDestination;
    this.rlOrigin = rlOrigin;
    this.pickupAddressView = pickupAddressView;
    this.searchView = searchView;
    this.rlTop = rlTop;
    this.suggestionsList = suggestionsList;
    this.subServicesView = subServicesView;
    this.subServicesContainer = subServicesContainer;
    this.originEditText = originEditText;
    this.originTitleText = originTitleText;
    this.originSubtitleText = originSubtitleText;
    this.tvHeaderOOZNote = tvHeaderOOZNote;
    this.tvHeaderTitle = tvHeaderTitle;
    this.tvHeaderTitleName = tvHeaderTitleName;
    this.tvHeaderTitleSuffix = tvHeaderTitleSuffix;
    this.tvMapDestinationTitle = tvMapDestinationTitle;
    this.destinationEditText = destinationEditText;
    this.destinationTitleText = destinationTitleText;
    this.pickupTitleView = pickupTitleView;
    this.destinationSubtitleText = destinationSubtitleText;
    this.destinationHintText = destinationHintText;
    this.arrivalText = arrivalText;
  }

  /**
   * Abstract: the subclass decides how the new value is stored and when the views update.
   */
  public abstract void setRideLiveData(@Nullable MutableLiveData<AddressesViewModel> rideLiveData);

  /**
   * Returns the field as last written, or null if it never was.
   */
  @Nullable
  public MutableLiveData<AddressesViewModel> getRideLiveData() {
    return rideLiveData;
  }

  public abstract void setSuggestionLiveData(@Nullable MutableLiveData<IdleMapViewModel> suggestionLiveData);

  @Nullable
  public MutableLiveData<IdleMapViewModel> getSuggestionLiveData() {
    return suggestionLiveData;
  }

  public abstract void setSubServices(@Nullable SubServicesViewModel subServices);

  /**
   * Reads the sub-services view model the same way as getRideLiveData, with null until a subclass
   * stores one.
   */
  @Nullable
  public SubServicesViewModel getSubServices() {
    return subServices;
  }
}
