/*
 * Resolves a profile photo to a filesystem path. A File gives its path only when it exists; a Uri
 * gives its path by the file scheme or by the media store's data column.
 */
package via.rider.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import java.io.File;

/** Where the rider's profile photo is stored on the device. */
public final class PhotoUtils {

    private PhotoUtils() {
    }

    /** The photo file's path, or null when there is no file yet. */
    @Nullable
    public static String getImagePath(Context context, @Nullable File photoFile) {
        return photoFile != null && photoFile.exists() ? photoFile.getAbsolutePath() : null;
    }

    /** The path of a picked image: the file itself, or the gallery entry's data column. */
    @Nullable
    public static String getImagePath(Context context, @Nullable Uri photoUri) {
        if (photoUri == null) {
            return null;
        }
        if ("file".equals(photoUri.getScheme())) {
            return photoUri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources allows a null cursor and simply skips it; the cursor is closed on
        // every path.
        try (Cursor cursor = context.getContentResolver().query(photoUri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (RuntimeException ignored) {
            // not a media entry
        }
        // When no row is found or the query throws, the Uri's own string is returned. A row with a
        // null data column gives null instead.
        return photoUri.toString();
    }
}
