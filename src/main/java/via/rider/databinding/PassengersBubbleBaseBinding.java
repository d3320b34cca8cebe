/*
 * Declares every view of the passengers bubble that a concrete binding locates, and the LiveData
 * of addresses view model that feeds it. The views arrive already found through the protected
 * constructor and are exposed as public final fields, so callers wire clicks and text on them
 * directly. The data arrives only through the subclass's setLiveData, since this class has no
 * setter or getter for viewModelLiveData.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.CustomTextView;
import via.rider.viewmodel.AddressesViewModel;

/**
 * The abstract base for the passengers bubble's binding: the add and remove buttons with their
 * icons, the passengers count, the title and the progress; subclasses implement setLiveData.
 */
public abstract class PassengersBubbleBaseBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout addRemoveButtonsMain;

  @NonNull
  public final LinearLayout passengersBubbleContainer;

  @NonNull
  public final FrameLayout addPassengerButton;

  @NonNull
  public final FrameLayout passengersCountContainer;

  @NonNull
  public final FrameLayout removePassengerButton;

  @NonNull
  public final ImageView addPassengerIcon;

  @NonNull
  public final ImageView removePassengerIcon;

  @NonNull
  public final LinearLayout llTitle;

  @NonNull
  public final ProgressBar pbPassengersBubbleAnimation;

  @NonNull
  public final RelativeLayout rlPassengersBubbleContainer;

  @NonNull
  public final CustomTextView tvPassengerTitle;

  @NonNull
  public final CustomTextView passengersCountView;

  /**
   * Protected and without a getter, so only subclasses read or write it. It stays null until a
   * subclass setter stores a value.
   */
  @Bindable
  protected MutableLiveData<AddressesViewModel> viewModelLiveData;

  protected PassengersBubbleBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout addRemoveButtonsMain, LinearLayout passengersBubbleContainer,
      FrameLayout addPassengerButton, FrameLayout passengersCountContainer,
      FrameLayout removePassengerButton, ImageView addPassengerIcon, ImageView removePassengerIcon,
      LinearLayout llTitle, ProgressBar pbPassengersBubbleAnimation,
      RelativeLayout rlPassengersBubbleContainer, CustomTextView tvPassengerTitle,
      CustomTextView passengersCountView) {
    // The third argument fixes how many observable fields the base class can track for this
    // binding. Each view argument is stored exactly as passed in.
    super(_bindingComponent, _root, _localFieldCount);
    this.addRemoveButtonsMain = addRemoveButtonsMain;
    this.passengersBubbleContainer = passengersBubbleContainer;
    this.addPassengerButton = addPassengerButton;
    this.passengersCountContainer = passengersCountContainer;
    this.removePassengerButton = removePassengerButton;
    this.addPassengerIcon = addPassengerIcon;
    this.removePassengerIcon = removePassengerIcon;
    this.llTitle = llTitle;
    this.pbPassengersBubbleAnimation = pbPassengersBubbleAnimation;
    this.rlPassengersBubbleContainer = rlPassengersBubbleContainer;
    this.tvPassengerTitle = tvPassengerTitle;
    this.passengersCountView = passengersCountView;
  }

  /**
   * Left to the subclass, which decides whether the LiveData is observed and in which slot.
   */
  public abstract void setLiveData(@Nullable MutableLiveData<AddressesViewModel> liveData);
}
