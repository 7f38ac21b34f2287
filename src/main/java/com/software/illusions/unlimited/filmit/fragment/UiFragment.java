/*
 * Provides the shared base for the app's screens: fragment navigation, result passing, error and
 * info presentation, and window measurements. Navigation either goes through the attached
 * UiActivity or through this fragment's own child FragmentManager; addFragment also links the new
 * fragment back here as its target, so finish() can hand a FragmentResult back, and the target
 * receives it in onResume. Errors become a top banner, a dialog or a Crashlytics record depending
 * on their type. Broadcast receivers and cached layouts are registered in onViewCreated and
 * released in onDestroyView, and handlers and the banner are reset in onPause.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.activity.UiActivity;
import com.software.illusions.unlimited.filmit.api.ApiException;
import com.software.illusions.unlimited.filmit.api.twitch.model.TwApiException;
import com.software.illusions.unlimited.filmit.api.youtube.model.YtApiException;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.error.ErrorCritical;
import com.software.illusions.unlimited.filmit.model.error.ErrorInfo;
import com.software.illusions.unlimited.filmit.model.error.ErrorInitialization;
import com.software.illusions.unlimited.filmit.model.settings.Settings;
import com.software.illusions.unlimited.filmit.utils.AnimationUtils;
import com.software.illusions.unlimited.filmit.utils.DebugUtils;
import com.software.illusions.unlimited.filmit.utils.DeviceUtils;
import com.software.illusions.unlimited.filmit.utils.FileUtils;
import com.software.illusions.unlimited.filmit.utils.FoldMessageReceiver;
import com.software.illusions.unlimited.filmit.utils.LayoutViewManager;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.UpgradeMessageReceiver;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.InfoMessageView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import lombok.Getter;

import unnamed.CameraLog;
import unnamed.ClickDelayRunnable;
import unnamed.ContextMenuPositioner;
import unnamed.FragmentResult;
import unnamed.MoreClickListener;
import unnamed.ActionRunnable;
import unnamed.ReceiverCallback;
import unnamed.ReceiverCompat;
import unnamed.TouchForwarder;

/**
 * Subclasses must supply a request code, a layout and back handling; most other hooks default to
 * doing nothing or returning a neutral value.
 */
public abstract class UiFragment extends Fragment implements View.OnClickListener {

    /**
     * Action for the fold broadcast; onViewCreated filters the fold receiver on it.
     */
    public static final String ACTION_FOLD = "com.software.illusions.unlimited.filmit.FOLD";

    /**
     * Five seconds, converted to milliseconds.
     */
    public static final long INFO_MESSAGE_DURATION = TimeUnit.SECONDS.toMillis(5);
    /**
     * Off-screen start position of the info banner, computed once when the class loads, so
     * resources must already be reachable through ResourcesUtils then.
     */
    protected static int INFO_MESSAGE_INITIAL_Y;

    static {
        int height = ResourcesUtils.getDimen(R.dimen.button_big_size);
        int offset = ResourcesUtils.getDimen(R.dimen.offset_default);
        // Moves the banner up by one big button plus two default offsets; for example, a 48 px
        // button and an 8 px offset give -(48 + 16) = -64.
        INFO_MESSAGE_INITIAL_Y = -(height + offset * 2);
    }

