/*
 * Keeps the trip support button's three views as public final fields, filled once by a subclass
 * constructor; it declares no variables or view models.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import via.rider.components.CustomTextView;

/**
 * The abstract base for the trip support button's binding: its icon, its "get help" text and its
 * notification dot.
 */
public abstract class TripSupportBindingBase extends ViewDataBinding {
  @NonNull
  public final ImageView ivTripSupportIcon;

  @NonNull
  public final CustomTextView tvTripSupportGetHelpButton;

  @NonNull
  public final CustomTextView tvTripSupportNotificationDot;

  /**
   * The two CustomTextView arguments have the same type, so their order alone decides which one
   * becomes the help text and which the notification dot.
   */
  protected TripSupportBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivTripSupportIcon, CustomTextView tvTripSupportGetHelpButton,
      CustomTextView tvTripSupportNotificationDot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivTripSupportIcon = ivTripSupportIcon;
    this.tvTripSupportGetHelpButton = tvTripSupportGetHelpButton;
    this.tvTripSupportNotificationDot = tvTripSupportNotificationDot;
  }
}
