/*
 * Abstract binding for the multi_leg_zoom_button layout. It holds the MultiLegZoomButton view and
 * a bindable MutableLiveData of ProposalViewModel, which concrete subclasses store through
 * setViewModel. Both inflate paths go through inflateInternal with no parent and attachToParent
 * set to false, so the caller must add the returned root view to a hierarchy itself.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import maacom.saptco.R;

import via.rider.components.MultiLegZoomButton;
import via.rider.viewmodel.ProposalViewModel;

public abstract class MultiLegZoomButtonBinding extends ViewDataBinding {
  @NonNull
  public final MultiLegZoomButton zoomButton;

  @Bindable
  protected MutableLiveData<ProposalViewModel> mViewModel;

  protected MultiLegZoomButtonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MultiLegZoomButton zoomButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.zoomButton = zoomButton;
  }

  public abstract void setViewModel(@Nullable MutableLiveData<ProposalViewModel> viewModel);

  @NonNull
  public static MultiLegZoomButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses whatever default binding component DataBindingUtil currently holds.
    return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MultiLegZoomButtonBinding inflateWithComponent(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // With a null parent the root is inflated detached, so attaching it is left to the caller.
    return ViewDataBinding.<MultiLegZoomButtonBinding>inflateInternal(inflater, R.layout.multi_leg_zoom_button, null, false, bindingComponent);
  }
}
