/*
 * Wraps one SharedPreferences file for subclasses that store settings and cached objects. Plain
 * values go straight to the preferences, and objects pass through the shared ObjectMapper as JSON
 * strings. A read that fails is logged and returned as null. Every write uses apply, so reads see
 * it at once and it reaches the disk later. Repositories opened with the same name share one file
 * and see each other's keys.
 */
package via.rider.infra.repository;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import java.io.IOException;
import java.util.List;

import via.rider.infra.logging.ViaLogger;

/**
 * A repository kept in one SharedPreferences file: plain values stored as they are, objects stored
 * as JSON (Jackson). A stored object that no longer reads back (the class changed) counts as absent.
 */
public class BaseRepository {

    /**
     * Made when the class loads. If that happens before ViaLoggingModule starts, this logger keeps
     * the default kind and has no tag prefix.
     */
    private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseRepository.class);
    /**
     * Shared by every repository. Unknown JSON fields are skipped, so a stored object whose class
     * lost a field still reads back. A field whose type changed still fails and reads as null.
     */
    protected static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    protected final SharedPreferences mSharedPreferences;

    public BaseRepository(@NonNull Context context, @NonNull String prefName) {
        // initSharedPreferences runs from this constructor, before a subclass's field
        // initializers, so an override must not rely on that subclass's own fields.
        mSharedPreferences = initSharedPreferences(context, prefName);
    }

    /** Opens the preferences file; subclasses may open another kind of file under the same name. */
    protected SharedPreferences initSharedPreferences(Context context, String prefName) {
        // The application context keeps the repository from holding on to an activity, and the
        // same prefName yields the same SharedPreferences instance.
        return context.getApplicationContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    protected SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    @Nullable
    protected <T> T getObject(String key, Class<T> clazz) {
        // A key that holds a value other than a String makes getString throw ClassCastException
        // instead of returning null.
        String json = mSharedPreferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return OBJECT_MAPPER.readValue(json, clazz);
        } catch (IOException e) {
            LOGGER.error("Unable to read " + clazz.getSimpleName() + " stored under " + key, e);
            return null;
        }
    }

    @Nullable
    protected <T> List<T> getList(String key, Class<T> elementClass) {
        String json = mSharedPreferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // The List<elementClass> type is built explicitly, so the elements come back as
            // elementClass and not as generic maps.
            CollectionType type = OBJECT_MAPPER.getTypeFactory().constructCollectionType(List.class, elementClass);
            return OBJECT_MAPPER.readValue(json, type);
        } catch (IOException e) {
            LOGGER.error("Unable to read a list of " + elementClass.getSimpleName() + " stored under " + key, e);
            return null;
        }
    }

    /** Stores the object as JSON; null removes the key. */
    protected void saveObject(String key, @Nullable Object value) {
        if (value == null) {
            remove(key);
            return;
        }
        try {
            // apply updates memory at once and writes to the disk in the background, so a failed
            // disk write is not reported here.
            mSharedPreferences.edit().putString(key, OBJECT_MAPPER.writeValueAsString(value)).apply();
        } catch (IOException e) {
            LOGGER.error("Unable to store " + value.getClass().getSimpleName() + " under " + key, e);
        }
    }

    protected String getString(String key, @Nullable String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    protected void saveString(String key, @Nullable String value) {
        // A null value removes the key, the same as remove.
        mSharedPreferences.edit().putString(key, value).apply();
    }

    /** The form of {@link #saveString} that the first-commit repositories call. */
    protected void setString(String key, @Nullable String value) {
        saveString(key, value);
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    protected void saveBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    protected void setBoolean(String key, boolean value) {
        saveBoolean(key, value);
    }

    protected long getLong(String key, long defaultValue) {
        return mSharedPreferences.getLong(key, defaultValue);
    }

    protected void saveLong(String key, long value) {
        mSharedPreferences.edit().putLong(key, value).apply();
    }

    protected void setLong(String key, long value) {
        saveLong(key, value);
    }

    protected int getInt(String key, int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }

    protected void saveInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    protected boolean contains(String key) {
        return mSharedPreferences.contains(key);
    }

    protected void remove(String key) {
        mSharedPreferences.edit().remove(key).apply();
    }

    /** Removes every value of this repository. */
    public void clear() {
        // Clears the whole file, including keys written by any other repository that uses the same
        // name.
        mSharedPreferences.edit().clear().apply();
    }
}
