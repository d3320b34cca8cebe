/*
 * Builds a repository's SharedPreferences as an encrypted file and moves any values from the older
 * plain file into it. initEncryptedPreferences opens the encrypted file under a suffixed name. If
 * creating it throws, it falls back to the plain file from BaseRepository. Otherwise it runs the
 * one-time migration when the migrated flag is missing from the encrypted file. Subclasses call it
 * to obtain their preferences instead of the plain initializer.
 */
package via.rider.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import via.rider.infra.logging.ViaLogger
import via.rider.infra.repository.BaseRepository

open class BaseEncryptedRepository(context: Context, prefName: String) :
    BaseRepository(context, prefName) {
    companion object {
        private val LOGGER = ViaLogger.getLogger(BaseEncryptedRepository::class.java)
        private const val PREF_MIGRATED_TO_ENCRYPTED =
            "via.rider.repository.BaseEncryptedRepository.PREF_MIGRATED_TO_ENCRYPTED"
        private const val ENCRYPTED_PREFERENCES_SUFFIX = "_encrypted"
    }

    /**
     * Key names use AES256-SIV, which is deterministic, so the same name always maps to the same
     * stored entry; values use AES256-GCM, under a MasterKey held in the Android Keystore.
     */
    private fun getEncryptedPreferences(context: Context, prefName: String): SharedPreferences {
        val masterKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
        return EncryptedSharedPreferences.create(
            context, prefName, masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    /**
     * Copies every plain entry into the encrypted file with its original type and removes it from
     * the plain file, overwriting any encrypted entry with the same key, then sets the migrated
     * flag so this runs only once.
     */
    private fun migrateToEncryptedPreferencesIfNeeded(
        plain: SharedPreferences,
        encrypted: SharedPreferences
    ): SharedPreferences {
        val encryptedEditor = encrypted.edit()
        val plainEditor = plain.edit()
        for (prefsEntry in plain.all) {
            val key = prefsEntry.key
            val value = prefsEntry.value

            when (value) {
                is Int -> {
                    encryptedEditor.putInt(key, value)
                    plainEditor.remove(key)
                }
                is Boolean -> {
                    encryptedEditor.putBoolean(key, value)
                    plainEditor.remove(key)
                }
                is Long -> {
                    encryptedEditor.putLong(key, value)
                    plainEditor.remove(key)
                }
                is Float -> {
                    encryptedEditor.putFloat(key, value)
                    plainEditor.remove(key)
                }
                is Set<*> -> {
                    @Suppress("UNCHECKED_CAST")
                    encryptedEditor.putStringSet(key, value as Set<String>)
                    plainEditor.remove(key)
                }
                else -> {
                    // Anything not Int, Boolean, Long, Float or a string set is cast to String.
                    encryptedEditor.putString(key, value as String)
                    plainEditor.remove(key)
                }
            }
        }

        // The encrypted edits, flag included, are written synchronously with commit before the
        // plain removals are queued with apply, so values reach the encrypted file before they are
        // dropped from the plain one.
        encryptedEditor.putBoolean(PREF_MIGRATED_TO_ENCRYPTED, true)
        encryptedEditor.commit()
        plainEditor.apply()

        return encrypted
    }

    protected fun initEncryptedPreferences(context: Context, prefName: String): SharedPreferences {
        var sharedPreferences: SharedPreferences? = null

        try {
            // Example: prefName "settings" opens "settings_encrypted", while "settings_encrypted"
            // is used as is; the plain file is opened under prefName unchanged.
            sharedPreferences = getEncryptedPreferences(
                context,
                if (prefName.endsWith(ENCRYPTED_PREFERENCES_SUFFIX)) prefName else prefName + ENCRYPTED_PREFERENCES_SUFFIX
            )
        } catch (e: Exception) {
            // The exception is swallowed, and values are then kept in the plain file without
            // encryption.
            LOGGER.error("Unable to create encrypted shared preferences")
        }

        if (sharedPreferences != null) {
            if (!sharedPreferences.getBoolean(PREF_MIGRATED_TO_ENCRYPTED, false)) {
                val plainPreferences = super.initSharedPreferences(context, prefName)
                sharedPreferences = migrateToEncryptedPreferencesIfNeeded(
                    plainPreferences,
                    sharedPreferences
                )
            }
        } else {
            sharedPreferences = super.initSharedPreferences(context, prefName)
        }

        return sharedPreferences
    }
}
