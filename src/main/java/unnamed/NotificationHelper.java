/*
 * Static wrappers around Android platform calls for notification channels, broadcast receivers,
 * picture-in-picture, focus highlighting and window color mode. Each channel helper changes one
 * setting on a NotificationChannel, so a channel from createStreamingChannel is configured by
 * calling several of them. Most channel settings take effect only before the channel is created
 * with NotificationManager.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

import com.software.illusions.unlimited.filmit.activity.UiActivity;

public abstract class NotificationHelper {

    /**
     * The id must match the one getStreamingChannel looks up. IMPORTANCE_HIGH allows heads-up
     * display.
     */
    public static NotificationChannel createStreamingChannel() {
        return new NotificationChannel("com.software.illusions.unlimited.filmit.Streaming", "Streaming", NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel getStreamingChannel(NotificationManager manager) {
        // Returns null when no channel with this id has been created.
        return manager.getNotificationChannel("com.software.illusions.unlimited.filmit.Streaming");
    }

    public static PictureInPictureParams.Builder newPictureInPictureParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }


    public static void enableChannelLights(NotificationChannel c) {
        c.enableLights(true);
    }

    public static void registerExportedReceiver(Context context, ExportedReceiver receiver, IntentFilter filter) {
        // The literal flag 2 equals Context.RECEIVER_EXPORTED, so broadcasts from other apps can
        // reach receiver.
        context.registerReceiver(receiver, filter, 2);
    }

    public static void registerReceiverWithFlags(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        context.registerReceiver(receiver, filter, flags);
    }

    public static void disableDefaultFocusHighlight(View v) {
        v.setDefaultFocusHighlightEnabled(false);
    }

    public static void setHdrColorMode(Window w) {
        w.setColorMode(ActivityInfo.COLOR_MODE_HDR);
    }

    public static void enterPictureInPicture(UiActivity a, PictureInPictureParams params) {
        a.enterPictureInPictureMode(params);
    }


    public static void disableChannelVibration(NotificationChannel c) {
        c.enableVibration(false);
    }

    public static void registerBillingReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        // Only senders holding the Play billing broadcast permission can reach receiver. A null
        // scheduler runs onReceive on the main thread.
        context.registerReceiver(receiver, filter, "com.google.android.finsky.permission.PLAY_BILLING_LIBRARY_BROADCAST",null, flags);
    }

    public static void setChannelLightColorRed(NotificationChannel c) {
        c.setLightColor(Color.RED);
    }

    public static void setChannelLockscreenVisibility(NotificationChannel c) {
        // VISIBILITY_PRIVATE shows the notification on a secure lock screen with its contents
        // hidden.
        c.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    }

    public static void clearChannelSound(NotificationChannel c) {
        // A null sound with null attributes leaves the channel silent.
        c.setSound(null, null);
    }

    public static void showChannelBadge(NotificationChannel c) {
        c.setShowBadge(true);
    }

}
