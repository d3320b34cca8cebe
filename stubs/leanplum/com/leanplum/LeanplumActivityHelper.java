// Stand-in for the Leanplum SDK: remembers the activities whose in-app messages wait.
package com.leanplum;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class LeanplumActivityHelper {

    private static final Set<Class<?>> deferredActivities = new HashSet<>();

    public static void deferMessagesForActivities(Class<?>... activityClasses) {
        deferredActivities.addAll(Arrays.asList(activityClasses));
    }

    public static boolean isDeferred(Class<?> activityClass) {
        return deferredActivities.contains(activityClass);
    }
}
