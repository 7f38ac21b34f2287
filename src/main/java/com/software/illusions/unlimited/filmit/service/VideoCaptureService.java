/*
 * Runs as an Android service that owns one VideoCaptureController and lets a bound UI drive it
 * through the binder. onCreate must run first: it sets up the notification channel on Android 8+
 * and creates the controller, which every other method calls into. The service also listens to the
 * controller's state changes. When the UI detaches while a capture is running, the service either
 * stops the capture or moves to the foreground with an ongoing notification. That notification
 * carries a stop action, which comes back through onStartCommand. The stop path sets
 * stopRequested, and the service then ends itself once the controller reports IDLE.
 */
package com.software.illusions.unlimited.filmit.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Surface;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.activity.VideoProductionActivity;
import com.software.illusions.unlimited.filmit.capture.VideoCaptureController;
import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import lombok.Getter;

import unnamed.ForegroundServiceHelper;
import unnamed.NotificationHelper;

public class VideoCaptureService extends Service implements VideoCaptureController.CaptureStateListener {

    /**
     * Intent action carried by the notification's stop button and matched in onStartCommand.
     */
    public static final String ACTION_STOP = "com.software.illusions.unlimited.filmit.VideoCaptureService.Stop";

    /**
     * Null until onCreate runs, so none of the delegate methods work on an instance that has not
     * been created.
     */
    @Getter public VideoCaptureController videoCaptureController;

