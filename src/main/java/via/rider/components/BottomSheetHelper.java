/*
 * Collects the sheet's content through chained setters and builds a fresh platform Dialog each
 * time show runs, so setters called after show only take effect at the next show. show inflates
 * the layout, pins the window to the bottom at full width, and reveals only the title, message,
 * buttons and animation that were given. Each button's click handler calls its listener with the
 * current dialog and then dismiss. isShowing and dismiss both work through the dialog field, which
 * holds the dialog built most recently.
 */
package via.rider.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

import java.io.IOException;
import java.io.InputStream;

import maacom.saptco.R;

/**
 * A message sheet at the bottom of the screen: optional animation, title and message, and up to
 * two buttons. Each button runs its listener (with {@link DialogInterface#BUTTON_POSITIVE} or
 * {@link DialogInterface#BUTTON_NEGATIVE}) and then closes the sheet.
 */
public class BottomSheetHelper {

    private final Activity activity;
    private CharSequence title;
    private CharSequence message;
    private String animation;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;
    /**
     * Applies both to cancelling with back and to touching outside the sheet.
     */
    private boolean cancelable = true;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Built anew by each show and still set after dismissal, so isShowing asks the dialog itself.
     */
    private Dialog dialog;

    public BottomSheetHelper(Activity activity) {
        this.activity = activity;
    }

    public BottomSheetHelper setTitle(@Nullable CharSequence title) {
        this.title = title;
        return this;
    }

    public BottomSheetHelper setMessage(@Nullable CharSequence message) {
        this.message = message;
        return this;
    }

    /** Name of a Lottie animation in the app's assets; shown only when the asset is there. */
    public BottomSheetHelper setAnimation(@Nullable String assetName) {
        this.animation = assetName;
        return this;
    }

    public BottomSheetHelper setPositiveButton(@Nullable CharSequence text, @Nullable DialogInterface.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public BottomSheetHelper setNegativeButton(@Nullable CharSequence text, @Nullable DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public BottomSheetHelper setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public BottomSheetHelper setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public Activity getActivity() {
        return activity;
    }

    @Nullable
    public CharSequence getTitle() {
        return title;
    }

    @Nullable
    public CharSequence getMessage() {
        return message;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** Builds and shows the sheet; does nothing once the activity is finishing. */
    public BottomSheetHelper show() {
        // Calling show while the sheet is up returns without building a second dialog.
        if (activity == null || activity.isFinishing() || isShowing()) {
            return this;
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bottom_sheet_helper);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        // Without a listener, the dialog keeps its own default dismiss handling.
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        Window window = dialog.getWindow();
        // getWindow may give null, and then the sheet keeps the dialog's default placement and
        // size.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A title, message or button with empty text keeps the visibility its layout gives it.
        bindText(dialog.findViewById(R.id.bottomSheetTitle), title);
        bindText(dialog.findViewById(R.id.bottomSheetMessage), message);
        bindButton(dialog.findViewById(R.id.bottomSheetPositiveButton), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
        bindButton(dialog.findViewById(R.id.bottomSheetNegativeButton), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
        // The asset is checked first, so a missing or unnamed animation leaves the animation view
        // untouched.
        if (hasAsset(animation)) {
            LottieAnimationView animationView = dialog.findViewById(R.id.bottomSheetAnimation);
            animationView.setVisibility(View.VISIBLE);
            animationView.setAnimation(animation);
            animationView.playAnimation();
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    private void bindText(TextView view, @Nullable CharSequence text) {
        // TextUtils.isEmpty treats null and zero-length text alike, and both leave the view as it
        // is.
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    private void bindButton(Button button, @Nullable CharSequence text, @Nullable DialogInterface.OnClickListener listener, int which) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // The lambda reads the dialog field at click time. dismiss runs even when there is no
        // listener, so every button closes the sheet.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(dialog, which);
            }
            dismiss();
        });
    }

    private boolean hasAsset(@Nullable String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // Opening the asset is the test for whether it exists; try-with-resources closes the
        // stream at once, and any IOException, such as a missing file, counts as no asset.
        try (InputStream ignored = activity.getAssets().open(name)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
