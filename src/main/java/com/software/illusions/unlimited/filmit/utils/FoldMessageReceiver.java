/*
 * Broadcast receiver that runs a supplied callback on each received intent; release drops the
 * callback so later broadcasts do nothing.
 */
package com.software.illusions.unlimited.filmit.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FoldMessageReceiver extends BroadcastReceiver {

    public Runnable callback;

    public FoldMessageReceiver(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null) {
            callback.run();
        }
    }

    public void release() {
        callback = null;
    }
}
