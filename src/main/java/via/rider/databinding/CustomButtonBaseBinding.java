/*
 * Keeps the single CustomButton as a final public field and a protected bindable live data of
 * IdleMapViewModel, which only a subclass writes through setLiveData.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.CustomButton;
import via.rider.viewmodel.IdleMapViewModel;

/**
 * The abstract base for a binding to a single CustomButton driven by the idle map's view model;
 * subclasses implement setLiveData.
 */
public abstract class CustomButtonBaseBinding extends ViewDataBinding {
  @NonNull
  public final CustomButton button;

  /**
   * No getter is declared, so outside code can set this through setLiveData but cannot read it
   * back.
   */
  @Bindable
  protected MutableLiveData<IdleMapViewModel> viewModelLiveData;

  protected CustomButtonBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomButton button) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
  }

  public abstract void setLiveData(@Nullable MutableLiveData<IdleMapViewModel> liveData);
}
