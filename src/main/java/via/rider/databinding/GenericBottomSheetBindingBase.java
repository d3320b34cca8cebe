/*
 * Holds the generic bottom sheet view and the LiveData slot for the proposal view model. A
 * subclass passes the looked-up view through the constructor and decides in setViewModelLiveData
 * how the LiveData is stored and observed. No getter is declared, so mViewModelLiveData is read
 * only from subclasses or this package.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.GenericBottomSheetView;
import via.rider.viewmodel.ProposalViewModel;

/**
 * The abstract base for a binding to a generic bottom sheet view fed by the proposal view model;
 * subclasses implement setViewModelLiveData.
 */
public abstract class GenericBottomSheetBindingBase extends ViewDataBinding {
  @NonNull
  public final GenericBottomSheetView bottomSheetView;

  @Bindable
  protected MutableLiveData<ProposalViewModel> mViewModelLiveData;

  protected GenericBottomSheetBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      GenericBottomSheetView bottomSheetView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomSheetView = bottomSheetView;
  }

  public abstract void setViewModelLiveData(@Nullable MutableLiveData<ProposalViewModel> viewModelLiveData);
}
