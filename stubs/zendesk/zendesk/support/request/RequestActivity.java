// Stand-in for the Zendesk Support SDK (not on Maven Central): the screen for a support request; with no help centre here it closes at once.
package zendesk.support.request;

import android.app.Activity;
import android.os.Bundle;

import zendesk.configurations.Configuration;

public class RequestActivity extends Activity {

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public static class Builder {
        public Configuration config() {
            // An empty configuration that carries no settings.
            return new Configuration() { };
        }
    }
}
