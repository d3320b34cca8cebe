// Stand-in for the Lokalise SDK: a context whose resources are LokaliseResources.
package com.lokalise.sdk;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

/**
 * Builds a LokaliseResources over the base context on the first getResources() call and returns
 * that same object to every later call.
 */
public class LokaliseContextWrapper extends ContextWrapper {

    private Resources resources;

    private LokaliseContextWrapper(Context base) {
        super(base);
    }

    public static Context wrap(Context base) {
        return new LokaliseContextWrapper(base);
    }

    @Override
    public Resources getResources() {
        if (resources == null) {
            resources = new LokaliseResources(getBaseContext());
        }
        return resources;
    }
}
