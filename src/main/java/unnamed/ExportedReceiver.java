package unnamed;

import android.content.BroadcastReceiver;

/**
 * A broadcast receiver that NotificationHelper.registerExportedReceiver registers with
 * Context.RECEIVER_EXPORTED, so other apps can deliver to it. Subclasses handle onReceive.
 */
public abstract class ExportedReceiver extends BroadcastReceiver {
}
