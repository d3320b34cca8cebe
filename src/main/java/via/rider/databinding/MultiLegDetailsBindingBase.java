/*
 * Holds the multi-leg details view and the LiveData slot for the proposal view model. A subclass
 * passes the looked-up view through the constructor and decides in setViewModelLiveData how the
 * LiveData is stored and observed. With no getter declared, mViewModelLiveData is read only from
 * subclasses or this package.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.activities.multileg.MultiLegDetailsView;
import via.rider.viewmodel.ProposalViewModel;

/**
 * The abstract base for a binding to the multi-leg details view fed by the proposal view model;
 * subclasses implement setViewModelLiveData.
 */
public abstract class MultiLegDetailsBindingBase extends ViewDataBinding {
  @NonNull
  public final MultiLegDetailsView multiLegDetailsView;

  @Bindable
  protected MutableLiveData<ProposalViewModel> mViewModelLiveData;

  protected MultiLegDetailsBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      MultiLegDetailsView multiLegDetailsView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.multiLegDetailsView = multiLegDetailsView;
  }

  public abstract void setViewModelLiveData(@Nullable MutableLiveData<ProposalViewModel> viewModelLiveData);
}
