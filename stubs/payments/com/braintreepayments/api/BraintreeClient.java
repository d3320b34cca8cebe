// Stand-in for the Braintree payments SDK (no payment service here): every payment request is declined.
package com.braintreepayments.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

/** Holds the client token a payment client authorises with; no browser switch ever happens here. */
public class BraintreeClient {
    private final Context context;
    private final String authorization;
    private final String returnUrlScheme;

    public BraintreeClient(Context context, String authorization) {
        this(context, authorization, context.getPackageName() + ".braintree");
    }

    public BraintreeClient(Context context, String authorization, String returnUrlScheme) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.authorization = authorization;
        this.returnUrlScheme = returnUrlScheme;
    }

    public String getReturnUrlScheme() {
        return returnUrlScheme;
    }

    /** The result of a browser switch that came back to the activity; none is ever started here. */
    public BrowserSwitchResult deliverBrowserSwitchResult(FragmentActivity activity) {
        // Always null in this stub, whatever the activity holds; the Braintree SDK gives the
        // result of a browser switch that came back to it.
        return null;
    }
}
