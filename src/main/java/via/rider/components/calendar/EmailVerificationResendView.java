/*
 * Builds in code a horizontal row holding a message text and a resend button. setEmailResent is
 * the one switch between two states: the not-verified message with the button, and the sent
 * message without it. The constructor calls setEmailResent with false, so a new view starts not
 * verified. The caller supplies the button's click handling through setResendButtonClickListener.
 */
package via.rider.components.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import maacom.saptco.R;

/**
 * The profile's e-mail verification row: tells the rider the address is not verified yet and offers
 * to send the verification e-mail again; once it was sent, the button is replaced by a note.
 */
public class EmailVerificationResendView extends LinearLayout {
    private final TextView messageView;
    private final Button resendButton;
    private boolean emailResent;

    public EmailVerificationResendView(@NonNull Context context) {
        this(context, null);
    }

    public EmailVerificationResendView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        messageView = new TextView(context);
        messageView.setId(R.id.llEmailResent);
        // Width 0 with weight 1 gives the message all the space the button leaves, so a long
        // message wraps instead of pushing the button out.
        addView(messageView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        resendButton = new Button(context);
        resendButton.setText(R.string.email_verification_resend);
        addView(resendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setEmailResent(false);
    }

    public void setResendButtonClickListener(@Nullable View.OnClickListener listener) {
        // Passing null leaves the button with no click action.
        resendButton.setOnClickListener(listener);
    }

    public void setEmailResent(boolean emailResent) {
        this.emailResent = emailResent;
        messageView.setText(emailResent ? R.string.email_verification_sent : R.string.email_verification_not_verified);
        // GONE rather than INVISIBLE lets the message take the whole row once the button is
        // hidden.
        resendButton.setVisibility(emailResent ? GONE : VISIBLE);
    }

    public boolean isEmailResent() {
        return emailResent;
    }
}
