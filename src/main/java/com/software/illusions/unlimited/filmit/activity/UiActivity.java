/*
 * Base activity that applies the stored locale before resources load, hosts one content container
 * where fragments are added or replaced by unique tag, and routes back presses, key events and
 * activity results into those fragments. Orientation is locked or released from the UI settings
 * held by FilmItApp, using the current device orientation when there are no settings or the
 * setting is 0. On resume in a fullscreen subclass, and on any regained focus, the system bars are
 * hidden, or shown in a Chromebook session, unless the first fragment has child back-stack
 * entries. Purchase queries return fixed defaults that subclasses may override, and
 * isFeatureAvailable builds on them.
 */
package com.software.illusions.unlimited.filmit.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.PurchaseFragment;
import com.software.illusions.unlimited.filmit.fragment.UiFragment;
import com.software.illusions.unlimited.filmit.utils.DebugUtils;
import com.software.illusions.unlimited.filmit.utils.FragmentManagerUtils;
import com.software.illusions.unlimited.filmit.utils.LocaleUtils;
import com.software.illusions.unlimited.filmit.utils.SystemUiUtils;

import java.util.List;

public abstract class UiActivity extends AppCompatActivity
{
    /**
     * Set in onCreate and nulled in onDestroy, so a null value tells code running later that the
     * activity is already destroyed.
     */
    protected ViewGroup   mainContentContainer;
    /**
     * Holds the support fragment manager between onCreate and onDestroy and is null after that,
     * which showFragment and hasBackStackEntries test before use.
     */
    public FragmentManager fragmentManager;

    @Override
    public void attachBaseContext(Context baseContext)
    {
        // The context returned by LocaleUtils.setLocale is the one attached, so resources this
        // activity loads afterwards go through it.
        var locale = LocaleUtils.getLocale(baseContext);
        super.attachBaseContext(LocaleUtils.setLocale(baseContext, locale));
    }

