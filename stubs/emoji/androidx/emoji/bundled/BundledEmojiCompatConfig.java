// Stand-in for androidx.emoji-bundled (not on Maven Central): the configuration for the bundled emoji font.
package androidx.emoji.bundled;

import android.content.Context;

import androidx.emoji.text.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {

    public BundledEmojiCompatConfig(Context context) {
        super(context);
    }
}
