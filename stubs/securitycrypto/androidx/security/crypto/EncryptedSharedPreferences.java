// Stand-in for androidx.security-crypto's EncryptedSharedPreferences: the served 1.1.0-alpha06 cannot run under
// Robolectric, whose JVM has no AndroidKeyStore for its master key (see MasterKey). Stores in plain SharedPreferences.
package androidx.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/** Opens the named file as plain preferences; the schemes are accepted but nothing is encrypted. */
public final class EncryptedSharedPreferences {

    public enum PrefKeyEncryptionScheme { AES256_SIV }

    public enum PrefValueEncryptionScheme { AES256_GCM }

    private EncryptedSharedPreferences() {
    }

    @NonNull
    public static SharedPreferences create(@NonNull Context context, @NonNull String fileName,
                                           @NonNull MasterKey masterKey,
                                           @NonNull PrefKeyEncryptionScheme prefKeyEncryptionScheme,
                                           @NonNull PrefValueEncryptionScheme prefValueEncryptionScheme) {
        // The master key is never read, so keys with different aliases open the same file and
        // values; the library ties the file's contents to its key.
        return context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
