/*
 * Resolves string resources by their name at run time and reads raw resources whole into text.
 * Both helpers are static and the class keeps no state. The name lookup uses the resource table of
 * the context passed in, while raw reading always goes through the application context from
 * ViaInfra.
 */
package via.rider.util;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import via.rider.infra.ViaInfra;

/** Looks resources up by name and reads raw resources as text. */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /** The app's string of that name, or an empty string when there is none. */
    @NonNull
    public static String getStringResourceByName(@NonNull Context context, @NonNull String name) {
        // getIdentifier gives 0 when no string resource has this name, and getString(0) would
        // throw, so 0 is turned into the empty result instead.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            return "";
        }
        return context.getString(id);
    }

    /** The whole raw resource as UTF-8 text. */
    @NonNull
    public static String readRawString(@RawRes int rawRes) {
        Resources resources = ViaInfra.getContext().getResources();
        try (InputStream in = resources.openRawResource(rawRes)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Only the first `read` bytes of each 4 KB chunk are copied, because the last chunk is
            // usually shorter. Decoding happens once at the end, so a multi-byte UTF-8 character
            // split across two chunks still decodes whole.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A failed read is rethrown as the unchecked NotFoundException, so callers need no
            // IOException handling.
            throw new Resources.NotFoundException("Can't read raw resource " + rawRes + ": " + e.getMessage());
        }
    }
}
