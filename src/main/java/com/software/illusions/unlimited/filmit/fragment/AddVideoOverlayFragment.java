/*
 * Runs the video overlay screen on top of the image-overlay screen. Picking a local video starts
 * an async AddVideoOverlayRunnable, a trimmed result goes back through the same pick path, and
 * switches and bars write straight into the OverlayVideo. Volume and speed exclude each other:
 * finishing input on a non-zero volume resets speed to 1, and finishing on a speed other than 1
 * forces volume to 0. Visibility then shows the volume bar only at speed 1 and the speed bar only
 * at volume 0, and never shows the speed bar below Android M. The static createThumbnail fills in
 * rotation, duration and size from the file and grabs a preview frame.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.activity.UiActivity;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.cut.video.Bookmark;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayVideo;
import com.software.illusions.unlimited.filmit.utils.FileUtils;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizerFloat;
import com.software.illusions.unlimited.filmit.widget.SettingBarItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarTextItem;
import com.software.illusions.unlimited.filmit.widget.SettingBooleanItem;

import unnamed.RetrieverCompat;

public class AddVideoOverlayFragment extends AddImageOverlayFragment implements SettingBarItem.InteractionListener, TrimVideoFragment.Listener {

    public static final int DEFAULT_FLAGS = 0;

    public SettingBarTextItem volumeItem;
    public SettingBarTextItem speedItem;
    public SettingBooleanItem circleItem;
    public SettingBooleanItem loopItem;
    public SettingBooleanItem hideOnCompletionItem;

    /**
     * Reads metadata and a preview frame from the video, storing orientation, duration, width and
     * height on the overlay as side effects. Any failure is printed and the last one caught is
     * reported to Crashlytics. The result may be a real frame, a blank bitmap, or null.
     */
    public static Bitmap createThumbnail(Uri uri, OverlayVideo overlay, UiActivity activity) {
        Bitmap bitmap = null;
        Throwable exception = null;
        MediaMetadataRetriever retriever = null;

        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(activity, uri);

            try {
                // A failed rotation or duration parse is recorded but does not stop the frame
                // extraction below.
                overlay.setOrientation(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
                overlay.setDuration(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            } catch (Exception e1) {
                exception = e1;

                e1.printStackTrace();
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                // getFrameAtTime takes microseconds, so 1000L asks for the sync frame closest to 1
                // ms.
                bitmap = retriever.getFrameAtTime(1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                // Below O_MR1 the overlay size comes from the decoded frame; if the frame is null
                // this throws and lands in the outer catch.
                overlay.setHeight(bitmap.getHeight());
                overlay.setWidth(bitmap.getWidth());
            } else {
                try {
                    int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

                    overlay.setHeight(height);
                    overlay.setWidth(width);

                    // Large videos get a scaled frame. For example, 1920x1080 with a non-1
                    // orientation gives width 720 and height 720*1080/1920 = 405.
                    if (Math.max(height, width) > 720) {
                        CaptureConfig.Resolution resolution = computeResolution(720, overlay);

                        bitmap = RetrieverCompat.getScaledFrame(retriever, resolution.getWidth(), resolution.getHeight());
                    } else {
                        bitmap = retriever.getFrameAtTime(1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    }
                } catch (Throwable e2) {
                    exception = e2;

                    e2.printStackTrace();

                    // If the size metadata or the scaled grab fails, an unscaled frame is tried
                    // instead.
                    bitmap = retriever.getFrameAtTime(1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                }
            }
        } catch (Exception e) {
            exception = e;

            e.printStackTrace();
        } finally {
            try {
                // The retriever is released on every path, and a failure while releasing is only
                // printed.
                if (retriever != null) {
                    retriever.release();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        // Each catch overwrites exception, so only the last failure is sent to Crashlytics.
        if (exception != null) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        // No frame could be read: fall back to an empty bitmap with the video's proportions
        if ((bitmap == null) && (overlay.getWidth() > 0 && overlay.getHeight() > 0)) {
            // For example, a 1920x1080 video with a non-1 orientation yields a blank 320x180 ARGB
            // bitmap.
            CaptureConfig.Resolution resolution = computeResolution(320, overlay);

            return Bitmap.createBitmap(resolution.getWidth(), resolution.getHeight(), Bitmap.Config.ARGB_8888);
        }

        return bitmap;
    }

    /**
     * Fits the overlay's aspect ratio to maxSize along one axis. When FilmItApp.getOrientation()
     * is 1, height is fixed to maxSize; otherwise width is. For example, an overlay of 1080x1920
     * with orientation 1 and maxSize 720 gives width 720*1080/1920 = 405 and height 720. The 30 is
     * passed through as the Resolution's third argument.
     */
    public static CaptureConfig.Resolution computeResolution(int maxSize, OverlayVideo overlay) {
        int width, height;

        if (FilmItApp.getOrientation() == 1) {
            height = maxSize;
            width = (int) ((height * overlay.getWidth()) / (float) overlay.getHeight());
        } else {
            width = maxSize;
            height = (int) ((width * overlay.getHeight()) / (float) overlay.getWidth());
        }

        return new CaptureConfig.Resolution(width, height, 30);
    }

    @Override
    public Overlay createDefaultOverlay() {
        return new OverlayVideo();
    }

    @Override
    public Uri getContentUri() {
        // The stored video URI string is parsed again on every call, so it must be non-null
        // whenever content is read.
        return Uri.parse(((OverlayVideo) overlay).getVideoUri());
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.ADD_VIDEO_OVERLAY;
    }

    @Override
    public boolean hasContent() {
        return ((OverlayVideo) overlay).hasVideo();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        overlay.setType(Overlay.Type.VIDEO.ordinal());
    }

    @Override
    public void onBooleanSettingUpdated(int id, boolean value) {
        // The superclass sees every switch first; the three checks here only update the
        // video-specific flags.
        super.onBooleanSettingUpdated(id, value);

        if (id == loopItem.getId()) {
            ((OverlayVideo) overlay).setLoop(value);
        } else if (id == circleItem.getId()) {
            ((OverlayVideo) overlay).setCircle(value);
        } else if (id == hideOnCompletionItem.getId()) {
            ((OverlayVideo) overlay).setNoHideOnCompletion(!value);
        }
    }

    @Override
    public void onContentPicked(Uri uri) {
        // Remote URIs are refused with an error dialog and no loading state is entered.
        if (FileUtils.isRemoteUri(uri)) {
            showErrorDialog(R.string.error_attach_remote_media, false);
        } else {
            ViewUtils.visible(true, progressBar);
            ViewUtils.visible(false, addContentItem);

            // The progress bar and loading flag are set before the async runnable is queued, so
            // the UI shows work in progress at once.
            loading = true;

            FilmItApp.runAsync(new AddVideoOverlayRunnable(this, uri, 0));
        }
    }

    @Override
    public void onCutButtonClick() {
        // Opens the trimmer on the current video, revealed from the session's last touch point.
        addChildFragment(TrimVideoFragment.newInstance(getContentUri().toString()).addRevealPoint());
    }

    @Override
    public void onInputFinished(SettingBarItem item) {
        switch (item.getId()) {
            case R.id.volume_item:
                // Finishing volume input on any non-zero value puts speed back to 1, keeping the
                // two settings exclusive.
                if (Float.compare(((OverlayVideo) overlay).getVolume(), 0f) != 0) {
                    ((OverlayVideo) overlay).setSpeed(1f);
                }
                break;

            case R.id.speed_item:
                // Finishing speed input on anything but 1 mutes the video.
                if (Float.compare(((OverlayVideo) overlay).getSpeed(), 1f) != 0) {
                    ((OverlayVideo) overlay).setVolume(0f);
                }
                break;
        }

        // updateUi reloads both bars from the overlay, so a value forced above is shown straight
        // away.
        updateUi();
    }

    @Override
    public void onPickContentClick() {
        pickContent("video/*");
    }

    @Override
    public void onValueChanged(SettingBarItem item, Object value) {
        switch (item.getId()) {
            case R.id.volume_item:
                ((OverlayVideo) overlay).setVolume((Float) value);
                break;
            case R.id.speed_item:
                ((OverlayVideo) overlay).setSpeed((Float) value);
                break;
        }

        super.onValueChanged(item, value);
    }

    @Override
    public void onVideoTrimmed(Bookmark bookmark, RectF frame) {

    }

    @Override
    public void onVideoTrimmed(Uri uri) {
        // A trimmed file goes through the same path as a picked one, including the remote-URI
        // check.
        onContentPicked(uri);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // progressBar is bound here because onContentPicked toggles its visibility.
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        volumeItem = view.findViewById(R.id.volume_item);
        volumeItem.setListener(this);
        // The interaction listener is what delivers onInputFinished, which enforces the volume and
        // speed rule.
        volumeItem.setInteractionListener(this);
        speedItem = view.findViewById(R.id.speed_item);
        speedItem.setListener(this);
        speedItem.setInteractionListener(this);

        circleItem = view.findViewById(R.id.circle_item);
        circleItem.setListener(this);

        loopItem = view.findViewById(R.id.loop_item);
        loopItem.setListener(this);

        hideOnCompletionItem = view.findViewById(R.id.hide_on_completion_item);
        hideOnCompletionItem.setListener(this);

        // The superclass setup runs after all video items are bound, so callbacks it triggers can
        // reach them.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setOverlaySettingsVisibility(boolean visible) {
        super.setOverlaySettingsVisibility(visible);

        // Float.compare gives exact equality: a volume of exactly 0 counts as silent, and a speed
        // of exactly 1 as no speed-up.
        boolean silent = (Float.compare(((OverlayVideo) overlay).getVolume(), 0f) == 0);
        boolean noSpeedup = (Float.compare(((OverlayVideo) overlay).getSpeed(), 1f) == 0);

        ViewUtils.visible(visible, circleItem, loopItem, hideOnCompletionItem);

        ViewUtils.visible(visible && noSpeedup, volumeItem);

        // Below Android M the speed bar stays hidden whatever the settings visibility.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ViewUtils.visible(false, speedItem);
        } else {
            ViewUtils.visible(visible && silent, speedItem);
        }
    }

    @Override
    public void updateUi() {
        super.updateUi();

        // Volume runs from 0 to 1 in steps of 0.01, and speed from 0.1 to 4 in steps of 0.1.
        volumeItem.update(new ValueQuantizerFloat(0f, 1f, 0.01f), ((OverlayVideo) overlay).getVolume());
        speedItem.update(new ValueQuantizerFloat(0.1f, 4f, 0.1f), ((OverlayVideo) overlay).getSpeed());

        loopItem.setSwitchState(((OverlayVideo) overlay).isLoop());
        circleItem.setSwitchState(((OverlayVideo) overlay).isCircle());
        // The switch shows the inverse of the stored noHideOnCompletion flag.
        hideOnCompletionItem.setSwitchState(!((OverlayVideo) overlay).isNoHideOnCompletion());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_add_video_overlay;
    }

    public static AddVideoOverlayFragment newInstance() {
        return new AddVideoOverlayFragment();
    }
}