    @Override
    public void onCreate(@Nullable Bundle state)
    {
        super.onCreate(state);
        // The layout supplies main_content_container, the only target of the fragment transactions
        // in showFragment.
        setContentView(R.layout.ac_video_production);

        mainContentContainer = findViewById(R.id.main_content_container);
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // The touch point is stored before dispatch, so it is recorded even when dispatch throws;
        // coordinates are truncated to int.
        FilmItApp.getSession().setLastTouchPoint(new Point((int) event.getX(), (int) event.getY()));
        try
        {
            return super.dispatchTouchEvent(event);
        }
        catch(Exception e)
        {
            // A failure inside dispatch is printed and the event is reported as consumed instead
            // of crashing the activity.
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public void onLowMemory()
    {
        // System.gc is only a request to the VM and runs before the framework's own low-memory
        // handling.
        System.gc();
        super.onLowMemory();
    }

    /**
     * Back goes only to the first visible top-level fragment and then returns, so super runs only
     * when no top-level fragment is visible; every fragment reached here must be a UiFragment or
     * the cast throws.
     */
    @Override public void onBackPressed()
    {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for(Fragment fragment : fragments)
        {
            if(fragment.isVisible())
            {
                var fm = fragment.getChildFragmentManager();
                int size = fm.getBackStackEntryCount();
                // With a child back stack of 2 entries, the child fragment at index 1 of the child
                // list gets the press; with none, the visible fragment itself does.
                if(size > 0)
                {
                    ((UiFragment) fm.getFragments().get(size - 1)).onBackButtonPressed();
                }
                else
                {
                    ((UiFragment) fragment).onBackButtonPressed();
                }
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Each top-level fragment is offered the key in manager order and the first that returns
        // true ends the search; each must be a UiFragment, and fragmentManager must not yet be
        // nulled by onDestroy.
        List<Fragment> fragments = fragmentManager.getFragments();
        for(Fragment fragment : fragments)
        {
            UiFragment uiFragment = (UiFragment) fragment;
            boolean handled = uiFragment.dispatchKeyEvent(event);
            if(handled)
            {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Adds the fragment on top of what the container already holds.
     */
    public void addFragment(final UiFragment fragment, boolean addToBackStack)
    {
        showFragment(fragment, false, addToBackStack);
    }

    /**
     * Replaces whatever the container holds with the fragment.
     */
    public void startFragment(final UiFragment fragment, boolean addToBackStack)
    {
        showFragment(fragment, true, addToBackStack);
    }

    public void finishFragment(UiFragment fragment)
    {
        FragmentManagerUtils.finishFragment(fragment, fragmentManager);
    }

    /**
     * Places the fragment in main_content_container under its unique tag, replacing the contents
     * when start is true and adding over them otherwise; with addToBackStack the entry is named by
     * the same tag.
     */
    public final void showFragment(final UiFragment fragment, boolean start, boolean addToBackStack)
    {
        if(fragmentManager == null)
        {
            DebugUtils.log(this, "UiActivity fragment manager already destroyed", true);
            return;
        }

        String tag = fragment.getUniqueTag();
        Fragment existing = fragmentManager.findFragmentByTag(tag);
        // A fragment whose tag is already registered is left alone, so calling this twice for the
        // same tag does not stack two copies.
        if(existing != null)
        {
            DebugUtils.log(this, "UiActivity fragment already in fragment manager", true);
            return;
        }

        var transaction = fragmentManager.beginTransaction();
        // Lets the fragment manager optimize the operations of this and neighbouring transactions
        // instead of running them strictly one by one.
        transaction.setReorderingAllowed(true);
        if(start)
        {
            transaction.replace(R.id.main_content_container, fragment, tag);
        }
        else
        {
            transaction.add(R.id.main_content_container, fragment, tag);
        }
        if(addToBackStack)
        {
            transaction.addToBackStack(tag);
        }
        try
        {
            // commit throws IllegalStateException once the activity state is saved; in that case
            // the activity is finished.
            transaction.commit();
        }
        catch(Exception e)
        {
            finish();
            e.printStackTrace();
        }
    }

    /**
     * Setting 2 locks sensor landscape, 1 sensor portrait, 0 or no settings locks the sensor
     * variant of the current device orientation, and any other value leaves the request as it was;
     * a sensor lock still allows a 180-degree flip.
     */
    public void lockOrientation()
    {
        var settings = FilmItApp.getSettings();
        // The device orientation is read here only when there are no settings; otherwise it stays
        // 0 until case 0 fills it.
        int deviceOrientation = settings == null ? getDeviceOrientation() : 0;
        if(settings != null)
        {
            int orientation;
            try
            {
                orientation = settings.getUiSettings().getOrientation();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // A setting that cannot be read is treated as the landscape setting.
                orientation = 2;
            }
            switch(orientation)
            {
                // landscape setting
                case 2:
                {
                    try
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    return;
                }
                // portrait setting
                case 1:
                {
                    try
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    return;
                }
                // follow the current device orientation
                case 0:
                {
                    deviceOrientation = getDeviceOrientation();
                    break;
                }
                default:
                {
                    return;
                }
            }
        }
        // Reached only when settings were null or the setting was 0; the settings are read again
        // before choosing the lock.
        settings = FilmItApp.getSettings();
        if(settings == null || settings.getUiSettings().getOrientation() == 0)
        {
            // Example: setting 0 with the device held upright gives ORIENTATION_PORTRAIT and a
            // sensor portrait lock; an undefined orientation matches neither branch and requests
            // nothing.
            if(deviceOrientation == Configuration.ORIENTATION_PORTRAIT)
            {
                try
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if(deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                try
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * With setting 0 or no settings, SCREEN_ORIENTATION_USER lets the screen follow the sensor
     * within the user's rotation preference; any other setting is reapplied through
     * lockOrientation.
     */
    public void unlockOrientation()
    {
        var settings = FilmItApp.getSettings();
        if(settings == null || settings.getUiSettings().getOrientation() == 0)
        {
            try
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            lockOrientation();
        }
    }

    public int getDeviceOrientation()
    {
        // Returns one of the Configuration.ORIENTATION_* values of the current resources.
        return getResources().getConfiguration().orientation;
    }

    public boolean isPortraitOrientation()
    {
        return getDeviceOrientation() == Configuration.ORIENTATION_PORTRAIT;
    }

    public boolean isStatusBarVisible()
    {
        // Without settings the status bar is reported hidden.
        var settings = FilmItApp.getSettings();
        if(settings != null)
        {
            return settings.getUiSettings().isStatusBarVisible();
        }
        return false;
    }

    public boolean isNavigationBarVisible()
    {
        // Without settings the navigation bar is reported hidden.
        var settings = FilmItApp.getSettings();
        if(settings != null)
        {
            return settings.getUiSettings().isNavigationBarVisible();
        }
        return false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs only for fullscreen subclasses and not while the first fragment has child
        // back-stack entries.
        if(isFullscreen() && !hasBackStackEntries())
        {
            if(FilmItApp.getSession().isChromebook())
            {
                SystemUiUtils.showSystemUi(this);
            }
            else
            {
                SystemUiUtils.hideSystemUi(this, isStatusBarVisible(), isNavigationBarVisible());
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Unlike onResume this does not check isFullscreen, so the system bars are reapplied on every
     * focus gain of any subclass.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus && !hasBackStackEntries())
        {
            if(FilmItApp.getSession().isChromebook())
            {
                SystemUiUtils.showSystemUi(this);
            }
            else
            {
                SystemUiUtils.hideSystemUi(this, isStatusBarVisible(), isNavigationBarVisible());
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // Drops the decor view listener and both references; after this, showFragment and
        // hasBackStackEntries log and return early.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        fragmentManager = null;
        mainContentContainer = null;
        super.onDestroy();
    }

    /**
     * Only the child back stack of the first top-level fragment counts; with no fragments, or
     * after onDestroy, the result is false.
     */
    public final boolean hasBackStackEntries()
    {
        if(fragmentManager == null)
        {
            DebugUtils.log(this, "UiActivity fragment manager already destroyed", true);
            return false;
        }
        else
        {
            List<Fragment> fragments = fragmentManager.getFragments();
            if(fragments.isEmpty())
            {
                return false;
            }
            else
            {
                return fragments.get(0).getChildFragmentManager().getBackStackEntryCount() > 0;
            }
        }
    }

    /**
     * Decides whether onResume applies the system-bar handling.
     */
    public abstract boolean isFullscreen();

    /**
     * Forwards the codes to each top-level fragment with null data; fragmentManager must not be
     * null, so this holds only before onDestroy.
     */
    public void handleActivityResult(int requestCode, int resultCode)
    {
        List<Fragment> fragments = fragmentManager.getFragments();
        for(Fragment fragment : fragments)
        {
            fragment.onActivityResult(requestCode, resultCode, null);
        }
    }

    public boolean isOneTimePurchase()
    {
        return false;
    }

    public boolean isAllFeaturesEnabled()
    {
        return false;
    }

    public boolean isFreeVersion()
    {
        return false;
    }

    /**
     * By default isFreeVersion is false, so this returns true.
     */
    public boolean isFullVersion()
    {
        return !isFreeVersion();
    }

    /**
     * Three groups: the first and third always return false, HEVC, GYRO_METADATA and
     * ANAMORPHIC_LENS follow isFullVersion, and any other constant returns true; with the defaults
     * HEVC is available.
     */
    public boolean isFeatureAvailable(PurchaseFragment.Feature feature)
    {
        switch(feature)
        {
            case ROTATION_X_Y:
            case ZOOM_CROP:
            case VERTICAL_LINE_INDICATOR:
            case ADDITIONAL_CAPTURE_BUTTON:
            case SWITCH_SCENARIO_STAB:
            case GALLERY_BUTTON:
            case PICTURE_IN_PICTURE:
            case ROTATE_PREVIEW:
            case CONTINUOUS_ZOOM:
            case SLIDESHOW:
            case OVERLAY_TIMELINE:
            case IDLE_AUDIO_LEVEL_INDICATOR:
            case LIVE_VIDEO:
            {
                return false;
            }

            case HEVC:
            case GYRO_METADATA:
            case ANAMORPHIC_LENS:
            {
                return isFullVersion();
            }

            case MERGE_WITH_OVERLAYS:
            case VIDEO_PLAYER:
            case OVERLAY_ANIMATION:
            case IMAGE_VIEWER:
            case EXTERNAL_GALLERY:
            case AUDIO_LIMITER:
            case IMAGE_CUT:
            case VIDEO_TRIM:
            case VIDEO_MERGE:
            case SCENARIO_DURATION:
            case SCENARIO_EXPORT:
            case CHROMAKEY:
            case UPDATE_DIALOG:
            case HDR:
            case SECONDARY_CAMERA:
            {
                return false;
            }

            default:
            {
                return true;
            }
        }
    }

    public boolean isSubscription()
    {
        return false;
    }
}
