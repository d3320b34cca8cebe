/*
 * Fills a fixed announcement layout and turns each button click into listener callbacks.
 * bindAnnouncement is the shared core: it fills the title, the body and up to two buttons of any
 * view tree that has the announcement IDs, and reports each click as a place and an action. The
 * other announcement dialogs in this document reuse it. In this dialog, onCreate binds the layout,
 * closes on a click and hands the click to dispatch, which maps the action and the place onto the
 * callbacks of AnnouncementActionListener.
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import maacom.saptco.R;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/**
 * A server announcement (title, body and up to two buttons) over the screen. The first button is
 * the positive one, the second the negative one; an announcement without buttons gets one OK.
 * Each button closes the dialog and tells the listener.
 */
public class DefaultAnnouncementDialog extends Dialog {

    public enum AnnouncementType {
        SKIP_BILLING_PROPOSAL
    }

    /**
     * What the rider chose. Screens override the callbacks they need, under the names they use:
     * each positive name falls through to the next, and so does each negative name.
     */
    public interface AnnouncementActionListener {

        /**
         * An override of a name higher in a chain that does not call the default stops the
         * fall-through, so the names below it are not called.
         */
        default void onPositiveClick() {
            onPositiveClicked();
        }

        default void onPositiveClicked() {
            onPrimaryClick();
        }

        default void onPrimaryClick() {
            onPrimaryAction();
        }

        /**
         * This ends the positive chain: if nothing in the chain is overridden, a positive click
         * does nothing.
         */
        default void onPrimaryAction() {
        }

        default void onNegativeClick() {
            onNegativeClicked();
        }

        default void onNegativeClicked() {
            onSecondaryClick();
        }

        default void onSecondaryClick() {
            onSecondaryAction();
        }

        /**
         * This ends the negative chain and is likewise a no-op unless it is overridden.
         */
        default void onSecondaryAction() {
        }

        /** A button that leaves the rider waiting (OK or dismiss). */
        default void onKeepWaiting() {
        }

        /** The button that cancels the prescheduled ride. */
        default void onCancel() {
        }
    }

    /** A button of an announcement was clicked: its place (0 first) and its action. */
    public interface ButtonClick {
        void onClick(int index, @NonNull AnnouncementButtonAction action);
    }

    @Nullable
    private final AnnouncementType type;
    private final Announcement announcement;
    @Nullable
    private final AnnouncementActionListener listener;

    public DefaultAnnouncementDialog(@NonNull Activity activity, @Nullable AnnouncementType type,
                                     Announcement announcement, @Nullable AnnouncementActionListener listener) {
        super(activity);
        this.type = type;
        this.announcement = announcement;
        this.listener = listener;
    }

    @LayoutRes
    public int getLayoutResId() {
        return R.layout.default_announcement_dialog;
    }

    @Nullable
    public AnnouncementType getType() {
        return type;
    }

    public Announcement getAnnouncement() {
        return announcement;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutResId());
        // The dialog closes first and then calls back; with no listener, a click only closes it.
        bindAnnouncement(getWindow().getDecorView(), announcement, (index, action) -> {
            dismiss();
            if (listener != null) {
                dispatch(listener, index, action);
            }
        });
    }

    /** Calls the listener's callback for the button at that place with that action. */
    public static void dispatch(@NonNull AnnouncementActionListener listener, int index, @NonNull AnnouncementButtonAction action) {
        // A cancel action reaches only onCancel: it returns before the keep-waiting and place
        // callbacks.
        if (action == AnnouncementButtonAction.CANCEL_PRESCHEDULED_RIDE) {
            listener.onCancel();
            return;
        }
        // OK and DISMISS call onKeepWaiting and then still fall through to the place callback. For
        // example, DISMISS on the second button calls onKeepWaiting, then onNegativeClick, which
        // runs down to onSecondaryAction.
        if (action == AnnouncementButtonAction.OK || action == AnnouncementButtonAction.DISMISS) {
            listener.onKeepWaiting();
        }
        // Place 0 is positive and any other place is negative, whatever the action;
        // bindAnnouncement only ever reports 0 or 1.
        if (index == 0) {
            listener.onPositiveClick();
        } else {
            listener.onNegativeClick();
        }
    }

    /** Fills the announcement layout's views; a button without an action counts as OK. */
    public static void bindAnnouncement(@NonNull View root, @Nullable Announcement announcement, @NonNull ButtonClick click) {
        TextView title = root.findViewById(R.id.tvAnnouncementTitle);
        TextView body = root.findViewById(R.id.tvAnnouncementBody);
        Button[] buttons = {root.findViewById(R.id.btnAnnouncementPrimary), root.findViewById(R.id.btnAnnouncementSecondary)};
        // The title and body are set only when they are non-empty; otherwise they keep the text
        // and visibility the layout gives them.
        if (announcement != null && !TextUtils.isEmpty(announcement.getTitle())) {
            title.setText(announcement.getTitle());
            title.setVisibility(View.VISIBLE);
        }
        if (announcement != null && !TextUtils.isEmpty(announcement.getBody())) {
            body.setText(announcement.getBody());
            body.setVisibility(View.VISIBLE);
        }
        // A null announcement, a null list and an empty list all lead to the single OK button
        // below.
        List<AnnouncementButton> data = announcement != null ? announcement.getButtons() : null;
        if (data == null || data.isEmpty()) {
            // Only the first slot is used here; the second keeps whatever state the layout gives
            // it.
            buttons[0].setText(android.R.string.ok);
            buttons[0].setVisibility(View.VISIBLE);
            buttons[0].setOnClickListener(v -> click.onClick(0, AnnouncementButtonAction.OK));
            return;
        }
        // This binds min(2, list size) buttons, so a third server button is ignored, and with one
        // button the second slot stays as the layout has it. For example, [{label "Pay", action
        // null}] gives a primary button "Pay" that reports (0, OK).
        for (int i = 0; i < buttons.length && i < data.size(); i++) {
            AnnouncementButton button = data.get(i);
            AnnouncementButtonAction action = button.getAction() != null ? button.getAction() : AnnouncementButtonAction.OK;
            // An effectively final copy of i, needed for the click lambda.
            int index = i;
            // A null or empty label shows the platform's OK text instead.
            buttons[i].setText(TextUtils.isEmpty(button.getLabel()) ? root.getContext().getString(android.R.string.ok) : button.getLabel());
            buttons[i].setVisibility(View.VISIBLE);
            buttons[i].setOnClickListener(v -> click.onClick(index, action));
        }
    }
}
