/*
 * Gives a proposal layout with no located views a single protected LiveData of proposal view
 * model. The subclass implements setViewModel and decides whether that LiveData is observed.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.viewmodel.ProposalViewModel;

/**
 * The abstract base for a binding to a proposal layout with no views of its own, fed by the
 * proposal view model; subclasses implement setViewModel.
 */
public abstract class ProposalBindingBase extends ViewDataBinding {
  @Bindable
  protected MutableLiveData<ProposalViewModel> mViewModel;

  protected ProposalBindingBase(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewModel(@Nullable MutableLiveData<ProposalViewModel> viewModel);
}
