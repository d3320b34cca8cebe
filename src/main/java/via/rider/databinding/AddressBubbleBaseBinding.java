/*
 * Holds four final view references for the address bubble, each set once in the constructor. It
 * also holds a bindable live data of the idle state view model; only subclasses can write it,
 * since the field is protected and the setter abstract.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.CustomTextView;
import via.rider.viewmodel.IdleStateViewModel;

/**
 * The abstract base for the idle screen's address bubble binding: the bubble, its clickable
 * layout, the label and the address text; subclasses implement setLiveData.
 */
public abstract class AddressBubbleBaseBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout addressBubble;

  @NonNull
  public final ConstraintLayout addressBubbleLayout;

  @NonNull
  public final CustomTextView addressLabelView;

  @NonNull
  public final CustomTextView addressTextView;

  /**
   * Nothing here writes it and no getter is declared, so only subclasses can reach it.
   */
  @Bindable
  protected MutableLiveData<IdleStateViewModel> viewModelLiveData;

  /**
   * The four views arrive already found and in this order; each is kept final, so the binding
   * never swaps a view for another.
   */
  protected AddressBubbleBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout addressBubble, ConstraintLayout addressBubbleLayout,
      CustomTextView addressLabelView, CustomTextView addressTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addressBubble = addressBubble;
    this.addressBubbleLayout = addressBubbleLayout;
    this.addressLabelView = addressLabelView;
    this.addressTextView = addressTextView;
  }

  public abstract void setLiveData(@Nullable MutableLiveData<IdleStateViewModel> liveData);
}
