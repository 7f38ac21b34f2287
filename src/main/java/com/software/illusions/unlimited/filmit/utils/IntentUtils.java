/*
 * Builds and launches intents for sharing files and text, opening the gallery,
 * battery-optimization settings, and another app or its store page. The share helpers wrap a send
 * intent in a chooser and pass it to grantUriPermission, which grants URI access to each activity
 * resolving that intent before the chooser starts. openGallery, openVoiceItMarket and
 * startActivity catch launch failures; the share methods do not.
 */
package com.software.illusions.unlimited.filmit.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.UiFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.CameraLog;

public class IntentUtils {

    /**
     * Shares several URIs in one send intent. Read access is granted per URI before the chooser
     * starts, and the list is attached as EXTRA_STREAM.
     */
    public static void exportOverlays(final UiFragment fragment, final ArrayList<Uri> uris) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final Intent chooserIntent = Intent.createChooser(shareIntent, ResourcesUtils.getString(R.string.share_via));
        chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        for (Uri uri : uris) {
            IntentUtils.grantUriPermission(chooserIntent, uri, fragment);
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        fragment.startActivity(chooserIntent);
    }

    /**
     * Returns the launch intent for that package, or null when the package manager finds no
     * launcher entry for it.
     */
    public static Intent getVoiceItIntent(UiFragment fragment) {
        return fragment.getContext().getPackageManager().getLaunchIntentForPackage("com.illusions.unlimited.voiceit");
    }

    /**
     * Grants read and persistable access on uri to every package with an activity matching the
     * given intent by default. Errors are printed and end the loop.
     */
    public static void grantUriPermission(Intent shareIntent, Uri uri, UiFragment fragment) {
        try {
            Context context = fragment.getContext();
            int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION;
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, flags);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 23+ it asks for the exemption when the app is still optimized, or opens the general
     * optimization settings when it is already exempt. It does nothing below API 23, and only the
     * request launch is guarded.
     */
    public static void openBatteryOptimiser(UiFragment fragment) {
        final Intent intent = new Intent();
        String packageName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            packageName = fragment.getContext().getPackageName();
            PowerManager pm = (PowerManager) fragment.getContext().getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                try {
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    fragment.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                fragment.startActivity(intent);
            }
        }
    }

    /**
     * Opens a video picker pointed at GALLERY_APP_PATH; a launch failure is reported to
     * Crashlytics and shown as a toast.
     */
    public static void openGallery(UiFragment fragment) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setDataAndType(Uri.parse(FileUtils.GALLERY_APP_PATH), "video/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (fragment.hasActivity() && intent.resolveActivity(fragment.getAttachedActivity().getPackageManager()) != null) {
                fragment.startActivity(intent);
            } else {
                fragment.startActivity(intent);
            }
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            Toast.makeText(fragment.getContext(), R.string.failed_to_open_gallery, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Launches the other app when it has a launch intent; otherwise it opens its store page, where
     * a failure is logged and ignored.
     */
    public static void openVoiceIt(UiFragment fragment) {
        Intent intent = getVoiceItIntent(fragment);
        if (intent != null) {
            fragment.startActivity(intent);
        } else {
            openVoiceItMarket(fragment);
        }
    }

    public static void openVoiceItMarket(UiFragment fragment) {
        final String link = "https://play.google.com/store/apps/details?id=com.illusions.unlimited.voiceit";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        try {
            fragment.startActivity(intent);
        } catch (Exception e) {
            CameraLog.logException(e);
        }
    }

    /**
     * Shares one JPEG through a chooser, setting the URI both as data and as EXTRA_STREAM and
     * granting read access before launch.
     */
    public static void sharePhotoFile(Uri outputFileUri, UiFragment fragment) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setDataAndType(outputFileUri, "image/jpeg");
        shareIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, outputFileUri);
        final Intent chooserIntent = Intent.createChooser(shareIntent, ResourcesUtils.getString(R.string.share_via));
        IntentUtils.grantUriPermission(chooserIntent, outputFileUri, fragment);
        fragment.startActivity(chooserIntent);
    }

    /**
     * Shares the promotional text and records the share in analytics as soon as the chooser opens,
     * not after the user picks a target.
     */
    public static void shareToPopularize(UiFragment fragment) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, ResourcesUtils.getString(R.string.share_to_popularize_message));
        shareIntent.setType("text/plain");
        fragment.startActivity(Intent.createChooser(shareIntent, fragment.getResources().getText(R.string.share_via)));
        AnalyticsController.trackShareCompleted(fragment);
    }

    /**
     * Same flow as sharePhotoFile, with the MP4 type.
     */
    public static void shareVideoFile(Uri streamUri, UiFragment fragment) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setDataAndType(streamUri, "video/mp4");
        shareIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, streamUri);

        final Intent chooserIntent = Intent.createChooser(shareIntent, ResourcesUtils.getString(R.string.share_via));
        IntentUtils.grantUriPermission(chooserIntent, streamUri, fragment);
        fragment.startActivity(chooserIntent);
    }

    /**
     * Starts an activity from any context, reporting a failure such as a missing activity to
     * Crashlytics instead of throwing.
     */
    public static void startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
