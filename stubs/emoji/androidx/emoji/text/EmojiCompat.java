// Stand-in for androidx.emoji (the registry refuses androidx.emoji:emoji 1.0.0 and 1.1.0, the version of the API the
// code calls): holds the configuration; text is shown with the
// platform's own emoji font, so no spans are replaced.
package androidx.emoji.text;

import android.content.Context;

public class EmojiCompat {

    private static volatile EmojiCompat instance;

    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    /**
     * No emoji font load is started, unlike the library's init; the config is only kept so it can
     * be read back.
     */
    public static EmojiCompat init(Config config) {
        if (instance == null) {
            synchronized (EmojiCompat.class) {
                if (instance == null) {
                    instance = new EmojiCompat(config);
                }
            }
        }
        return instance;
    }

    public static EmojiCompat get() {
        if (instance == null) {
            throw new IllegalStateException("EmojiCompat is not initialized. Please call EmojiCompat.init() first");
        }
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public abstract static class Config {
        private final Context context;
        private boolean replaceAll;
        private boolean emojiSpanIndicatorEnabled;

        /**
         * Takes a Context here, whereas the library's Config is built on a metadata loader.
         */
        protected Config(Context context) {
            this.context = context.getApplicationContext();
        }

        public Config setReplaceAll(boolean replaceAll) {
            this.replaceAll = replaceAll;
            return this;
        }

        public Config setEmojiSpanIndicatorEnabled(boolean emojiSpanIndicatorEnabled) {
            this.emojiSpanIndicatorEnabled = emojiSpanIndicatorEnabled;
            return this;
        }

        public boolean isReplaceAll() {
            return replaceAll;
        }

        public boolean isEmojiSpanIndicatorEnabled() {
            return emojiSpanIndicatorEnabled;
        }
    }
}
