/*
 * Groups small static text helpers. Masking keeps only a short tail visible. Of the two query
 * matchers, matchesQuery finds the query anywhere, while matches needs a word to start with it.
 * readRawResource reads a raw resource through the app context held by ViaInfra.
 */
package via.rider.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import via.rider.infra.ViaInfra;
import via.rider.infra.logging.ViaLogger;

/**
 * Text helpers: masking identifiers shown to the rider, matching typed queries, reading raw
 * resources.
 */
public class PhoneMaskUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(PhoneMaskUtils.class);
    private static final int VISIBLE_TAIL = 4;

    /** Masks all but the last four characters with '*' ("0541234567" gives "******4567"). */
    public static String maskPhoneNumber(@Nullable Object value) {
        if (value == null) {
            return "";
        }
        // String.valueOf accepts any object, so numbers mask the same way as strings.
        String text = String.valueOf(value);
        if (text.length() <= VISIBLE_TAIL) {
            return text;
        }
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < text.length() - VISIBLE_TAIL; i++) {
            masked.append('*');
        }
        return masked.append(text.substring(text.length() - VISIBLE_TAIL)).toString();
    }

    /** True when the text holds the query, ignoring case and surrounding spaces. */
    public static boolean matchesQuery(@Nullable String text, @Nullable String query) {
        if (text == null || query == null) {
            return false;
        }
        // Only the query is trimmed; an empty or all-space query is contained in any text and
        // matches.
        return text.toLowerCase(Locale.getDefault()).contains(query.trim().toLowerCase(Locale.getDefault()));
    }

    /** True when a word of the text starts with the query, ignoring case. */
    public static boolean matches(@Nullable String text, @Nullable String query) {
        if (TextUtils.isEmpty(text) || query == null) {
            return false;
        }
        String lowerQuery = query.trim().toLowerCase(Locale.getDefault());
        // Words split on spaces and commas: "Main St, Central" with query "ce" matches through
        // "central".
        for (String word : text.toLowerCase(Locale.getDefault()).split("[\\s,]+")) {
            if (word.startsWith(lowerQuery)) {
                return true;
            }
        }
        // Catches a query that spans words, such as "main st", which no single word starts with
        // but the text does.
        return text.toLowerCase(Locale.getDefault()).startsWith(lowerQuery);
    }

    /** The raw resource's text (UTF-8), or null when it can't be read. */
    @Nullable
    public static String readRawResource(@RawRes int rawRes) {
        Context context = ViaInfra.getContext();
        if (context == null) {
            return null;
        }
        // try-with-resources closes the stream on every path. A missing resource id throws
        // Resources.NotFoundException, a RuntimeException, which the catch turns into null.
        try (InputStream in = context.getResources().openRawResource(rawRes)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            logger.error("readRawResource failed: " + e);
            return null;
        }
    }
}
