/*
 * Abstract data-binding base for a suggestion list item. It exposes the title, subtitle, icon,
 * arrow icon and root RelativeLayout as public fields set once by the protected constructor, which
 * a generated subclass calls with views in that order. The inflate overloads inflate
 * R.layout.layout_suggestions_item_new with an optional parent and return the binding the
 * data-binding component creates for that layout.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import maacom.saptco.R;

import via.rider.components.CustomTextView;

public abstract class SuggestionsItemBinding extends ViewDataBinding {
	@NonNull
	public final CustomTextView titleText;
	@NonNull
	public final ImageView icon;
	@NonNull
	public final CustomTextView subtitleText;
	@NonNull
	public final ImageView arrowIcon;
	@NonNull
	public final RelativeLayout rootLayout;
	
	/**
	 * Views must be passed in this exact order; the constructor assigns them straight to the
	 * same-named final fields.
	 */
	protected SuggestionsItemBinding(Object _bindingComponent, View _root,
			int _localFieldCount, CustomTextView titleText, ImageView icon,
			CustomTextView subtitleText, ImageView arrowIcon,
			RelativeLayout rootLayout) {
		// _localFieldCount sizes the base class's table of observed fields for the subclass.
		super(_bindingComponent, _root, _localFieldCount);
		this.titleText = titleText;
		this.icon = icon;
		this.subtitleText = subtitleText;
		this.arrowIcon = arrowIcon;
		this.rootLayout = rootLayout;
	}

	@NonNull
	public static SuggestionsItemBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup root, boolean attachToRoot) {
		// Delegates using the process-wide default binding component.
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}
	
	@NonNull
	@Deprecated
	public static SuggestionsItemBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
		// The parent supplies layout parameters. With attachToRoot true the row is added to root
		// at once; with false the caller adds it, for example an adapter returning it from
		// onCreateViewHolder.
		return ViewDataBinding.<SuggestionsItemBinding>inflateInternal(inflater, R.layout.layout_suggestions_item_new, root, attachToRoot, component);
	}
}
