// Stand-in for the Braintree payments SDK (no payment service here): every payment request is declined.
package com.braintreepayments.api;

/** What came back from a browser switch, with the request code of the client that started it. */
public class BrowserSwitchResult {
    private final int requestCode;

    public BrowserSwitchResult(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
