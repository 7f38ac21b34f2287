/*
 * Measures the screen and system bars and switches an activity window's status and navigation bars
 * through system UI visibility flags and bar colors. hideSystemUi and showSystemUi form a pair:
 * hide sets immersive or fullscreen flags and transparent bars. show clears the immersive and
 * navigation flags, restores the view_background color and picks light or dark bar icons from the
 * app theme. Both set the flags at once and post a UiVisibilityRunnable with the same flags to the
 * decor view. hasNavigationBar queries the window manager service by reflection and returns false
 * when that fails.
 */
package com.software.illusions.unlimited.filmit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.UiVisibilityRunnable;

public class SystemUiUtils {

    /**
     * Display.getSize leaves out areas taken by system decorations, whereas getRealScreenSize uses
     * Display.getRealSize for the full display; getNavigationBarSize relies on this difference.
     */
    public static Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Example: real size 1080x2400 and usable size 1080x2274 give (0, 126). The width is checked
     * first, so a side bar in landscape is reported as a width with y 0.
     */
    public static Point getNavigationBarSize(Context context) {
        Point appUsableSize = getAppUsableScreenSize(context);
        Point realScreenSize = getRealScreenSize(context);

        // navigation bar on the side
        if (appUsableSize.x < realScreenSize.x) {
            return new Point(realScreenSize.x - appUsableSize.x, 0);
        }

        // navigation bar at the bottom
        if (appUsableSize.y < realScreenSize.y) {
            return new Point(0, realScreenSize.y - appUsableSize.y);
        }

        // navigation bar is not present
        return new Point();
    }

    public static Point getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    /**
     * Looks up the framework dimension by name; when the identifier is not found it stays 0 and
     * the method returns 0.
     */
    public static int getStatusBarHeight() {
        int result = 0;
        Resources resources = FilmItApp.getInstance().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Reaches the window manager through hidden classes by reflection; any of the caught
     * exceptions yields false, so false means either no bar or unknown.
     */
    public static boolean hasNavigationBar() {

        Class serviceManagerClass;
        try {
            // Load the ServiceManager class
            serviceManagerClass = Class.forName("android.os.ServiceManager");

            // get the method getService of ServiceManager
            final Method method_getService;
            method_getService = serviceManagerClass.getMethod("getService", String.class);

            // Get windowmanager binder object
            final IBinder windowManagerBinderObject;
            windowManagerBinderObject = (IBinder) method_getService.invoke(serviceManagerClass, "window");

            // Get WindowManager$Stub
            final Class wm_stubClass = Class.forName("android.view.IWindowManager$Stub");

            // Get Method asInterface in WindowManager$Stub
            Method asInterface;
            asInterface = wm_stubClass.getMethod("asInterface", IBinder.class);

            // Get windowManagerObject by calling asInterface of WindowManager$Stub
            final Object windowManagerObject;
            windowManagerObject = asInterface.invoke(wm_stubClass, windowManagerBinderObject);
            final Class wmClass;
            wmClass = windowManagerObject.getClass();

            // Call hasNavigationBar on windowManagerObject to check the presence of
            // navigation bar
            Method method_hasNavBar;
            method_hasNavBar = wmClass.getMethod("hasNavigationBar");
            return (boolean) method_hasNavBar.invoke(windowManagerObject);
        } catch (ClassNotFoundException | ClassCastException | NoSuchMethodException | SecurityException
                | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            e.printStackTrace();

            DebugUtils.log("testa:", "Couldn't determine whether the device has a navigation bar",
                    true);

            return false;
        }
    }

    public static void hideStatusBar(Window window) {
        View decorView = window.getDecorView();
        int vis = decorView.getSystemUiVisibility();
        // ORs FULLSCREEN into the current flags and leaves the others as they are; showStatusBar
        // clears it again together with LAYOUT_FULLSCREEN.
        vis |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(vis);
    }

    @SuppressWarnings("deprecation")
    public static void hideSystemUi(Activity activity, boolean immersive, boolean hideNavigationBar) {

        Window window = activity.getWindow();

        // Set the IMMERSIVE_STICKY flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        int flags;

        // With hideNavigationBar false, the flags include HIDE_NAVIGATION and IMMERSIVE_STICKY;
        // with true, only the layout flags are set and the navigation bar is made transparent.
        if (!hideNavigationBar) {
            flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }

        // The window must draw the system bar backgrounds for the setStatusBarColor and
        // setNavigationBarColor calls below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Immersive keeps the status bar visible and lays content out under it; otherwise
        // FULLSCREEN also hides the status bar.
        if (immersive) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        // From API 23 clear the light status bar flag
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        if (immersive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // make status bar transparent
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        if (hideNavigationBar) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                // Non-public system UI bit, cleared again in showSystemUi
                flags |= 0x08000000;
            }
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else {
            // Below API 23 the navigation bar color is left unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int color = ResourcesUtils.getColor(R.color.view_background, activity);
                window.setNavigationBarColor(color);
            }
        }

        window.getDecorView().setSystemUiVisibility(flags);
        // The posted runnable receives the same flags and the value 1, whereas showSystemUi passes
        // 0.
        window.getDecorView().post(new UiVisibilityRunnable(window, flags, 1));
    }

    public static void showStatusBar(Window window) {
        View decorView = window.getDecorView();
        int vis = decorView.getSystemUiVisibility();
        vis &= ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        decorView.setSystemUiVisibility(vis);
    }

    @SuppressWarnings("deprecation")
    public static void showSystemUi(Activity activity) {

        Window window = activity.getWindow();
        int color = ResourcesUtils.getColor(R.color.view_background, activity);

        int invisibleStatusBarFlag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        int invisibleNavigationBarFlag = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;

        // API 23 and later (SDK > 22) gets the status bar color and light flag; API 26 and later
        // (SDK > 25) gets the navigation bar color and light flag.
        boolean supportsTransparentStatusBar = Build.VERSION.SDK_INT > 22;

        boolean supportsTransparentNavigationBar = Build.VERSION.SDK_INT > 25;

        if (supportsTransparentStatusBar) {
            window.setStatusBarColor(color);
        }

        if (supportsTransparentNavigationBar) {
            window.setNavigationBarColor(color);
        }

        int visibility = window.getDecorView().getSystemUiVisibility();
        // Only the immersive and navigation-hiding flags are cleared here; FULLSCREEN and
        // LAYOUT_FULLSCREEN set by hideSystemUi remain until showStatusBar clears them.
        visibility &= ~(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // In a light theme the LIGHT flags are set so bar icons are drawn dark against
        // view_background; in a dark theme they are cleared.
        if (!FilmItApp.getInstance().isDarkThemeEnabled(activity)) {
            if (supportsTransparentStatusBar) {
                visibility |= invisibleStatusBarFlag;
            }
            if (supportsTransparentNavigationBar) {
                visibility |= invisibleNavigationBarFlag;
            }
        } else {
            if (supportsTransparentStatusBar) {
                visibility &= ~invisibleStatusBarFlag;
            }
            if (supportsTransparentNavigationBar) {
                visibility &= ~invisibleNavigationBarFlag;
            }
        }

        // Clear the non-public bit set in hideSystemUi
        visibility &= ~0x08000000;
        window.getDecorView().setSystemUiVisibility(visibility);

        window.getDecorView().post(new UiVisibilityRunnable(window, visibility, 0));
    }
}
