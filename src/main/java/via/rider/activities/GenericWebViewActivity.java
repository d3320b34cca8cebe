/*
 * Turns on the two base web-view options, JavaScript and stepping back through page history, for
 * every page this screen or its subclasses show.
 */
package via.rider.activities;

/**
 * Shows any web page passed in {@link #EXTRA_URL_TO_LOAD} under the title in {@link #EXTRA_ACTIVITY_TITLE}; back steps
 * through the page history first.
 */
public class GenericWebViewActivity extends BaseWebViewActivity {

    @Override
    protected boolean allowsWebBackNavigation() {
        return true;
    }

    @Override
    protected boolean isJavascriptEnabled() {
        return true;
    }
}
