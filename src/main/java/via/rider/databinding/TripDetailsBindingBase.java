/*
 * Holds the views of the idle screen's bottom buttons as public final fields, given once to the
 * constructor by a subclass, and the live data of the IdleMapViewModel, which getViewModelLiveData
 * returns.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.SizeAdjustingTextView;
import via.rider.viewmodel.IdleMapViewModel;

/**
 * The abstract base for the idle screen's bottom buttons binding (layout
 * layout_idle_bottom_buttons_view): the set-destination and set-origin buttons with their layouts,
 * and the out-of-zone layout with its texts; subclasses implement setViewModelLiveData.
 */
public abstract class TripDetailsBindingBase extends ViewDataBinding {
  @NonNull
  public final CustomButton button1;

  @NonNull
  public final LinearLayout layout1;

  @NonNull
  public final CustomButton button2;

  @NonNull
  public final LinearLayout layout2;

  @NonNull
  public final LinearLayout layout3;

  @NonNull
  public final CustomTextView textView1;

  @NonNull
  public final SizeAdjustingTextView tvOOZTitle;

  @Bindable
  protected MutableLiveData<IdleMapViewModel> viewModelLiveData;

  /**
   * The views arrive as button1, layout1, button2, layout2, layout3, textView1 and tvOOZTitle. Two
   * arguments share the type CustomButton and three share LinearLayout, so a swap compiles but
   * stores the wrong view.
   */
  protected TripDetailsBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      CustomButton button1, LinearLayout layout1, CustomButton button2, LinearLayout layout2,
      LinearLayout layout3, CustomTextView textView1, SizeAdjustingTextView tvOOZTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button1 = button1;
    this.layout1 = layout1;
    this.button2 = button2;
    this.layout2 = layout2;
    this.layout3 = layout3;
    this.textView1 = textView1;
    this.tvOOZTitle = tvOOZTitle;
  }

  public abstract void setViewModelLiveData(@Nullable MutableLiveData<IdleMapViewModel> viewModelLiveData);

  @Nullable
  public MutableLiveData<IdleMapViewModel> getViewModelLiveData() {
    return viewModelLiveData;
  }
}