    public final TouchForwarder touchListener = new TouchForwarder(this);
    public final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getContext(), new InfoMessageGestureListener(this));
    /**
     * The four main-looper handlers are kept apart so onPause can clear each group; the main
     * thread handler is cleared only when shouldResetMainThreadHandler allows it.
     */
    protected final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    protected final Handler infoMessageHandler = new Handler(Looper.getMainLooper());
    protected final Handler promotionHandler = new Handler(Looper.getMainLooper());
    protected final Handler rateUsHandler = new Handler(Looper.getMainLooper());
    /**
     * Pending result, set by a fragment that targets this one when it finishes; onResume delivers
     * it.
     */
    public FragmentResult result;
    public WindowManager windowManager;
    public UiActivity attachedActivity;
    public UpgradeMessageReceiver upgradeMessageReceiver;
    public FoldMessageReceiver foldMessageReceiver;
    /**
     * Zero means not read yet; the getters fill these lazily from system dimensions.
     */
    public int statusBarHeight, navigationBarHeight;
    public long inflateStartTime;
    protected View rootView;
    protected FragmentManager childFragmentManager;
    protected InfoMessageView infoMessageView;
    /**
     * Starts true; showInfoMessage sets it false when the slide-in begins and onPause sets it
     * back, which forces a full re-layout and animation on the next message.
     */
    public boolean infoMessageHidden = true;
    @Getter
    public boolean finishing;

    public UiFragment() {
        // Gives every fragment a non-null arguments bundle.
        setArguments(new Bundle());
    }

    /**
     * Needs childFragmentManager, which is set in onAttach, so it must not be called before
     * attach.
     */
    public final void commitChildFragment(UiFragment childFragment, @IdRes int containerViewId, boolean replace, boolean addToBackStack) {
        // The tag defaults to the simple class name, so a second instance of the same class is
        // refused unless getUniqueTag is overridden.
        final String tag = childFragment.getUniqueTag();
        if (childFragmentManager.findFragmentByTag(tag) != null) {
            DebugUtils.log(this, "UiFragment fragment already in fragment manager", true);
            return;
        }
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        // Lets the manager optimise the add, replace and back stack operations as one transaction.
        fragmentTransaction.setReorderingAllowed(true);
        if (replace) {
            fragmentTransaction.replace(containerViewId, childFragment, tag);
        } else {
            fragmentTransaction.add(containerViewId, childFragment, tag);
        }
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(tag);
        }
        // A failed commit, for example after state has been saved, is printed and dropped, so the
        // child simply does not appear.
        try {
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startFragment(UiFragment fragment) {
        startFragment(fragment, true);
    }

    /**
     * Has no effect without an activity; unlike addFragment, it does not make this fragment the
     * new fragment's target.
     */
    public void startFragment(UiFragment fragment, boolean addToBackStack) {
        if (hasActivity()) {
            getAttachedActivity().startFragment(fragment, addToBackStack);
        }
    }

    public void addFragment(UiFragment fragment) {
        addFragment(fragment, true);
    }

    public void addFragment(UiFragment fragment, boolean addToBackStack) {
        // Marks this fragment as the target, using the new fragment's request code, so the new
        // fragment's finish() and onResume can set this fragment's result.
        fragment.setTargetFragment(UiFragment.this, fragment.getRequestCode().getId());
        if (hasActivity()) {
            getAttachedActivity().addFragment(fragment, addToBackStack);
        }
    }

    public void startChildFragment(UiFragment childFragment) {
        startChildFragment(childFragment, true);
    }

    public void addChildFragment(UiFragment childFragment) {
        addChildFragment(childFragment, true);
    }

    /**
     * Both variants place the child into R.id.content_view; start replaces the container's content
     * and add stacks on top of it.
     */
    public void startChildFragment(UiFragment childFragment, boolean addToBackStack) {
        commitChildFragment(childFragment, R.id.content_view, true, addToBackStack);
    }

    public void addChildFragment(UiFragment childFragment, boolean addToBackStack) {
        commitChildFragment(childFragment, R.id.content_view, false, addToBackStack);
    }

    public void addChildFragment(UiFragment childFragment, @IdRes int containerId) {
        commitChildFragment(childFragment, containerId, false, true);
    }

    public void finish() {
        // Passes this fragment's own result field, which may be null, on to the target.
        finish(result);
    }

    public void finish(FragmentResult fragmentResult) {
        // Hands the result back before removal; the null check covers a missing target, since
        // instanceof is already false for null.
        if (getTargetFragment() instanceof UiFragment) {
            UiFragment parentFragment = (UiFragment) getTargetFragment();
            if (parentFragment != null) {
                parentFragment.setResult(fragmentResult);
            }
        }
        finishing = true;
        if (hasActivity()) {
            getAttachedActivity().finishFragment(this);
            // A top-level VideoProductionFragment also closes the hosting activity; as a child
            // fragment it only removes itself.
            if (getParentFragment() == null && this instanceof VideoProductionFragment) {
                getAttachedActivity().finish();
            }
        } else {
            CameraLog.log("UiFragment finish null", FirebaseCrashlytics.getInstance());
        }
    }

    /**
     * Error dialog with an OK button that only closes it; the cancel button is optional.
     */
    public void showErrorDialog(@StringRes int message, boolean cancelButton) {
        DialogFragment.newInstance(
                ResourcesUtils.getString(R.string.error),
                ResourcesUtils.getString(message),
                ResourcesUtils.getString(R.string.ok),
                true,
                cancelButton
        ).show(UiFragment.this, new DialogFragment.Listener() {
            @Override
            public void onOk() {
            }
        });
    }

    public void showErrorDialog(String text, boolean cancelButton) {
        DialogFragment.newInstance(
                ResourcesUtils.getString(R.string.error),
                text,
                ResourcesUtils.getString(R.string.ok),
                true,
                cancelButton
        ).show(UiFragment.this, new DialogFragment.Listener() {
            @Override
            public void onOk() {
            }
        });
    }

    public void showInfoDialog(@StringRes int message) {
        showInfoDialog(message, R.string.ok, false, null);
    }

    /**
     * Info dialog; onOkClicked runs after OK is pressed and may be null.
     */
    public void showInfoDialog(@StringRes int message, @StringRes int okButton, boolean cancelButton, Runnable onOkClicked) {
        DialogFragment.newInstance(
                ResourcesUtils.getString(R.string.info),
                ResourcesUtils.getString(message),
                ResourcesUtils.getString(okButton),
                true,
                cancelButton
        ).show(UiFragment.this, new DialogFragment.Listener() {
            @Override
            public void onOk() {
                if (onOkClicked != null) {
                    onOkClicked.run();
                }
            }
        });
    }

    /**
     * The checks run in order: ErrorInfo, then ErrorInitialization, then API, I/O and any other
     * exception; each of the first two returns before the generic dialog.
     */
    public void handleError(Exception e) {
        String title = ResourcesUtils.getString(R.string.error_api);
        // Informational errors use the top banner rather than a dialog, with no click action.
        if (e instanceof ErrorInfo) {
            showInfoMessage(((ErrorInfo) e).getDescription(false), null);
            return;
        }
        if (e instanceof ErrorInitialization) {
            // A critical error turns OK into a close-app button that finishes this fragment, and
            // enables a cancel button that is relabelled to send feedback.
            final boolean critical = e instanceof ErrorCritical;
            DialogFragment dialog = DialogFragment.newInstance(
                    ResourcesUtils.getString(R.string.error),
                    ((ErrorInitialization) e).getDescription(false),
                    ResourcesUtils.getString(critical ? R.string.close_app : R.string.ok),
                    false,
                    critical
            );
            final ErrorInitialization error = (ErrorInitialization) e;
            dialog.show(UiFragment.this, new DialogFragment.Listener() {
                @Override
                public void onCancel() {
                    // For critical errors the cancel button offers to send feedback by e-mail
                    if (critical) {
                        // Logs the reason and device stats to Crashlytics, records a non-fatal
                        // marker, then opens an app chooser for a mailto message; any failure is
                        // printed and ignored.
                        try {
                            FirebaseCrashlytics.getInstance()
                                    .log("reason:" + ((ErrorCritical) error).getReasonDescription());
                            FirebaseCrashlytics.getInstance().log(DebugUtils.getStats());
                            FirebaseCrashlytics.getInstance().recordException(new Exception("Feedback on error"));
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("mailto:"));
                            intent.putExtra(Intent.EXTRA_EMAIL,
                                    new String[]{ResourcesUtils.getString(R.string.mail)});
                            intent.putExtra(Intent.EXTRA_SUBJECT, ResourcesUtils.getString(R.string.error));
                            intent.putExtra(Intent.EXTRA_TEXT,
                                    "(v2.7.6)" + Build.MODEL + " (" + Build.VERSION.SDK_INT + ")");
                            UiFragment.this.startActivity(Intent.createChooser(intent,
                                    ResourcesUtils.getString(R.string.send_feedback)));
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }

                @Override
                public void onOk() {
                    // Non-critical errors only close the dialog.
                    if (critical) {
                        UiFragment.this.finish();
                    }
                }

                @Override
                public void onContentCreated(View view) {
                    if (critical) {
                        ((Button) view.findViewById(R.id.d_cancel_button)).setText(R.string.send_feedback);
                    }
                }
            });
            return;
        }
        String message;
        if (e instanceof ApiException) {
            e.printStackTrace();
            ApiException apiException = (ApiException) e;
            // An unauthorized YouTube or Twitch error signs that account out and clears the chosen
            // streaming destination, so the user has to pick one again.
            if (apiException instanceof YtApiException && apiException.isUnauthorized()) {
                getSettings().removeUserData(CaptureConfig.Destination.YOUTUBE);
                getSettings().getUiStreaming().setDestinationId(null);
            }
            if (apiException instanceof TwApiException && apiException.isUnauthorized()) {
                getSettings().removeUserData(CaptureConfig.Destination.TWITCH);
                getSettings().getUiStreaming().setDestinationId(null);
            }
            // API errors show the API error title with an empty message.
            message = "";
        } else if (e instanceof IOException) {
            message = ResourcesUtils.getString(R.string.error_check_internet_connection);
        } else {
            // Unknown errors are recorded as non-fatal and shown with the generic error title and
            // text.
            FirebaseCrashlytics.getInstance().recordException(new Exception("Unknown error occurred"));
            title = ResourcesUtils.getString(R.string.error);
            message = ResourcesUtils.getString(R.string.error_unknown);
        }
        DialogFragment.newInstance(title, message, ResourcesUtils.getString(R.string.ok), false, false)
                .show(UiFragment.this, (DialogFragment.Listener) null);
        if (!TextUtils.isEmpty(e.getMessage())) {
            ViewUtils.getTag(getClass());
            e.getMessage();
        }
    }

    /**
     * Caches getActivity() on first use; onDetach clears the cache so a detached fragment reports
     * no activity.
     */
    public UiActivity getAttachedActivity() {
        if (attachedActivity == null) {
            attachedActivity = (UiActivity) getActivity();
        }
        return attachedActivity;
    }

    /**
     * Android 7.0 (API 24) and later; gates registration of the fold receiver in onViewCreated.
     */
    public boolean canHandleFoldableDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public void onFoldStateChanged() {}

    /**
     * Uses the shorter side of the root view, so the banner keeps the same width in both
     * orientations; a 1080 x 2340 view gives 1080.
     */
    public int getInfoMessageWidth() {
        int height = rootView.getHeight();
        int width = rootView.getWidth();
        return Math.min(height, width);
    }

    public int getInfoMessageOffset() {
        return 0;
    }

    /**
     * Subclasses can return false to keep posted main thread work alive across onPause.
     */
    public boolean shouldResetMainThreadHandler() {
        return true;
    }

    public void showInfoMessage(String message, Runnable onClick) {
        if (!hasActivity()) {
            return;
        }
        // Message already shown: only replace its text and click action
        if (!infoMessageHidden && infoMessageView != null) {
            infoMessageView.setText(message);
            if (onClick != null) {
                infoMessageView.setOnClickListener(new MoreClickListener(onClick, 20));
            } else {
                infoMessageView.setOnClickListener(null);
            }
            return;
        }
        // Cancels pending banner callbacks before a fresh slide-in.
        infoMessageHandler.removeCallbacksAndMessages(null);
        if (infoMessageView == null) {
            infoMessageView = rootView.findViewById(R.id.info_message_view);
        }
        if (infoMessageView != null) {
            // Width comes from getInfoMessageWidth, centred horizontally with the capture margin
            // on every side.
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getInfoMessageWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            int margin = ResourcesUtils.getDimen(R.dimen.capture_ui_margin);
            layoutParams.setMargins(margin, margin, margin, margin);
            // Resets to the off-screen start so the animation always slides in from above.
            infoMessageView.setTranslationY(INFO_MESSAGE_INITIAL_Y);
            infoMessageView.setLayoutParams(layoutParams);
            infoMessageView.setText(message);
            if (onClick != null) {
                infoMessageView.setOnClickListener(new MoreClickListener(onClick, 20));
            } else {
                infoMessageView.setOnClickListener(null);
            }
            infoMessageView.setTranslationX(0);
            infoMessageView.setOnTouchListener(touchListener);
        }
        // Ends below the status bar when it is visible; for example, a 63 px status bar and a zero
        // offset end at 63.
        int translationY = getSettings().getUiSettings().isStatusBarVisible()
                ? getStatusBarHeight()
                : 0;
        // In portrait with a cutout the target drops to zero before the subclass offset is added.
        if (isPortraitOrientation() && getCutoutSize() > 0) {
            translationY = 0;
        }
        infoMessageHidden = false;
        // Runs for 330 ms; InfoMessageAnimatorListener receives the animation events.
        AnimationUtils.startVerticalTranslationAnimation(
                        infoMessageView,
                        330L,
                        getInfoMessageOffset() + translationY
                )
                .addListener(new InfoMessageAnimatorListener(this));
    }

    /**
     * The media scanner broadcast is sent only when FileUtils.NEW_API is false and a file was
     * saved; the toast appears even if saving returned null.
     */
    public void makeScreenshot(View view) {
        Uri uri = ViewUtils.saveViewBitmapToDisk(view);
        if (!FileUtils.NEW_API && uri != null) {
            FilmItApp.getInstance().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
        }
        Toast toast = Toast.makeText(getAttachedActivity(), "Screenshot ready", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void setResult(FragmentResult result) {
        this.result = result;
    }

    public boolean isPurchasableContent() {
        return false;
    }

    /**
     * Reports false without an activity; otherwise the activity decides.
     */
    public boolean isFeatureEnabled(PurchaseFragment.Feature feature) {
        if (!hasActivity()) {
            return false;
        }
        return getAttachedActivity().isFeatureAvailable(feature);
    }

    /**
     * Returning null skips layout cache registration and unregistration.
     */
    @LayoutRes
    public int[] getLayoutsForCache() {
        return null;
    }

    /**
     * Gives the cutout inset on the edge that leads in the current orientation: top in portrait,
     * right for ROTATION_270 and left otherwise; before Android 9 or without insets it is 0.
     */
    public int getCutoutSize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && hasActivity()) {
            WindowInsets windowInsets = getAttachedActivity().getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    if (isPortraitOrientation()) {
                        return displayCutout.getSafeInsetTop();
                    } else {
                        if (isReverseLandscape()) {
                            return displayCutout.getSafeInsetRight();
                        }
                        return displayCutout.getSafeInsetLeft();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Maps the display rotation constant to degrees, for example ROTATION_90 to 90; windowManager
     * is set in onCreate, so this needs onCreate to have run.
     */
    public int getDisplayRotation() {
        if (getContext() == null) {
            return 0;
        }
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Any exception from the activity is logged and treated as landscape.
     */
    public boolean isPortraitOrientation() {
        try {
            return hasActivity() && getAttachedActivity().isPortraitOrientation();
        } catch (Exception e) {
            CameraLog.logException(e);
            return false;
        }
    }

    public boolean isReverseLandscape() {
        if (!hasActivity()) {
            return false;
        }
        return getAttachedActivity().getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270;
    }

    public LayoutViewManager getLayoutViewManager() {
        return FilmItApp.getLayoutViewManager();
    }

    public FilmItApp.Session getSession() {
        return FilmItApp.getSession();
    }

    public Settings getSettings() {
        return FilmItApp.getSettings();
    }

    /**
     * Reads the platform status_bar_height dimension once and caches it; if it resolves to 0 the
     * lookup repeats on every call.
     */
    public int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            int resourceId = FilmItApp.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = FilmItApp.getInstance().getResources().getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    /**
     * Same lazy lookup as getStatusBarHeight, for the navigation bar.
     */
    public int getNavigationBarHeight() {
        if (navigationBarHeight == 0) {
            int resourceId = FilmItApp.getInstance().getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                navigationBarHeight = FilmItApp.getInstance().getResources().getDimensionPixelSize(resourceId);
            }
        }
        return navigationBarHeight;
    }

    public String getLogTag() {
        return getClass().getSimpleName();
    }

    /**
     * Used as both the transaction tag and the back stack name in commitChildFragment.
     */
    public String getUniqueTag() {
        return getClass().getSimpleName();
    }

    /**
     * Goes through getAttachedActivity, so calling it also fills the activity cache.
     */
    public boolean hasActivity() {
        return getAttachedActivity() != null;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public void onPurchaseCompleted() {}

    public abstract RequestCode getRequestCode();

    public abstract void onBackButtonPressed();

    public void updateUi() {}

    @LayoutRes
    public abstract int getLayoutResId();

    /**
     * True from Android 15 (API 35); subclasses may override.
     */
    public boolean shouldFitSystemWindow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
    }

    public void saveSettings() {
        // Hands the save to FilmItApp.runAsync instead of running it inline.
        FilmItApp.runAsync(new ActionRunnable(11));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed by getDisplayRotation.
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateStartTime = System.currentTimeMillis();
        // A fresh start takes the view from the shared layout manager; after a state restore the
        // layout is inflated directly.
        if (savedInstanceState == null) {
            rootView = getLayoutViewManager().getView(getContext(), container, getLayoutResId());
        } else {
            rootView = inflater.inflate(getLayoutResId(), container, false);
        }
        DebugUtils.log(this, "inflate:" + (System.currentTimeMillis() - inflateStartTime));
        // A clickable root consumes touches, so they do not reach views lying behind this
        // fragment.
        rootView.setClickable(true);
        rootView.setFocusable(true);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must match the unregisterView call in onDestroyView, which asks getLayoutsForCache
        // again, so the list should not change while the view exists.
        int[] layoutResIds = getLayoutsForCache();
        if (layoutResIds != null) {
            getLayoutViewManager().registerView(getContext(), (ViewGroup) rootView, layoutResIds);
        }
        if (isPurchasableContent() && hasActivity()) {
            // From Android 13 the receivers are registered through ReceiverCompat; older versions
            // use the plain registerReceiver call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ReceiverCompat.registerUpgradeReceiver(
                        getAttachedActivity(),
                        upgradeMessageReceiver = new UpgradeMessageReceiver(new ReceiverCallback(this, 0)),
                        new IntentFilter("com.software.illusions.unlimited.filmit.UPGRADE")
                );
            } else {
                getAttachedActivity().registerReceiver(
                        upgradeMessageReceiver = new UpgradeMessageReceiver(new ReceiverCallback(this, 0)),
                        new IntentFilter("com.software.illusions.unlimited.filmit.UPGRADE")
                );
            }
        }
        if (canHandleFoldableDevice() && hasActivity()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ReceiverCompat.registerFoldReceiver(
                        getAttachedActivity(),
                        foldMessageReceiver = new FoldMessageReceiver(new ReceiverCallback(this, 1)),
                        new IntentFilter(ACTION_FOLD)
                );
            } else {
                getAttachedActivity().registerReceiver(
                        foldMessageReceiver = new FoldMessageReceiver(new ReceiverCallback(this, 1)),
                        new IntentFilter(ACTION_FOLD)
                );
            }
        }
        // Looked up again here because the root view may be new; showInfoMessage also retries the
        // lookup if it is null.
        infoMessageView = rootView.findViewById(R.id.info_message_view);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Drops any items already in the menu before the default handling runs.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {
        int[] layoutsForCache = getLayoutsForCache();
        if (layoutsForCache != null) {
            getLayoutViewManager().unregisterView(layoutsForCache);
        }
        // Unregisters the receivers created in onViewCreated; without an activity at this point
        // they are left registered.
        if (upgradeMessageReceiver != null && hasActivity()) {
            getAttachedActivity().unregisterReceiver(upgradeMessageReceiver);
        }
        if (foldMessageReceiver != null && hasActivity()) {
            getAttachedActivity().unregisterReceiver(foldMessageReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives the target a fresh empty result while this fragment is visible; the target keeps
        // that empty result unless a later finish() replaces it.
        if (getTargetFragment() instanceof UiFragment) {
            UiFragment parentFragment = (UiFragment) getTargetFragment();
            if (parentFragment != null) {
                parentFragment.setResult(new FragmentResult());
            }
        }
        // The result is not cleared after delivery, so it is delivered again on each resume until
        // replaced.
        if (result != null) {
            onFragmentResult(result);
        }
        // Runs on every resume, after any result has been handled.
        updateUi();
    }

    public void onFragmentResult(FragmentResult fragmentResult) {
    }

    @Override
    public void onPause() {
        // Hides the keyboard and parks the banner off-screen before the handlers are cleared.
        DeviceUtils.hideKeyboardFrom(getView());
        if (infoMessageView != null) {
            infoMessageView.setTranslationY(INFO_MESSAGE_INITIAL_Y);
        }
        if (shouldResetMainThreadHandler()) {
            mainThreadHandler.removeCallbacksAndMessages(null);
        }
        infoMessageHandler.removeCallbacksAndMessages(null);
        promotionHandler.removeCallbacksAndMessages(null);
        rateUsHandler.removeCallbacksAndMessages(null);
        // Marks the banner hidden so the next showInfoMessage runs the full slide-in again.
        infoMessageHidden = true;
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachedActivity = getAttachedActivity();
        // Cached here because commitChildFragment relies on it.
        childFragmentManager = getChildFragmentManager();
    }

    @Override
    public void onDetach() {
        // Without this, getAttachedActivity would keep returning the old activity after detach.
        attachedActivity = null;
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no data intent are passed on to every child fragment; anything a child
        // throws is printed and ignored.
        if (data == null) {
            try {
                for (Fragment fragment : getChildFragmentManager().getFragments()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Blocks repeated clicks for a short time
        v.setEnabled(false);
        // ClickDelayRunnable is posted to the view 300 ms later.
        v.postDelayed(new ClickDelayRunnable(v, 1), 300);
    }

    /**
     * From Android 7.0 the menu is positioned at an x coordinate: the view's centre in tablet
     * mode, for example x 100 plus half of width 40 gives 120, otherwise the last touch point;
     * older versions use the default placement.
     */
    public void showContextMenu(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (getSession().isTabletMode()) {
                ContextMenuPositioner.showContextMenu(view, view.getX() + view.getWidth() / 2);
                return;
            }
            ContextMenuPositioner.showContextMenu(view, getSession().getLastTouchPoint().x);
        } else {
            view.showContextMenu();
        }
    }
}
