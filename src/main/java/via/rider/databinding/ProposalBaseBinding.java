/*
 * Declares the views of the proposals pre-scheduling row and two LiveData inputs, the pre-schedule
 * data and the proposal data, for a concrete binding to use. Views come in through the protected
 * constructor already located and stay public and final for callers. The two LiveData fields are
 * protected and have no getters, so only subclasses set and read them through the abstract
 * setters.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.CustomTextView;
import via.rider.components.SizeAdjustingTextView;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;

/**
 * The abstract base for the proposals pre-scheduling binding (layout
 * layout_proposals_prescheduling_view): the scheduler row, the clickable proposal row with its
 * icon, type, ETA, price and arrow, and the message; subclasses implement the two setters.
 */
public abstract class ProposalBaseBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivProposalIcon;

  @NonNull
  public final ImageView ivSchedule;

  @NonNull
  public final RelativeLayout llClickableArea;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final RelativeLayout rlMiddle;

  @NonNull
  public final RelativeLayout rlScheduler;

  @NonNull
  public final CustomTextView tvEtaTime;

  @NonNull
  public final SizeAdjustingTextView tvMessage;

  @NonNull
  public final CustomTextView tvPrice;

  @NonNull
  public final CustomTextView tvProposalType;

  @NonNull
  public final CustomTextView tvScheduleDate;

  @NonNull
  public final CustomTextView tvScheduleHeader;

  /**
   * Null until a subclass's setPrescheduleData stores a value. With no getter, outside code cannot
   * read it back.
   */
  @Bindable
  protected MutableLiveData<PrescheduleViewModel> mPrescheduleData;

  /**
   * Held apart from mPrescheduleData so that each input can be replaced on its own. The same null
   * rule applies.
   */
  @Bindable
  protected MutableLiveData<ProposalViewModel> mProposalData;

  protected ProposalBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivArrow, ImageView ivProposalIcon, ImageView ivSchedule,
      RelativeLayout llClickableArea, LinearLayout rootLayout, RelativeLayout rlMiddle,
      RelativeLayout rlScheduler, CustomTextView tvEtaTime, SizeAdjustingTextView tvMessage,
      CustomTextView tvPrice, CustomTextView tvProposalType, CustomTextView tvScheduleDate,
      CustomTextView tvScheduleHeader) {
    // The local field count sizes the base class's observer table for the slots the subclass
    // registers. Every view is stored exactly as passed in.
    super(_bindingComponent, _root, _localFieldCount);
    this.ivArrow = ivArrow;
    this.ivProposalIcon = ivProposalIcon;
    this.ivSchedule = ivSchedule;
    this.llClickableArea = llClickableArea;
    this.rootLayout = rootLayout;
    this.rlMiddle = rlMiddle;
    this.rlScheduler = rlScheduler;
    this.tvEtaTime = tvEtaTime;
    this.tvMessage = tvMessage;
    this.tvPrice = tvPrice;
    this.tvProposalType = tvProposalType;
    this.tvScheduleDate = tvScheduleDate;
    this.tvScheduleHeader = tvScheduleHeader;
  }

  public abstract void setPrescheduleData(@Nullable MutableLiveData<PrescheduleViewModel> prescheduleData);

  public abstract void setProposalData(@Nullable MutableLiveData<ProposalViewModel> proposalData);
}
