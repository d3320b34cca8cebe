package via.rider.interfaces.web;

public final class WebViewBinder {

    // Default implementation does nothing.
    public static void bind(WebViewHost bridgesHost) {
    }
}
