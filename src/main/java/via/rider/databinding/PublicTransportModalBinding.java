/*
 * Declares the station timetable panel's located views and its one station accessibility view
 * model. It also offers static inflate and bind entry points that return the concrete binding
 * through DataBindingUtil. The dirty flags are kept in this class and not in the subclass, so the
 * subclass works on this shared field. The view model is a plain protected field that the
 * subclass's setViewModel is expected to write.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

import maacom.saptco.R;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.pubtrans.MultilineSelectorView;
import via.rider.components.pubtrans.recycler.PublicTransportLineSelectionRecyclerView;
import via.rider.features.accessible_poi.viewmodel.StationAccessibilityViewModel;

/**
 * Binding parent of a station's timetable panel (layout view_public_transport_modal): the station
 * header, its accessibility link and status icon, the time selector, the departures list and the
 * manual time button; bound to the station accessibility view model.
 */
public abstract class PublicTransportModalBinding extends ViewDataBinding {
    @NonNull
    public final ImageView linkView;
    @NonNull
    public final ImageView statusIconView;
    @NonNull
    public final RelativeLayout btnManualSelect;
    @NonNull
    public final LottieAnimationView lavPublicTransportLines;
    @NonNull
    public final LinearLayout llMultilineSelectorViews;
    @NonNull
    public final MultilineSelectorView msvTime;
    @NonNull
    public final PublicTransportLineSelectionRecyclerView rvPublicTransportLines;
    @NonNull
    public final Toolbar toolbarPublicTransportTimetable;
    @NonNull
    public final CustomButton tvBtnManualSelect;
    @NonNull
    public final TextView tvInstructions;
    @NonNull
    public final CustomTextView tvStation;
    @NonNull
    public final CustomTextView tvStationLabel;
    @NonNull
    public final View upperShadow;

    /** Which bound values changed since the last binding pass; all of them at first. */
    protected long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Returned by getViewModel. It is not wrapped in LiveData, so only a new setViewModel call can
     * change what it holds.
     */
    @Nullable
    protected StationAccessibilityViewModel mViewModel;

    protected PublicTransportModalBinding(Object bindingComponent, View root, int localFieldCount,
            ImageView linkView, ImageView statusIconView, RelativeLayout btnManualSelect,
            LottieAnimationView lavPublicTransportLines, LinearLayout llMultilineSelectorViews,
            MultilineSelectorView msvTime, PublicTransportLineSelectionRecyclerView rvPublicTransportLines,
            Toolbar toolbarPublicTransportTimetable, CustomButton tvBtnManualSelect, TextView tvInstructions,
            CustomTextView tvStation, CustomTextView tvStationLabel, View upperShadow) {
        // The thirteen views are stored exactly as passed, and localFieldCount sizes the base
        // class's observer table.
        super(bindingComponent, root, localFieldCount);
        this.linkView = linkView;
        this.statusIconView = statusIconView;
        this.btnManualSelect = btnManualSelect;
        this.lavPublicTransportLines = lavPublicTransportLines;
        this.llMultilineSelectorViews = llMultilineSelectorViews;
        this.msvTime = msvTime;
        this.rvPublicTransportLines = rvPublicTransportLines;
        this.toolbarPublicTransportTimetable = toolbarPublicTransportTimetable;
        this.tvBtnManualSelect = tvBtnManualSelect;
        this.tvInstructions = tvInstructions;
        this.tvStation = tvStation;
        this.tvStationLabel = tvStationLabel;
        this.upperShadow = upperShadow;
    }

    /**
     * Left to the concrete subclass, which must write mViewModel for getViewModel to return the
     * new value.
     */
    public abstract void setViewModel(@Nullable StationAccessibilityViewModel viewModel);

    @Nullable
    public StationAccessibilityViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static PublicTransportModalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil picks the concrete binding from the layout id and inflates it into root,
        // using the default component for binding adapters. With attachToRoot false, root only
        // supplies layout parameters.
        return DataBindingUtil.inflate(inflater, R.layout.view_public_transport_modal, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static PublicTransportModalBinding bind(@NonNull View view) {
        // Returns the binding already stored on the view when there is one. Otherwise it creates
        // one for the layout the view was inflated from.
        return DataBindingUtil.bind(view, DataBindingUtil.getDefaultComponent());
    }
}