    /**
     * Marks that the current stop came from the notification; the next IDLE state then ends the
     * service, and the flag is cleared then so this happens once.
     */
    public boolean stopRequested;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, and its getService hands back this same service instance.
        return new VideoCaptureServiceBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A restarted sticky service may get a null intent; every action except ACTION_STOP is
        // ignored.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_STOP:
                    videoCaptureController.onStoppedFromNotification();
                    // Passing true also removes the foreground notification.
                    stopForeground(true);
                    // The flag is set before stopCapture, so an IDLE state reported during or
                    // after the stop ends the service.
                    stopRequested = true;
                    stopCapture();
                    break;
                default:
                    break;
            }
        }
        // START_STICKY asks the system to recreate the service after killing it, with a null
        // intent.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from Android 8 (O), so older versions skip this setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel is created only when it is missing, and an existing channel is left as
            // it is.
            if (NotificationHelper.getStreamingChannel(notificationManager) == null) {
                NotificationChannel notificationChannel = NotificationHelper.createStreamingChannel();
                NotificationHelper.enableChannelLights(notificationChannel);
                NotificationHelper.disableChannelVibration(notificationChannel);
                NotificationHelper.setChannelLightColorRed(notificationChannel);
                NotificationHelper.setChannelLockscreenVisibility(notificationChannel);
                NotificationHelper.clearChannelSound(notificationChannel);
                NotificationHelper.showChannelBadge(notificationChannel);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        videoCaptureController = new VideoCaptureController(this);
        // Registering this service as listener routes every state change to onCaptureStateChanged.
        videoCaptureController.setCaptureStateListener(this);
    }

    @Override
    public void onCaptureStateChanged(VideoCaptureController.State state) {
        // IDLE without a pending stop request keeps the service alive, and other states are
        // ignored.
        if (state == VideoCaptureController.State.IDLE && stopRequested) {
            stopRequested = false;
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        if (!isCaptureIdle()) {
            videoCaptureController.stopPreview();
            stopCapture();
        }
        // The listener is cleared before release, so state changes during release do not call back
        // into the service as it is destroyed.
        videoCaptureController.setCaptureStateListener(null);
        videoCaptureController.release();
        super.onDestroy();
    }

    public void startCapture(CaptureConfig captureConfig) {
        // The config has to be set before startCapture; a startup exception goes to the
        // controller's handleError instead of reaching the caller.
        videoCaptureController.setCaptureConfig(captureConfig);
        try {
            videoCaptureController.startCapture();
        } catch (Exception e) {
            videoCaptureController.handleError(e);
            e.printStackTrace();
        }
    }

    public void startInternalScreenCapture() {
        // Only sets the internal-audio flag on the controller; it does not start a capture.
        videoCaptureController.setInternalAudioCapture(true);
    }

    public void stopCapture() {
        stopCapture(false);
    }

    public void stopCapture(boolean fromVideoProduction) {
        videoCaptureController.stopCapture(fromVideoProduction);
    }

    public void finishVideoSendingCompletion() {
        videoCaptureController.finishVideoSendingCompletion();
    }

    public boolean isCaptureActive() {
        return videoCaptureController.isCaptureActive();
    }

    public VideoCaptureController.State getCaptureState() {
        return videoCaptureController.getState();
    }

    public boolean isCaptureIdle() {
        return videoCaptureController.isCaptureIdle();
    }

    public int getQueueSizeSeconds() {
        return videoCaptureController.getQueueSizeSeconds();
    }

    public void attachUi(Camera camera, Surface previewSurface, VideoCaptureController.Listener captureControllerListener) {
        // While a UI is attached, the service does not stay in the foreground and its notification
        // is removed.
        stopForeground(true);
        videoCaptureController.startPreview(camera, previewSurface, captureControllerListener);
    }

    /**
     * Detaches the UI from the capture. A running capture either keeps going as a
     * foreground service with a notification or is stopped.
     */
    public void detachUi(Surface previewSurface, boolean okToDestroy, boolean screenViewNotification, boolean fromOnStartCommand) {
        // Example: okToDestroy=true with fromOnStartCommand=false and an active capture skips both
        // the preview stop and the capture stop, and goes to the foreground. With
        // okToDestroy=false, the preview stops and any running capture stops.
        if (!okToDestroy) {
            videoCaptureController.stopPreview(previewSurface);
        }
        if (!isCaptureIdle()) {
            if (!okToDestroy || fromOnStartCommand) {
                stopCapture();
            } else {
                // Used only on versions before Android 10 (Q), in the plain startForeground call.
                int notificationId = 1;
                Context context = getApplicationContext();
                int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From Android 6 (M), FLAG_IMMUTABLE is added to the flags of both pending
                    // intents.
                    pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
                }

                // Tapping the notification opens VideoProductionActivity.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(getApplicationContext(), VideoProductionActivity.class), pendingIntentFlags);
                Intent stopIntent = new Intent(context, VideoCaptureService.class);
                stopIntent.setAction(ACTION_STOP);

                int pendingIntentFlags1 = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingIntentFlags1 |= PendingIntent.FLAG_IMMUTABLE;
                }
                String stopString = ResourcesUtils.getString(R.string.stop);

                // Delivers ACTION_STOP to this service's onStartCommand.
                PendingIntent stopPendingIntent = PendingIntent.getService(context, 0, stopIntent, pendingIntentFlags1);
                NotificationCompat.Action stopAction = new NotificationCompat.Action(R.drawable.ic_stop, stopString, stopPendingIntent);

                CaptureConfig captureConfig = FilmItApp.getSettings().getUiStreaming().getCaptureConfig();
                String notificationText = ResourcesUtils.getString(R.string.capture_is_active);
                String contentTitle = ResourcesUtils.getString(R.string.capture_recording);
                // Without a capture config, the generic recording title stays; otherwise the title
                // is the destination's text. The body text is the same either way.
                if (captureConfig != null) {
                    CaptureConfig.Destination destination = captureConfig.getDestination();
                    notificationText = ResourcesUtils.getString(R.string.capture_is_active);
                    contentTitle = destination.toString();
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.software.illusions.unlimited.filmit.Streaming")
                        .setSmallIcon(R.drawable.ic_videocam)
                        .setContentTitle(contentTitle)
                        .setContentText(notificationText)
                        .setContentIntent(contentIntent)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setOngoing(true)
                        .setLights(Color.RED, 300, 1000)
                        .setDefaults(Notification.DEFAULT_LIGHTS)
                        .setAutoCancel(true)
                        .setVibrate(null)
                        .setNotificationSilent()
                        .addAction(stopAction);
                // From Android 8, the channel's importance governs the notification, so the
                // priority matters mainly on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                } else {
                    //noinspection deprecation
                    builder.setPriority(NotificationCompat.PRIORITY_MAX);
                }
                Notification notification = builder.build();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // screen capture runs as media projection, camera capture as camera and microphone
                    int foregroundServiceType;
                    if (screenViewNotification) {
                        foregroundServiceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION;
                    } else {
                        foregroundServiceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA |
                                ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
                    }
                    // If going to the foreground fails, the error is logged and sent to
                    // Crashlytics with the screen flag and the capture state, and it is not
                    // rethrown. The inner try keeps a reporting failure from escaping as well.
                    try {
                        ForegroundServiceHelper.startForeground(this, notification, foregroundServiceType);
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            FirebaseCrashlytics.getInstance().log("screenCapture:" + screenViewNotification + " state: " + getCaptureState());
                            FirebaseCrashlytics.getInstance().recordException(e);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    // Android 10 to 13 use the helper without a type, and older versions use id 1.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ForegroundServiceHelper.startForeground(this, notification);
                    } else {
                        startForeground(notificationId, notification);
                    }
                }
                if (!screenViewNotification) {
                    // The warning toast appears only for camera capture, not for screen capture.
                    Toast.makeText(getApplicationContext(), R.string.capture_is_active_warning, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class VideoCaptureServiceBinder extends Binder {

        /**
         * Lets a bound client call the service's public methods directly.
         */
        public VideoCaptureService getService() {
            return VideoCaptureService.this;
        }
    }
}
