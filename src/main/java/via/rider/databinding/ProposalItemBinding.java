/*
 * Binds one proposal row (13 view slots) to two LiveData variables. setProposalData registers the
 * proposal LiveData as local field 2, and executeBindings registers the current ProposalViewModel
 * value as local field 0, then sets the row root's visibility from proposal.getConstantGone(). The
 * preschedule LiveData is only stored. Dirty bits are 0x1 for a proposal-object change, 0x2 for
 * the preschedule slot, 0x4 for a new proposal LiveData or a change to its value, and 0x8 for
 * invalidate-all.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import maacom.saptco.R;

import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;

public class ProposalItemBinding extends ProposalBaseBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Ids fill slots 1 to 12; slot 0 is the root LinearLayout and is not keyed by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rlScheduler, 1);
        sViewsWithIds.put(R.id.ivSchedule, 2);
        sViewsWithIds.put(R.id.tvScheduleHeader, 3);
        sViewsWithIds.put(R.id.tvScheduleDate, 4);
        sViewsWithIds.put(R.id.llClickableArea, 5);
        sViewsWithIds.put(R.id.ivProposalIcon, 6);
        sViewsWithIds.put(R.id.tvProposalType, 7);
        sViewsWithIds.put(R.id.rlMiddle, 8);
        sViewsWithIds.put(R.id.tvEtaTime, 9);
        sViewsWithIds.put(R.id.tvPrice, 10);
        sViewsWithIds.put(R.id.ivArrow, 11);
        sViewsWithIds.put(R.id.tvMessage, 12);
    }

    public ProposalItemBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ProposalItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 3 covers slots 0 to 2 handled in onFieldChange. The casts follow
        // ProposalBaseBinding's parameter order, with bindings[0] passed as the root LinearLayout.
        super(bindingComponent, root, 3
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[1]
            , (via.rider.components.CustomTextView) bindings[9]
            , (via.rider.components.SizeAdjustingTextView) bindings[12]
            , (via.rider.components.CustomTextView) bindings[10]
            , (via.rider.components.CustomTextView) bindings[7]
            , (via.rider.components.CustomTextView) bindings[4]
            , (via.rider.components.CustomTextView) bindings[3]
            );
        // rootLayout is inherited; clearing its tag removes the marker mapBindings used to find
        // it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the highest bit and falls inside the 0xd mask, so a full invalidation
                // recomputes visibility.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 12 and 14 are the only recognised variables; anything else returns false.
        if (12 == variableId) {
            setPrescheduleData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel>) variable);
        }
        else if (14 == variableId) {
            setProposalData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel>) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setPrescheduleData(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel> PrescheduleData) {
        // Only the reference is stored. executeBindings doesn't read mPrescheduleData, so no flag
        // or rebind is involved.
        this.mPrescheduleData = PrescheduleData;
    }

    @Override
    public void setProposalData(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel> ProposalData) {
        // Registering before storing means later value changes on this LiveData reach
        // onProposalLiveDataChanged. Passing null removes the previous registration at slot 2.
        updateLiveDataRegistration(2, ProposalData);
        this.mProposalData = ProposalData;
        synchronized(this) {
            // 0x4 is shared with onProposalLiveDataChanged, so replacing the LiveData and changing
            // its value both lead to the same recompute.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the ProposalViewModel read from the LiveData, slot 1 the preschedule LiveData,
        // and slot 2 the proposal LiveData. An unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onProposalChanged((via.rider.viewmodel.ProposalViewModel) object, fieldId);
            case 1 :
                return onPrescheduleChanged((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel>) object, fieldId);
            case 2 :
                return onProposalLiveDataChanged((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel>) object, fieldId);
        }
        return false;
    }
    private boolean onProposalChanged(via.rider.viewmodel.ProposalViewModel Proposal, int fieldId) {
        // fieldId 0 means the whole ProposalViewModel changed; it sets 0x1 so getConstantGone is
        // re-read.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onPrescheduleChanged(MutableLiveData<PrescheduleViewModel> Preschedule, int fieldId) {
        // Sets 0x2, which the 0xd mask leaves out, so this alone never reapplies visibility.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onProposalLiveDataChanged(MutableLiveData<ProposalViewModel> ProposalLiveData, int fieldId) {
        // A new value in the proposal LiveData sets 0x4 and forces a re-read of the proposal and
        // re-registration at slot 0.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are snapshotted and cleared under the lock so changes made during the pass are
        // kept for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel> proposalLiveData = mProposalData;
        via.rider.viewmodel.ProposalViewModel proposal = null;
        int proposalVMConstantGone = 0;

        // 0xd is 0x1 | 0x4 | 0x8. A preschedule-only change (0x2) gives 0x2 & 0xd == 0 and skips
        // the work; a proposal LiveData update (0x4) gives 0x4 and recomputes.
        if ((dirtyFlags & 0xdL) != 0) {



                if (proposalLiveData != null) {
                    // read proposalLiveData.getValue()
                    proposal = proposalLiveData.getValue();
                }
                // Registers the current proposal at slot 0, so its change notifications set 0x1. A
                // null proposal removes any earlier registration.
                updateRegistration(0, proposal);


                // A missing LiveData or proposal leaves the value at 0, which is View.VISIBLE.
                if (proposal != null) {
                    // read proposal.getConstantGone()
                    proposalVMConstantGone = proposal.getConstantGone();
                }
        }
        // batch finished
        if ((dirtyFlags & 0xdL) != 0) {
            // Visibility is reapplied on every qualifying pass, whether or not the value changed.
            this.rootLayout.setVisibility(proposalVMConstantGone);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
