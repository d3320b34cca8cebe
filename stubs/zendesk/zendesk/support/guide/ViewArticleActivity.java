// Stand-in for the Zendesk Support SDK (not on Maven Central): the screen for one help article; with no help centre here it closes at once.
package zendesk.support.guide;

import android.app.Activity;
import android.os.Bundle;

import zendesk.configurations.Configuration;

public class ViewArticleActivity extends Activity {

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public static class Builder {
        private boolean contactUsButtonVisible = true;

        public Builder withContactUsButtonVisible(boolean visible) {
            contactUsButtonVisible = visible;
            return this;
        }

        public Configuration config() {
            final boolean contactUs = contactUsButtonVisible;
            // The configuration returned only reports the flag through toString, and
            // HelpCenterActivity's intent drops it anyway.
            return new Configuration() {
                @Override
                public String toString() {
                    return "ViewArticle(contactUs=" + contactUs + ")";
                }
            };
        }
    }
}
