/*
 * Stores the last login email and an IDM-login flag in a preferences file of their own. This class
 * reads back only the email.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.infra.repository.BaseRepository;

/** The email the rider last logged in with, and whether that login went through the identity provider (IDM). */
public class LoginEmailRepository extends BaseRepository {

    private static final String LOGIN_EMAIL_PREFS = "via.rider.repository.LOGIN_EMAIL_PREFS";
    private static final String LAST_LOGIN_EMAIL = "via.rider.repository.LAST_LOGIN_EMAIL";
    private static final String IS_IDM_LOGIN = "via.rider.repository.IS_IDM_LOGIN";

    public LoginEmailRepository(@NonNull Context context) {
        super(context, LOGIN_EMAIL_PREFS);
    }

    public void save(@Nullable String email) {
        saveString(LAST_LOGIN_EMAIL, email);
    }

    @Nullable
    public String getLastLoginEmail() {
        // Null when no email was ever saved.
        return getString(LAST_LOGIN_EMAIL, null);
    }

    public void setIsIdmLogin(boolean isIdmLogin) {
        // Kept under its own key, independent of the email; saving a new email leaves the flag
        // unchanged.
        saveBoolean(IS_IDM_LOGIN, isIdmLogin);
    }
}
