/*
 * Concrete profile binding. mapBindings fills 53 slots from the layout, and the constructor passes
 * them to ProfileBinding in parameter order, binding the optional header and services includes
 * along the way. Its one variable is a LoadingViewModel (id 13). executeBindings reads the model's
 * visibility LiveData, registers it as local field 0 so later value changes trigger a rebind, and
 * applies the unboxed value to rlProfileSection. Dirty bits are 0x1 for a LiveData value change,
 * 0x2 for a new view model and 0x4 for invalidate-all; they are set under the object's lock and
 * consumed together by executeBindings.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import maacom.saptco.R;

public class ProfileDataBinding extends ProfileBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Ids fill slots 4 to 52; slots 0 to 3 (root, footer, profile section, header include) are
        // not keyed by id here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_subservices, 4);
        sViewsWithIds.put(R.id.resendEmailView, 5);
        sViewsWithIds.put(R.id.profile_form, 6);
        sViewsWithIds.put(R.id.tvTitle, 7);
        sViewsWithIds.put(R.id.llAccountInfo, 8);
        sViewsWithIds.put(R.id.llName, 9);
        sViewsWithIds.put(R.id.tvNameLabel, 10);
        sViewsWithIds.put(R.id.tvName, 11);
        sViewsWithIds.put(R.id.ivNameArrow, 12);
        sViewsWithIds.put(R.id.llPhoneNumber, 13);
        sViewsWithIds.put(R.id.tvLabelPhoneNumber, 14);
        sViewsWithIds.put(R.id.llCountryCode, 15);
        sViewsWithIds.put(R.id.ivCountryCode, 16);
        sViewsWithIds.put(R.id.cell_phone, 17);
        sViewsWithIds.put(R.id.ivPhoneArrow, 18);
        sViewsWithIds.put(R.id.llEmail, 19);
        sViewsWithIds.put(R.id.tvLabelEmail, 20);
        sViewsWithIds.put(R.id.tvEmail, 21);
        sViewsWithIds.put(R.id.ivEmailArrow, 22);
        sViewsWithIds.put(R.id.change_password_link, 23);
        sViewsWithIds.put(R.id.tvLabelPassword, 24);
        sViewsWithIds.put(R.id.llPaymentMethod, 25);
        sViewsWithIds.put(R.id.tvLabelPaymentMethod, 26);
        sViewsWithIds.put(R.id.ivCardLogo, 27);
        sViewsWithIds.put(R.id.tvCardName, 28);
        sViewsWithIds.put(R.id.llDots, 29);
        sViewsWithIds.put(R.id.tvCardDigits, 30);
        sViewsWithIds.put(R.id.ivPaymentArrow, 31);
        sViewsWithIds.put(R.id.concessionContainer, 32);
        sViewsWithIds.put(R.id.rlWavToggleContainer, 33);
        sViewsWithIds.put(R.id.ivWavToggleIcon, 34);
        sViewsWithIds.put(R.id.tvWavToggleDescription, 35);
        sViewsWithIds.put(R.id.wavToggle, 36);
        sViewsWithIds.put(R.id.llSpecialSettings, 37);
        sViewsWithIds.put(R.id.tvSpecialSettings, 38);
        sViewsWithIds.put(R.id.ivSpecialSettingsArrow, 39);
        sViewsWithIds.put(R.id.llSubscribeEmailContainer, 40);
        sViewsWithIds.put(R.id.tvSubscribeEmailAcknowledgement, 41);
        sViewsWithIds.put(R.id.subcribeEmailToggle, 42);
        sViewsWithIds.put(R.id.rlLogos, 43);
        sViewsWithIds.put(R.id.ivDefaultLogo, 44);
        sViewsWithIds.put(R.id.ivAvatar, 45);
        sViewsWithIds.put(R.id.tvProfilesTitle, 46);
        sViewsWithIds.put(R.id.rvProfiles, 47);
        sViewsWithIds.put(R.id.rvProfilesDivider, 48);
        sViewsWithIds.put(R.id.privacySettingsLayout, 49);
        sViewsWithIds.put(R.id.tvPrivacySettingsTitle, 50);
        sViewsWithIds.put(R.id.btnLogout, 51);
        sViewsWithIds.put(R.id.progress_bar, 52);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rlRoot;

    public ProfileDataBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 53 slots cover indices 0 to 52, the highest index used in the id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 53, sIncludes, sViewsWithIds));
    }
    private ProfileDataBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 is the visibility LiveData. Each cast lines up with a ProfileBinding
        // parameter, for example bindings[51] as btnLogout and bindings[36] as wavToggle. The
        // services include is bound only when its slot is non-null; otherwise null is passed.
        super(bindingComponent, root, 1
            , (via.rider.components.CustomButton) bindings[51]
            , (via.rider.components.CustomTextView) bindings[17]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.LinearLayout) bindings[32]
            , (via.rider.components.CircleImageView) bindings[45]
            , (via.rider.components.ResizableImageView) bindings[27]
            , (via.rider.components.ResizableImageView) bindings[16]
            , (android.widget.ImageView) bindings[44]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[39]
            , (android.widget.ImageView) bindings[34]
            , (via.rider.databinding.ServicesBinding) (bindings[4] != null ? via.rider.databinding.ServicesBinding.bind((android.view.View) bindings[4]) : null)
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[37]
            , (android.widget.LinearLayout) bindings[40]
            , (android.widget.LinearLayout) bindings[49]
            , (androidx.core.widget.NestedScrollView) bindings[6]
            , (android.widget.ProgressBar) bindings[52]
            , (android.widget.RelativeLayout) bindings[2]
            , (via.rider.components.calendar.EmailVerificationResendView) bindings[5]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[43]
            , (android.widget.RelativeLayout) bindings[33]
            , (androidx.recyclerview.widget.RecyclerView) bindings[47]
            , (android.view.View) bindings[48]
            , (android.widget.Switch) bindings[42]
            , (via.rider.components.CustomTextView) bindings[30]
            , (via.rider.components.CustomTextView) bindings[28]
            , (via.rider.components.CustomTextView) bindings[21]
            , (via.rider.components.CustomTextView) bindings[20]
            , (via.rider.components.CustomTextView) bindings[24]
            , (via.rider.components.CustomTextView) bindings[26]
            , (via.rider.components.CustomTextView) bindings[14]
            , (via.rider.components.CustomTextView) bindings[11]
            , (via.rider.components.CustomTextView) bindings[10]
            , (via.rider.components.CustomTextView) bindings[50]
            , (via.rider.components.CustomTextView) bindings[46]
            , (via.rider.components.CustomTextView) bindings[38]
            , (via.rider.components.CustomTextView) bindings[41]
            , (via.rider.components.CustomTextView) bindings[7]
            , (via.rider.components.CustomTextView) bindings[35]
            , (android.widget.Switch) bindings[36]
            );
        // The header include may be absent; when present it is bound, but the result is not
        // stored.
        if (bindings[3] != null) {
            via.rider.databinding.ProfileHeaderBinding.bind((android.view.View) bindings[3]);
        }
        this.rlRoot = (android.widget.RelativeLayout) bindings[0];
        // Clears the tags mapBindings used to locate the root, section and footer views.
        this.rlRoot.setTag(null);
        this.rlProfileSection.setTag(null);
        this.rlProfileFooter.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the invalidate-all bit; together with 0x1 and 0x2 it makes up the 0x7
                // mask tested in executeBindings.
                mDirtyFlags = 0x4L;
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
        // Id 13 is also the property id raised by setViewModel, so both refer to the same
        // variable.
        if (13 == variableId) {
            setViewModel((via.rider.features.common.viewmodel.LoadingViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable via.rider.features.common.viewmodel.LoadingViewModel ViewModel) {
        // The model is stored before the flag is set, so a rebind triggered by the flag reads the
        // new reference.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x2 records that the model reference changed, even when the new value is null.
            mDirtyFlags |= 0x2L;
        }
        // Notifies property listeners for id 13, then schedules executeBindings through the base
        // class.
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 holds the LiveData registered in executeBindings; any other slot returns false
        // and schedules no rebind.
        switch (localFieldId) {
            case 0 :
                return onVisibilityChanged((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onVisibilityChanged(LiveData<Integer> Visibility, int fieldId) {
        // fieldId 0 means the LiveData's value changed; it sets 0x1 so the next pass re-reads the
        // value.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock, so a change arriving while views are
        // being updated sets fresh bits for a later pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        via.rider.features.common.viewmodel.LoadingViewModel viewModel = mViewModel;
        androidx.lifecycle.LiveData<java.lang.Integer> visibilityLd = null;
        int vmVisibilityGetValue = 0;
        java.lang.Integer visibilityVal = null;

        // Mask 0x7 covers all three bits, so any cause recomputes the value. For example, after
        // only setViewModel the flags are 0x2, and 0x2 & 0x7 is nonzero.
        if ((dirtyFlags & 0x7L) != 0) {



                // A null model leaves visibilityLd null, which flows on to registration and
                // unboxing.
                if (viewModel != null) {
                    // read viewModel.getVisibility()
                    visibilityLd = viewModel.getVisibility();
                }
                // Re-registering slot 0 each pass replaces any previously observed LiveData.
                // Passing null drops the old observer, so a discarded model's LiveData no longer
                // triggers rebinds.
                updateLiveDataRegistration(0, visibilityLd);


                // When there is no LiveData or it holds no value, visibilityVal stays null and
                // safeUnbox yields 0, which is View.VISIBLE.
                if (visibilityLd != null) {
                    // read viewModel.getVisibility().getValue()
                    visibilityVal = visibilityLd.getValue();
                }


                // read safeUnbox(viewModel.getVisibility().getValue())
                vmVisibilityGetValue = androidx.databinding.ViewDataBinding.safeUnbox(visibilityVal);
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {
            // The value is applied whenever any bit was set, even if it has not changed since the
            // last pass.
            this.rlProfileSection.setVisibility(vmVisibilityGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
