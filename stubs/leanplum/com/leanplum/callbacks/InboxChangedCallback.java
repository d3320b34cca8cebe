// Stand-in for the Leanplum SDK: told when the inbox changes.
package com.leanplum.callbacks;

public abstract class InboxChangedCallback implements Runnable {

    public abstract void inboxChanged();

    @Override
    public void run() {
        inboxChanged();
    }
}
