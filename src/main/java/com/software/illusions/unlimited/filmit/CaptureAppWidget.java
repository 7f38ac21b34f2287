/*
 * Builds the home-screen widget's views so that tapping the start_capture button opens
 * VideoProductionActivity with the APPWIDGET_BUTTON_CLICK action, repeating the same setup for
 * every widget id passed to onUpdate.
 */
package com.software.illusions.unlimited.filmit;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.software.illusions.unlimited.filmit.activity.VideoProductionActivity;

/**
 * Implementation of App Widget functionality.
 */
public class CaptureAppWidget extends AppWidgetProvider {
    public static final String APPWIDGET_BUTTON_CLICK = "android.appwidget.action.APPWIDGET_BUTTON_CLICK";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Create an Intent to launch VideoProductionActivity
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.capture_app_widget);
            Intent intent = new Intent(context, VideoProductionActivity.class);
            // The custom action goes on the intent that the started activity receives, marking the
            // launch as a widget tap.
            intent.setAction(APPWIDGET_BUTTON_CLICK);

            int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // FLAG_IMMUTABLE exists only from API 23 (M), hence the check. Apps targeting API
                // 31 or higher must state mutability.
                pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
            }

            // Request code 0 and equal intents give every widget the same PendingIntent, and
            // FLAG_UPDATE_CURRENT updates it rather than making another.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, pendingIntentFlags);

            // When the button is clicked, launch the PendingItent
            views.setOnClickPendingIntent(R.id.start_capture, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }
    @Override
    public void onDisabled(Context context) {
    }
}
