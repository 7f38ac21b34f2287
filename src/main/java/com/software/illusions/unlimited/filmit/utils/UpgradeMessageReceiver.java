package com.software.illusions.unlimited.filmit.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the app's com.software.illusions.unlimited.filmit.UPGRADE broadcast, sent after a
 * purchase, and runs the callback (the fragment's onPurchaseCompleted).
 */
public class UpgradeMessageReceiver extends BroadcastReceiver {

    public Runnable callback;

    public UpgradeMessageReceiver(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null) {
            callback.run();
        }
    }
}
