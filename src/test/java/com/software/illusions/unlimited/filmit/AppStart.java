package com.software.illusions.unlimited.filmit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;



import com.google.firebase.provider.FirebaseInitProvider;
import com.software.illusions.unlimited.filmit.activity.VideoProductionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a user opens it from the launcher and saves a picture of the screen in
 * target/screen.png: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** The launcher's intent for this app. */
    public static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * What the device does before the app's first screen: Robolectric does not create the
     * manifest's content providers, so Firebase's init provider is created here.
     */
    public static void setUpHost() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.software.illusions.unlimited.filmit.firebaseinitprovider");
    }

    /** Starts the launcher activity and runs its main looper until the executor's work is done. */
    public static VideoProductionActivity launch(Intent intent) {
        setUpHost();
        VideoProductionActivity activity = Robolectric.buildActivity(VideoProductionActivity.class, intent).setup().get();
        runUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_content_container) != null);
        return activity;
    }

    /** Runs the main looper, letting the app's background threads post to it, until the condition holds or 10 s pass. */
    public static boolean runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    public static File saveScreen(VideoProductionActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void start() throws Exception {
        VideoProductionActivity activity = launch(launcherIntent());
        System.out.println("Screen saved: " + saveScreen(activity, "screen.png").getAbsolutePath());
    }
}
