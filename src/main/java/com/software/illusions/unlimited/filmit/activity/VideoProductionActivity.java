/*
 * Main capture activity: on create it resets and registers the production layout with the layout
 * view manager, locks orientation and queues an ActivityRunnable on FilmItApp's async runner. It
 * reads the launching intent: a video capture request keeps its EXTRA_OUTPUT uri, while camera
 * button and widget-click intents clear their action and set startCapture, and onNewIntent applies
 * the same widget rule. sendExternalVideoCaptureResult returns a recorded uri to the caller and
 * finishes, and isFullscreen is always true.
 */
package com.software.illusions.unlimited.filmit.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;

import lombok.Getter;
import lombok.Setter;

import unnamed.ActivityRunnable;
import unnamed.CameraLog;

@Getter
public class VideoProductionActivity extends BillingActivity
{
    public static final int DEFAULT_VALUE = 0;
    /**
     * Output uri from a video capture request; stays null for other launches, on API 25 and below,
     * or when the intent has no extras.
     */
    public Uri extraOutput;
    /**
     * Set when a camera button or widget click launched or re-entered the activity; Lombok
     * generates its getter and setter.
     */
    @Setter
    public boolean startCapture;

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if("android.appwidget.action.APPWIDGET_BUTTON_CLICK".equals(intent.getAction()))
        {
            // The action is cleared on the intent object once used, so a later check of that same
            // object does not trigger capture again.
            intent.setAction(null);
            startCapture = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        if(savedInstanceState == null)
        {
            // Applied only on a fresh start and before super.onCreate, so views inflated during
            // creation use this theme.
            setTheme(R.style.AppTheme);
        }
        // Clears earlier registrations before this activity registers its container.
        FilmItApp.getLayoutViewManager().reset();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_video_production);
        lockOrientation();
        FilmItApp.getLayoutViewManager().registerView(this, mainContentContainer, R.layout.fr_video_production);
        FilmItApp.runAsync(new ActivityRunnable(this, 0));

        Intent intent = getIntent();
        if(MediaStore.ACTION_VIDEO_CAPTURE.equals(intent.getAction()))
        {
            // True from API 26 onward.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            {
                Bundle extras = intent.getExtras();
                if(extras != null)
                {
                    extraOutput = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
                    CameraLog.log("MediaStore.ACTION_VIDEO_CAPTURE", FirebaseCrashlytics.getInstance());
                }
            }
        }
        else if(Intent.ACTION_CAMERA_BUTTON.equals(intent.getAction()))
        {
            intent.setAction(null);
            startCapture = true;
        }
        else if("android.appwidget.action.APPWIDGET_BUTTON_CLICK".equals(intent.getAction()))
        {
            getIntent().setAction(null);
            startCapture = true;
        }
    }

    public void sendExternalVideoCaptureResult(Uri uri)
    {
        Intent intent = null;
        if(uri != null)
        {
            // The result intent carries the uri as data with type video/mp4 and as EXTRA_OUTPUT,
            // and grants the caller read and write access to it; a null uri still sends RESULT_OK,
            // with no data.
            intent = new Intent(getApplicationContext().getPackageName() + ".RESULT_ACTION", uri);
            intent.setDataAndType(uri, "video/mp4");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    public boolean isExternalVideoCapture()
    {
        Intent intent = getIntent();
        // The capture action is never cleared in onCreate, so this stays true for the whole life
        // of a capture launch.
        return MediaStore.ACTION_VIDEO_CAPTURE.equals(intent.getAction());
    }

    @Override
    public boolean isFullscreen()
    {
        return true;
    }
}
