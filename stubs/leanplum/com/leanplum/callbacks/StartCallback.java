// Stand-in for the Leanplum SDK: told when a start finishes.
package com.leanplum.callbacks;

public abstract class StartCallback {

    public abstract void onResponse(boolean success);
}
