/*
 * A web view config that can also reload its page.
 */
package via.rider.interfaces.web;

public interface WebViewHost extends WebViewConfig {
    void reload();
}
