// Stand-in for androidx.emoji:emoji-bundled (the registry refuses 1.1.0, as it does androidx.emoji:emoji 1.0.0/1.1.0): the configuration for the bundled emoji font.
package androidx.emoji.bundled;

import android.content.Context;

import androidx.emoji.text.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {

    public BundledEmojiCompatConfig(Context context) {
        // No font is loaded, unlike the library's bundled config.
        super(context);
    }
}
