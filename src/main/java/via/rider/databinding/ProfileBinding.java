/*
 * Abstract data-binding base for the profile screen's layout. A generated subclass supplies every
 * view through the protected constructor, but only the privacy-settings layout, the profile
 * section and the footer are exposed as public fields. The bindable mViewModel is assigned by the
 * subclass's setViewModel and read during its rebinds. The static inflate methods inflate
 * R.layout.profile without a parent and return whichever ProfileBinding implementation the
 * data-binding component produces for it.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import maacom.saptco.R;

import via.rider.components.CircleImageView;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.ResizableImageView;
import via.rider.components.calendar.EmailVerificationResendView;
import via.rider.features.common.viewmodel.LoadingViewModel;

public abstract class ProfileBinding extends ViewDataBinding {
	@NonNull
	public final LinearLayout privacySettingsLayout;
	@NonNull
	public final RelativeLayout rlProfileSection;
	@NonNull
	public final RelativeLayout rlProfileFooter;
	/**
	 * Set only through setViewModel in the subclass; executeBindings reads it to obtain the
	 * visibility LiveData.
	 */
	@Bindable
    protected LoadingViewModel mViewModel;
	
	/**
	 * Parameter order is fixed: the subclass passes its bindings-array entries as casts in exactly
	 * this sequence, so reordering parameters here misassigns views.
	 */
	protected ProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
			CustomButton btnLogout, CustomTextView cellPhone,
			LinearLayout changePasswordLink, LinearLayout concessionContainer,
			CircleImageView ivAvatar, ResizableImageView ivCardLogo,
			ResizableImageView ivCountryCode, ImageView ivDefaultLogo,
			ImageView ivEmailArrow, ImageView ivNameArrow, ImageView ivPaymentArrow,
			ImageView ivPhoneArrow, ImageView ivSpecialSettingsArrow,
			ImageView ivWavToggleIcon, ServicesBinding layoutSubservices,
			LinearLayout llAccountInfo, LinearLayout llCountryCode, LinearLayout llDots,
			LinearLayout llEmail, LinearLayout llName, LinearLayout llPaymentMethod,
			LinearLayout llPhoneNumber, LinearLayout llSpecialSettings,
			LinearLayout llSubscribeEmailContainer, LinearLayout privacySettingsLayout,
			NestedScrollView profileForm, ProgressBar progressBar,
			RelativeLayout rlProfileSection,
			EmailVerificationResendView resendEmailView, RelativeLayout rlProfileFooter,
			RelativeLayout rlLogos, RelativeLayout rlWavToggleContainer,
			RecyclerView rvProfiles, View rvProfilesDivider,
			Switch subcribeEmailToggle, CustomTextView tvCardDigits,
			CustomTextView tvCardName, CustomTextView tvEmail,
			CustomTextView tvLabelEmail, CustomTextView tvLabelPassword,
			CustomTextView tvLabelPaymentMethod, CustomTextView tvLabelPhoneNumber, CustomTextView tvName,
			CustomTextView tvNameLabel, CustomTextView tvPrivacySettingsTitle,
			CustomTextView tvProfilesTitle, CustomTextView tvSpecialSettings,
			CustomTextView tvSubscribeEmailAcknowledgement, CustomTextView tvTitle,
			CustomTextView tvWavToggleDescription, Switch wavToggle) {
		// _localFieldCount sizes the base class's table of observed fields; the subclass passes 1
		// for its single visibility LiveData.
		super(_bindingComponent, _root, _localFieldCount);
		this.privacySettingsLayout = privacySettingsLayout;
		this.rlProfileSection = rlProfileSection;
		this.rlProfileFooter = rlProfileFooter;
	}

	/**
	 * Implementations store the model, mark it dirty and request a rebind so the profile section's
	 * visibility follows it.
	 */
	public abstract void setViewModel(@Nullable LoadingViewModel viewModel);

	@NonNull
	public static ProfileBinding inflate(@NonNull LayoutInflater inflater) {
		// Delegates using the process-wide default binding component.
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}
	
	@NonNull
	@Deprecated
	public static ProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
		// Inflates without a parent and with attachToRoot false, so the caller must add the
		// returned binding's root view to a hierarchy itself.
		return ViewDataBinding.<ProfileBinding>inflateInternal(inflater, R.layout.profile, null, false, component);
	}
}
