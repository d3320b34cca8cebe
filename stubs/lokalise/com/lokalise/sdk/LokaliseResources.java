// Stand-in for the Lokalise SDK: resources that would overlay downloaded translations; with none
// downloaded here they answer the app's own strings.
package com.lokalise.sdk;

import android.content.Context;
import android.content.res.Resources;

public class LokaliseResources extends Resources {

    public LokaliseResources(Context context) {
        // No string lookups are overridden, so the bundled strings are always returned.
        super(context.getResources().getAssets(), context.getResources().getDisplayMetrics(),
                context.getResources().getConfiguration());
    }
}
