/*
 * Drives the overlay management screen: a camera preview with the overlays drawn over it, a
 * filterable and searchable list of the session's overlays, and buttons that open editor child
 * fragments for each overlay type. Overlay data lives in the shared session
 * (`getSession().getOverlays()`); the fragment rebuilds `listItems` from it in
 * `notifyDataSetChanged`, refreshes button state in `updateUi`, and saves through
 * `FilmItApp.saveOverlays` after each add or remove. Editor children report back through the
 * `AddOverlayFragment.Listener` callbacks, which update the session and the overlays view and then
 * forward the event to the parent `listener`. In select mode, set by passing a `SelectListener`,
 * the camera preview stays hidden and the add button instead confirms the chosen overlay ids.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.capture.video.VideoFrameCapture;
import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayAnimation;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayAudio;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayGraphic;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayImage;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayText;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayVideo;
import com.software.illusions.unlimited.filmit.model.overlay.Overlays;
import com.software.illusions.unlimited.filmit.utils.DeviceUtils;
import com.software.illusions.unlimited.filmit.utils.FileUtils;
import com.software.illusions.unlimited.filmit.utils.IntentUtils;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.AnimatedButton;
import com.software.illusions.unlimited.filmit.widget.CameraPreview;
import com.software.illusions.unlimited.filmit.widget.ClipboardEditText;
import com.software.illusions.unlimited.filmit.widget.OverlaysView;
import com.software.illusions.unlimited.filmit.widget.ReplayButton;
import com.software.illusions.unlimited.filmit.widget.VideoCropView;

import java.io.File;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import unnamed.CameraEventRunnable;
import unnamed.CameraLog;
import unnamed.CameraPreviewLayoutListener;
import unnamed.GyroMetadataCallback;
import unnamed.HideSearchListener;
import unnamed.OverlayGraphicTransitionListener;
import unnamed.OverlaysAdapter;
import unnamed.OverlaysRunnable;
import unnamed.OverlaysScrollListener;
import unnamed.ScenarioLoadListener;
import unnamed.SearchTextWatcher;
import unnamed.ShowSearchListener;

/**
 * Relies on the parent fragment implementing `Listener`, since `onAttach` takes `listener` from it
 * and the camera, renderer and overlay-change calls forward there without a null check.
 */
public class OverlaysFragment extends ChildFragment implements AddOverlayFragment.Listener, ScenariosFragment.Listener {



    /*listeners*/

    public static class SelectListener implements Serializable, Parcelable{

        /**
         * Empty constructor used by `OverlaysFragment.newInstance(SelectListener)` callers to
         * build the callback object passed in the arguments.
         */
        public SelectListener() {

        }

        /**
         * Default body does nothing; `confirmSelection` calls it once with the ids of every
         * overlay that was marked selected.
         */
        public void onOverlaysSelected(ArrayList<String> ids){}

        /**
         * Reads nothing from the parcel, to match `writeToParcel`, which writes nothing, so an
         * instance rebuilt from a parcel carries no state.
         */
        public SelectListener(Parcel in) {
        }

        /**
         * Built by `SelectListenerCreator`, which is what `getParcelable` in `onCreate` uses when
         * the arguments bundle is read back.
         */
        public static final Creator<SelectListener> CREATOR = new SelectListenerCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }

    /**
     * Combines the overlay editing callbacks with the camera accessors this fragment forwards to,
     * plus a hook fired when scenario editing finishes.
     */
    public interface Listener extends AddOverlayFragment.Listener, CameraFragment.Listener {

        void onScenarioSelected();

    }

    /**
     * Bundle key under which `newInstance(SelectListener)` stores the listener and `onCreate`
     * reads it.
     */
    protected static final String ARG_SELECT_OVERLAY_LISTENER = "selectOverlayListener";

    /**
     * Resolved once when the class loads, from dimension resources, and shared by every instance.
     */
    public static final int buttonSmallSize = ResourcesUtils.getDimen(R.dimen.button_small_size);
    public static final int offsetSmall = ResourcesUtils.getDimen(R.dimen.offset_small);

    /**
     * Registered on the search field's edit text in `onViewCreated` and removed again in
     * `onDestroyView`.
     */
    public final SearchTextWatcher textWatcher = new SearchTextWatcher(this);


    /**
     * Set in `onAttach` only when the parent fragment implements `Listener`, and cleared in
     * `onDetach`.
     */
    public Listener listener;
    /**
     * Non-null exactly when the fragment is in select mode, as `isSelectMode` checks.
     */
    public SelectListener selectListener;

    public View centerPoint, upgradeLayout;
    public OverlaysView overlaysView;

    public VideoCropView cropView;

    public CameraPreview cameraPreview;
    public ClipboardEditText searchEdit;

    public AnimatedButton searchButton;
    public AppCompatImageButton addOverlayButton;
    public AppCompatImageButton audioMixerButton;
    public AppCompatImageButton textOverlayButton;
    public AppCompatImageButton imageOverlayButton;
    public AppCompatImageButton videoOverlayButton;
    public AppCompatImageButton timerOverlayButton;
    public AppCompatImageButton leaderboardOverlayButton;
    public AppCompatImageButton scoreboardOverlayButton;
    public AppCompatImageButton audioOverlayButton;
    public AppCompatImageButton pdfOverlayButton;

    public AppCompatImageButton fullscreenButton;
    public AppCompatImageButton cutButton;
    public ReplayButton replayButton;
    public ReplayButton replayManager;

    public AppCompatImageButton helpButton;
    public AppCompatImageButton exportButton;
    public AppCompatImageButton scenarioButton;
    public AppCompatImageButton recordAudioButton;

    public RecyclerView overlaysRecyclerView;
    public LinearLayout overlayTypeLayout, actionTypeLayout;

    /**
     * Fresh random id chosen just before the audio recording activity is launched;
     * `onActivityResult` uses it as both id and title of the recorded audio overlay.
     */
    public String pendingAudioId;

    /**
     * True from the moment an `AddOverlayFragment` child is added until `onOverlayEditFinish`;
     * while set, `updateUi` returns early so it does not re-show the buttons that
     * `addChildFragment` hid.
     */
    public boolean addingOverlay;
    /**
     * Records whether this fragment started the overlay-view highlight for the current edit, so
     * `onOverlayEditFinish` clears the highlight only in that case.
     */
    public boolean editingFromOverlays;

    /**
     * Added to the camera preview at the end of `onViewCreated` and removed in `onDestroyView`.
     */
    public final CameraPreviewLayoutListener layoutChangeListener = new CameraPreviewLayoutListener(this);

    /**
     * Rows backing the overlays list, rebuilt in `notifyDataSetChanged`; the integer tags the row:
     * 0 for an overlay, 1 for a section header, 2 for the one trailing entry appended last.
     */
    public final ArrayList<Pair<Integer, Overlay>> listItems = new ArrayList<>();

    /**
     * Marks a position for inserting the next graphic overlay; -1 means none. `onOverlayChanged`
     * inserts one slot after it and resets it to -1.
     */
    public int pendingIndex = -1;

    public OverlaysAdapter overlaysAdapter;

    public static OverlaysFragment newInstance() {
        return new OverlaysFragment();
    }

    /**
     * Stores the listener in the arguments bundle; `onCreate` copies it into `selectListener`,
     * which switches the fragment into select mode.
     */
    public static OverlaysFragment newInstance(SelectListener listener) {
        OverlaysFragment fragment = new OverlaysFragment();
        fragment.getArguments().putParcelable(ARG_SELECT_OVERLAY_LISTENER, listener);
        return fragment;
    }

    @Override
    public void addChildFragment(UiFragment f) {
        // The base class adds the child first, then the button state is adjusted for it below.
        super.addChildFragment(f);
        // An overlay editor takes over the screen, so every main action and filter button is
        // removed and `addingOverlay` keeps `updateUi` from bringing them back.
        if (f instanceof AddOverlayFragment) {
            addingOverlay = true;
            ViewUtils.gone(exportButton, helpButton,
                    scenarioButton,
                    addOverlayButton,
                    textOverlayButton,
                    imageOverlayButton,
                    videoOverlayButton,
                    timerOverlayButton,
                    leaderboardOverlayButton,
                    scoreboardOverlayButton,
                    audioOverlayButton,
                    pdfOverlayButton,
                    audioMixerButton,
                    recordAudioButton);
        }
        // For the scoreboard editor, the replay button is shown only while a capture is running
        // (service connected and not idle) and replay is allowed in the UI settings.
        if (f instanceof AddScoreboardOverlayFragment){
            if (FilmItApp.getInstance().isServiceConnected() && !FilmItApp.getService().isCaptureIdle()) {
                ViewUtils.visible(getSettings().getUiSettings().isAllowReplay(), replayButton);
            }
        }
        // Fullscreen and cut apply to image-type graphics only; text overlays are excluded even
        // when they pass the `OverlayImage` test. Fullscreen is offered only if the graphic is not
        // already fullscreen, and cut depends on a purchased feature, with video trimming also
        // needing device support.
        Overlay item = getSession().getOverlays().getEditingItem();
        if (item instanceof OverlayImage && !(item instanceof OverlayText)) {
            ViewUtils.visible(!item.toGraphic().isFullscreen(), fullscreenButton);
            if (f instanceof AddVideoOverlayFragment) {
                ViewUtils.visible(isFeatureEnabled(PurchaseFragment.Feature.VIDEO_TRIM) &&
                        DeviceUtils.isVideoTrimSupported(), cutButton);
            } else {
                ViewUtils.visible(isFeatureEnabled(PurchaseFragment.Feature.IMAGE_CUT), cutButton);
            }
        } else {
            ViewUtils.visible(false, fullscreenButton);
            ViewUtils.visible(false, cutButton);
        }
    }

    /**
     * Clears any current edit before offering a new overlay, so both the session and the overlays
     * view start with no editing item.
     */
    public final void addOverlay() {
        getSession().getOverlays().setEditingItem(null);
        overlaysView.onOverlayEditing(null);
        // Adding is refused while a capture is running unless background video capture is enabled
        // in the UI settings; the user gets an info dialog and no type picker.
        if (FilmItApp.getInstance().isServiceConnected() && !FilmItApp.getService().isCaptureIdle() && !getSettings().getUiSettings().isBackgroundVideoCapture()) {
            showInfoDialog(R.string.overlay_background_video_capture);
            return;
        }
        OverlayTypeDialogFragment.newInstance().show(this, new OverlayTypeDialogFragment.Listener() {

            @Override
            public void onTextSelected() {
                editingFromOverlays = true;
                addChildFragment(AddTextOverlayFragment.newInstance().addRevealPoint());
            }

            @Override
            public void onImageSelected() {
                editingFromOverlays = true;
                addChildFragment(AddImageOverlayFragment.newInstance().addRevealPoint());
            }

            @Override
            public void onVideoSelected() {
                editingFromOverlays = true;
                addChildFragment(AddVideoOverlayFragment.newInstance().addRevealPoint());
            }

            @Override
            public void onTimerSelected() {
                editingFromOverlays = true;
                addChildFragment(AddTimerOverlayFragment.newInstance().addRevealPoint());
            }

            @Override
            public void onLeaderboardSelected() {
                editingFromOverlays = true;
                addChildFragment(AddLeaderboardOverlayFragment.newInstance().addRevealPoint());
            }

            @Override
            public void onScoreboardSelected() {
                editingFromOverlays = true;
                addChildFragment(AddScoreboardOverlayFragment.newInstance().addRevealPoint());
            }

            @Override
            public void onPdfSelected() {
                editingFromOverlays = true;
                addChildFragment(AddPdfOverlayFragment.newInstance().addRevealPoint());
            }

            // The audio path does not touch `editingFromOverlays`, so it keeps whatever value the
            // previous edit left.
            @Override
            public void onAudioSelected() {
                AnimationFragment f = AddAudioOverlayFragment.newInstance().addRevealPoint();
                addChildFragment(f);
            }
        });
    }

    /**
     * Acts only when the graphic passed in is the overlay being edited. The video test comes
     * first, so a video never falls through to the image rule; text overlays always hide the
     * button.
     */
    public final void updateCutButton(OverlayGraphic graphic){
        Overlay item = getSession().getOverlays().getEditingItem();
        if (item instanceof OverlayGraphic) {
            boolean enabled = false;
            if (graphic instanceof OverlayVideo) {
                enabled = isFeatureEnabled(PurchaseFragment.Feature.VIDEO_TRIM) && DeviceUtils.isVideoTrimSupported();
            }else if (graphic instanceof OverlayImage) {
                enabled = isFeatureEnabled(PurchaseFragment.Feature.IMAGE_CUT);
            }
            if (item.equals(graphic)) {
                ViewUtils.visible(!(graphic instanceof OverlayText) && enabled, cutButton);
            }
        }
    }

    /**
     * Hides the fullscreen button once the edited graphic is fullscreen, and for text overlays;
     * graphics other than the edited one are ignored.
     */
    public final void updateFullscreenButton(OverlayGraphic graphic){
        Overlay item = getSession().getOverlays().getEditingItem();
        if (item instanceof OverlayGraphic && item.equals(graphic)) {
            ViewUtils.visible(!item.toGraphic().isFullscreen() && !(graphic instanceof OverlayText), fullscreenButton);
        }
    }


    /**
     * Does nothing outside select mode. Collects the id of each selected overlay, clears its
     * selected flag so the selection does not linger in the session, then hands the ids to the
     * listener and closes the fragment.
     */
    public final void confirmSelection() {
        if (selectListener != null) {
            ArrayList<String > ids = new ArrayList<>();
            for (Overlay item : getSession().getOverlays().getItems()) {
                if (item.isSelected()) {
                    ids.add(item.getId());
                    item.setSelected(false);
                }
            }
            selectListener.onOverlaysSelected(ids);
            finish();
        }
    }

    public final boolean hasSelectedOverlays() {
        for (Overlay item : getSession().getOverlays().getItems()) {
            if (item.isSelected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Camera getCamera() {
        return listener.getCamera();
    }

    @Override
    public ArrayList<VideoFrameCapture.Listener> getCameraListeners() {
        return listener.getCameraListeners();
    }

    @Override
    public List<Camera> getCameras() {
        return listener.getCameras();
    }

    /**
     * Returns null when the parent has no preview renderer yet; otherwise the renderer's
     * processing handler.
     */
    @Override
    public Handler getDrawingHandler() {
        CameraFragment.PreviewRenderer renderer = listener.getPreviewRenderer();
        if (renderer == null) {
            return null;
        }
        return renderer.getProcessingHandler();
    }

    /**
     * Layout resources returned to the base class through this override: the type dialog, purchase
     * screen, each add-overlay editor, scenarios, audio mixer, trim, crop and a generic dialog.
     */
    @Override
    public int[] getLayoutsForCache() {
        return new int[]{R.layout.fr_overlay_type_dialog,
                R.layout.fr_purchase,
                R.layout.fr_add_image_overlay,
                R.layout.fr_add_text_overlay,
                R.layout.fr_add_timer_overlay,
                R.layout.fr_add_video_overlay,
                R.layout.fr_add_leaderboard_overlay,
                R.layout.fr_add_scoreboard_overlay,
                R.layout.fr_add_pdf_overlay,
                R.layout.fr_add_audio_overlay,
                R.layout.fr_scenarios,
                R.layout.fr_audio_mixer,
                R.layout.fr_trim_video,
                R.layout.fr_crop_image,
                R.layout.fr_dialog};
    }

    @Override
    public CameraFragment.PreviewRenderer getPreviewRenderer() {
        return listener.getPreviewRenderer();
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.OVERLAYS;
    }

    /**
     * On API 33 and above, asks for READ_MEDIA_AUDIO; on older versions no permission is requested
     * here.
     */
    @Override
    public String[] getRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[] {Manifest.permission.READ_MEDIA_AUDIO};
        } else {
            return null;
        }
    }

    public final boolean isSelectMode() {
        return selectListener != null;
    }

    /**
     * Writes `text` as a plain-text file named `fileName` into the public Downloads area. With
     * `FileUtils.NEW_API` the file is created through a MediaStore Downloads insert; otherwise a
     * file URI is built from the public Downloads directory path. Bytes use the platform default
     * charset. Any throwable during insert, open or write is printed and null is returned. The
     * stream is closed in `finally` whatever happens, and a close failure is only printed. On
     * success the URI is passed through `FileUtils.getExternalUri` before returning.
     */
    public final Uri saveTextFile(String fileName, String text) {
        Uri fileUri = null;
        OutputStream os = null;
        try {
            if (FileUtils.NEW_API) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
                values.put(MediaStore.Downloads.MIME_TYPE, "text/plain");
                values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                fileUri = getContext().getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            } else {
                String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator;
                fileUri = Uri.fromFile(new File(dirPath + fileName));
            }
            os = getContext().getContentResolver().openOutputStream(fileUri);
            os.write(text.getBytes());
        }catch (Throwable e) {
            e.printStackTrace();
            return null;
        }finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return FileUtils.getExternalUri(getContext(), fileUri, false);
    }

    /**
     * Only the topmost child, the last entry in the child fragment list, is refreshed, and only
     * when it is an overlay editor.
     */
    public final void updateChildUi() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (!fragments.isEmpty()) {
            Fragment item = fragments.get(fragments.size() - 1);
            if (item instanceof AddOverlayFragment) {
                ((AddOverlayFragment)item).updateUi();
            }
        }
    }

    /**
     * Rebuilds the list rows from the session's general graphic and audio items and also pushes
     * all graphic items to the overlays view. Section headers are added only when both groups are
     * non-empty. For example, 2 graphics and 1 audio outside select mode give 6 rows: header, 2
     * graphics, header, 1 audio, trailing entry. With no audio the same graphics give 3 rows and
     * no headers.
     */
    public void notifyDataSetChanged() {
        Overlays overlays = getSession().getOverlays();
        ArrayList<Overlay> graphicItems = overlays.getGeneralGraphicItems();
        overlaysView.updateOverlaysList(FilmItApp.getSession().getOverlays().getGraphicItems());
        ArrayList<Overlay> audioItems = overlays.getGeneralAudioItems();

        boolean multiSelect = !graphicItems.isEmpty() && !audioItems.isEmpty();
        listItems.clear();
        if (multiSelect) {
            // Headers are plain `Overlay` instances with a fixed id and a localized title; they
            // are not added to the session.
            Overlay graphicHeader = new Overlay();
            graphicHeader.setId("videoSection");
            graphicHeader.setTitle(ResourcesUtils.getString(R.string.graphic));
            listItems.add(new Pair<Integer, Overlay>(1, graphicHeader));
        }

        for (Overlay item : graphicItems) {
            listItems.add(new Pair<Integer, Overlay>(0, item));
            OverlayGraphic graphic = item.toGraphic();
            // Each graphic gets a transition listener that refers to this fragment, but only if it
            // has none; `onDestroy` clears them again.
            if (graphic.getTransitionListener() == null) {
                graphic.setTransitionListener(new OverlayGraphicTransitionListener(3, this, graphic));
            }
        }
        if (multiSelect) {
            Overlay audioHeader = new Overlay();
            audioHeader.setId("audioSection");
            audioHeader.setTitle(ResourcesUtils.getString(R.string.audio));
            listItems.add(new Pair<Integer, Overlay>(1, audioHeader));
        }
        for (Overlay item : audioItems) {
            listItems.add(new Pair<Integer, Overlay>(0, item));
        }
        // In select mode the trailing entry appears only once something is selected; otherwise it
        // is always present.
        if (!isSelectMode() || hasSelectedOverlays()) {
            listItems.add(new Pair<Integer, Overlay>(2, new Overlay()));
        }
        // The adapter was built over the session overlays and is notified after `listItems` has
        // been filled in full.
        overlaysAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 is the one used when launching the recording activity from
        // `record_audio_button`.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000 && data != null) {
            OverlayAudio audio = new OverlayAudio();
            audio.setType(Overlay.Type.AUDIO.ordinal());
            Uri audioUri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Taking persistable read access lets the recording stay readable later; if this fails
            // it is only printed and the overlay is still created.
            try {
                if (hasActivity()) {
                    getAttachedActivity().getContentResolver().takePersistableUriPermission(audioUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            audio.setAudioUri(audioUri.toString());
            audio.changeVisibility(true);
            audio.setId(pendingAudioId);
            audio.setTitle(pendingAudioId);
            // New recordings start at half volume and visible, and read their sample rate from the
            // file before being added.
            audio.setVolume(0.5f);
            AddAudioOverlayFragment.setSampleRate(getContext(), audioUri, audio);
            // Goes through the normal add path, so the recording is saved, listed and reported to
            // the parent like any other overlay.
            onOverlayChanged(audio);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener stays null when the parent does not implement `Listener`.
        if (getParentFragment() instanceof Listener) {
            listener = (Listener) getParentFragment();
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch falls through to the `updateUi` call at the end, so button state is
        // refreshed after any click.
        super.onClick(v);
        Overlays overlays = getSession().getOverlays();
        switch (v.getId()) {

            case R.id.overlay_search :
                // Closing the search clears the filter with an empty query and lists every row
                // again before the field fades out. Opening the search makes the field visible
                // before fading it in, so the alpha animation can be seen.
                if (ViewUtils.isVisible(searchEdit)) {
                    setActionBarTitle(R.string.overlays);
                    searchButton.close(R.drawable.ic_overlay_search);
                    overlays.search("");
                    notifyDataSetChanged();
                    searchEdit.animate()
                            .alpha(ViewUtils.INVISIBLE)
                            .setDuration(330)
                            .setListener(new HideSearchListener(this))
                            .start();
                } else {
                    setActionBarTitle("");
                    searchButton.open(R.drawable.ic_close);
                    ViewUtils.visible(searchEdit);
                    searchEdit.animate()
                            .alpha(ViewUtils.VISIBLE)
                            .setDuration(330)
                            .setListener(new ShowSearchListener(this))
                            .start();
                }
                break;

            case R.id.scenario_button :
                addChildFragment(ScenariosFragment
                        .newInstance()
                        .addRevealPoint(scenarioButton));
                break;

            case R.id.add_overlay_button :
                if (isSelectMode()) {
                    confirmSelection();
                } else {
                    addOverlay();
                }
                break;

            case R.id.audio_mixer_button :
                addChildFragment(AudioMixerFragment
                        .newInstance()
                        .addRevealPoint(audioMixerButton));
                break;

            // The export work is handed to `FilmItApp.runAsync` rather than run inline in the
            // click handler.
            case R.id.export_button :
                FilmItApp.runAsync(new AsyncActionRunnable(this, 5));
                break;

            case R.id.help_button :
                showInfoDialog(R.string.description_overlays);
                break;

            // Each filter button passes its type's bit to `changeVisibility` and rebuilds the
            // list; the bits match those `updateUi` checks for the button's selected state: image
            // 1, text 2, timer 4, video 8, leaderboard 16, scoreboard 32, audio 64, pdf 128.
            case R.id.overlay_video :
                overlays.changeVisibility(8);
                notifyDataSetChanged();
                break;

            case R.id.overlay_image :
                overlays.changeVisibility(1);
                notifyDataSetChanged();
                break;

            case R.id.overlay_audio :
                overlays.changeVisibility(64);
                notifyDataSetChanged();
                break;

            case R.id.overlay_text :
                overlays.changeVisibility(2);
                notifyDataSetChanged();
                break;

            case R.id.overlay_timer :
                overlays.changeVisibility(4);
                notifyDataSetChanged();
                break;

            case R.id.overlay_leaderboard :
                overlays.changeVisibility(16);
                notifyDataSetChanged();
                break;

            case R.id.overlay_score :
                overlays.changeVisibility(32);
                notifyDataSetChanged();
                break;

            case R.id.overlay_pdf :
                overlays.changeVisibility(128);
                notifyDataSetChanged();
                break;

            // Cut is forwarded only when the topmost child is an image editor; otherwise the click
            // does nothing.
            case R.id.cut :
                List<Fragment> fragments = getChildFragmentManager().getFragments();
                if (!fragments.isEmpty()) {
                    Fragment item = fragments.get(fragments.size() - 1);
                    if (item instanceof AddImageOverlayFragment) {
                        ((AddImageOverlayFragment)item).onCutButtonClick();
                    }
                }
                break;

            // After making the graphic fullscreen, the change is reported like any configuration
            // change; the button is then removed because the graphic is already fullscreen, and
            // the open editor is refreshed.
            case R.id.fullscreen :
                Overlay item = getSession().getOverlays().getEditingItem();
                if (item instanceof OverlayGraphic) {
                    item.toGraphic().fullscreen();
                    onOverlayConfigurationChanged(item);
                    ViewUtils.gone(fullscreenButton);
                    updateChildUi();
                }
                break;

            case R.id.record_audio_button :
                // When no recording intent is available, the store page is opened instead. Intent
                // flags are reset to 0, and the external capture extra is added only for the
                // non-free version.
                Intent intent = IntentUtils.getVoiceItIntent(this);
                if (intent != null) {
                    intent.setFlags(0);
                    if (hasActivity() && !getAttachedActivity().isFreeVersion()) {
                        intent.putExtra("external_capture", "com.illusions.unlimited.voiceit.capture");
                    }
                    // The id must be set before launch, because `onActivityResult` reads it when
                    // the recording comes back.
                    pendingAudioId = UUID.randomUUID().toString();
                    startActivityForResult(intent, 1000);
                } else {
                    IntentUtils.openVoiceItMarket(this);
                }
                break;

            case R.id.replay_button:
                // The cast requires the parent to be a `VideoProductionFragment`. The parent's own
                // replay button is clicked, this button starts its replay state, and a check is
                // posted to run after 1000 ms.
                VideoProductionFragment fragment = (VideoProductionFragment) getParentFragment();
                fragment.getReplayButton().performClick();
                replayButton.startReplay();
                mainThreadHandler.postDelayed(new ReplayCheckRunnable(this), 1000);
                break;

            case R.id.upgrade_button :
                // After a purchase attempt, whether it succeeded or not, the UI is refreshed so
                // the upgrade layout and list visibility follow the new state.
                addChildFragment(PurchaseFragment
                        .newInstance(PurchaseFragment.Feature.OVERLAYS, new PurchaseFragment.Listener() {
                            @Override
                            public void onPurchaseResult(boolean successfully) {
                                OverlaysFragment.this.updateUi();
                            }
                        })
                        .addRevealPoint());
                break;
        }
        updateUi();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was created without a select listener, which means the normal,
        // non-select mode.
        selectListener = getArguments().getParcelable(ARG_SELECT_OVERLAY_LISTENER);
    }

    @Override
    public void onDestroy() {

        // Removes the transition listeners that `notifyDataSetChanged` attached, so the session's
        // graphics no longer hold references to this fragment.
        ArrayList<OverlayGraphic> list = FilmItApp.getSession().getOverlays().getGraphicItems();
        for (OverlayGraphic graphic : list) {
            graphic.setTransitionListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        // Under a merge-video parent, `changeVisibility` is called for the video (8) and audio
        // (64) bits as the view goes away.
        if (getParentFragment() instanceof MergeVideoFragment) {
            Overlays overlays = FilmItApp.getSession().getOverlays();
            overlays.changeVisibility(8);
            overlays.changeVisibility(64);
        }

        // Undoes each registration made in `onViewCreated` and by the adapter, so the app, preview
        // and search field no longer call into a destroyed view.
        cameraPreview.removeOnLayoutChangeListener(layoutChangeListener);
        overlaysView.setListener(null);
        FilmItApp.getInstance().getOverlaysListeners().remove(overlaysAdapter.overlaysListener);
        FilmItApp.getInstance().setScenarioListener(null);
        overlaysRecyclerView.clearOnScrollListeners();
        searchEdit.getEditText().removeTextChangedListener(textWatcher);

        // The preview was started only outside select mode, so it is stopped only then; in select
        // mode the selection flags are cleared instead so they do not carry over to later screens.
        if (!isSelectMode()) {
            cameraPreview.stop();
        } else {
            for (Overlay item : getSession().getOverlays().getItems()) {
                item.setSelected(false);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Clears the search filter and fast-editing flag on the shared session so the next screen
        // sees an unfiltered list.
        getSession().getOverlays().search("");
        getSession().getOverlays().setFastEditing(false);
        listener = null;
        selectListener = null;
        super.onDetach();
    }

    @Override
    public void onFoldStateChanged() {
        super.onFoldStateChanged();
        // Re-fits the camera preview to the new fold state, using the same sizing call as
        // `onViewCreated`.
        ViewUtils.adaptCameraPreviewSize(rootView, centerPoint, getCutoutSize());
    }

    /**
     * Called when an editor produces an overlay. If `pendingIndex` is set and the overlay is
     * graphic, it is inserted one slot after that index; for example, `pendingIndex` 4 gives index
     * 5, and the field then resets to -1. Otherwise the overlay is simply added to the session.
     */
    @Override
    public void onOverlayChanged(Overlay overlay) {
        if (pendingIndex != -1 && overlay.isGraphic()) {
            int index = ++pendingIndex;
            overlay.setIndex(index);
            getSession().getOverlays().add(overlay, index);
            pendingIndex = -1;
        } else {
            getSession().getOverlays().add(overlay);
        }
        // Graphic overlays are highlighted in the overlays view at once; a follow-up runnable
        // fires 330 ms later, matching the list animation duration.
        if (overlay instanceof OverlayGraphic) {
            overlaysView.onOverlayEditing(overlay);
            overlaysView.postDelayed(new OverlaysRunnable(this, 1), 330);
        }
        notifyDataSetChanged();
        updateUi();
        // The list and buttons are refreshed and the overlays saved before the parent is told
        // about the change.
        FilmItApp.saveOverlays();

        Overlays overlays = getSession().getOverlays();
        listener.onOverlayChanged(overlay);
        // If items of this type exist but its filter bit is not reported visible,
        // `changeVisibility` is called with that bit so the overlay is not hidden by the filter.
        // An invalid type ordinal throws from `values()` and is only logged.
        try {

            Overlay.Type type = Overlay.Type.values()[(overlay.getType())];
            int bitValue = overlays.getBitByType(type);
            if (overlays.getItemsCount(type) > 0 && !overlays.isVisible(bitValue)) {
                overlays.changeVisibility(bitValue);
            }
        }catch (Exception e) {
            CameraLog.logError(e);
        }
    }

    @Override
    public void onOverlayConfigurationChanged(final Overlay overlay) {
        // The parent is notified first; for graphics the overlays view then shows the edited item,
        // a runnable is posted after 330 ms, and the fullscreen and cut buttons are re-evaluated.
        listener.onOverlayConfigurationChanged(overlay);
        if (overlay instanceof OverlayGraphic) {
            overlaysView.onOverlayEditing(overlay);
            OverlayGraphic graphic = (OverlayGraphic) overlay;
            overlaysView.postDelayed(new CameraEventRunnable(0, this, graphic), 330);
            updateFullscreenButton(graphic);
            updateCutButton(graphic);
        }
    }

    @Override
    public void onOverlayEditFinish() {
        // Removes the edit-only buttons and clears the session's editing item.
        ViewUtils.gone(fullscreenButton);
        ViewUtils.gone(cutButton);
        ViewUtils.gone(replayButton);
        getSession().getOverlays().setEditingItem(null);
        // The overlays view highlight is cleared only if this fragment set it when the edit began.
        if (editingFromOverlays) {
            overlaysView.onOverlayEditing(null);
        }
        // Must be reset before `updateUi`, or that call would return early and leave the main
        // buttons hidden.
        addingOverlay = false;
        notifyDataSetChanged();
        updateUi();
        // In fast-editing mode the whole fragment closes as soon as the single edit is done.
        if (getSession().getOverlays().isFastEditing()) {
            finish();
        }
    }

    @Override
    public void onOverlayPositionViewVisibilityChanged(boolean visible){
        // When shown, the crop view starts from the animation's end position if one exists,
        // otherwise from the graphic's current rectangle; touch handling follows the same
        // visibility.
        ViewUtils.visible(visible, cropView);
        Overlay item = getSession().getOverlays().getEditingItem();
        if (visible && item != null) {
            OverlayAnimation animation = item.toGraphic().getAnimation();
            if (animation != null && animation.getEndPosition() != null) {
                cropView.setCropRect(animation.getEndPosition());
            } else {
                cropView.setCropRect(item.toGraphic().getRectF());
            }
        }
        cropView.setTouchesState(visible);
    }

    /**
     * Removes the overlay from the session and from any scenario that uses it, then from the
     * overlays view, before rebuilding, saving and telling the parent.
     */
    @Override
    public void onOverlayRemoved(Overlay overlay) {
        getSession().getOverlays().remove(overlay);
        getSession().getScenarios().onOverlayRemoved(overlay);

        overlaysView.onOverlayRemoved(overlay);
        notifyDataSetChanged();
        updateUi();
        FilmItApp.saveOverlays();
        listener.onOverlayRemoved(overlay);
    }

    @Override
    public void onPause() {
        // Session overlays are validated before being saved, so the saved state has passed
        // validation.
        FilmItApp.getSession().getOverlays().validate();
        FilmItApp.saveOverlays();
        super.onPause();
    }

    @Override
    public void onPermissionsGranted() {
        super.onPermissionsGranted();
    }

    @Override
    public void onResume() {
        super.onResume();
        // In fast-editing mode an editor is opened through a runnable posted 330 ms after resume.
        cameraPreview.setDefaultBufferSize();
        if (getSession().getOverlays().isFastEditing()) {
            mainThreadHandler.postDelayed(new OverlaysRunnable(this, 0), 330);
        }
    }

    @Override
    public void onRevealStartAnimationFinished() {
        super.onRevealStartAnimationFinished();
        // The adapter is attached only once the reveal animation is done, and the list is filled
        // right after.
        overlaysRecyclerView.setAdapter(overlaysAdapter);
        notifyDataSetChanged();
    }

    @Override
    public void onScenarioEditingFinished() {
        updateUi();
        notifyDataSetChanged();
        // Guarded because the listener is null when the parent does not implement `Listener`.
        if (listener != null) {
            listener.onScenarioSelected();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        centerPoint = view.findViewById(R.id.center_point);
        actionTypeLayout = view.findViewById(R.id.action_type_layout);
        overlayTypeLayout = view.findViewById(R.id.overlay_type_layout);

        // In select mode the type and action button rows run horizontally in portrait and
        // vertically otherwise, and the center point gets a "wrap_content" tag before the preview
        // sizing runs on it.
        if (isSelectMode()) {

            setActionBarTitle(R.string.select_overlay);
            centerPoint.setTag("wrap_content");
            if (hasActivity() && getAttachedActivity().isPortraitOrientation()) {
                overlayTypeLayout.setOrientation(LinearLayout.HORIZONTAL);
                actionTypeLayout.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                overlayTypeLayout.setOrientation(LinearLayout.VERTICAL);
                actionTypeLayout.setOrientation(LinearLayout.VERTICAL);
            }
        } else {
            setActionBarTitle(R.string.overlays);
        }
        ViewUtils.adaptCameraPreviewSize(view, centerPoint, getCutoutSize());
        addOverlayButton = view.findViewById(R.id.add_overlay_button);
        addOverlayButton.setOnClickListener(this);
        cameraPreview = view.findViewById(R.id.camera_preview);
        overlaysView = view.findViewById(R.id.overlays_view);
        cropView = view.findViewById(R.id.overlay_position_view);
        cropView.setListener(new GyroMetadataCallback(this, 16));
        // Select mode shows a check-box icon on the add button, hides the preview without starting
        // it, and leaves the overlays view without a listener or touch handling.
        if (isSelectMode()) {
            addOverlayButton.setImageResource(R.drawable.ic_check_box);
            ViewUtils.invisible(cameraPreview);
        } else {
            addOverlayButton.setImageResource(R.drawable.ic_add);
            cameraPreview.start(listener, getClass().getSimpleName());
            overlaysView.setListener(new OverlaysViewListener(this), null);
            overlaysView.setHandleTouch(true);
        }
        searchEdit = view.findViewById(R.id.search_edit);
        searchEdit.getEditText().addTextChangedListener(textWatcher);
        searchEdit.setBackgroundColor(Color.TRANSPARENT);
        searchEdit.getEditText().setBackgroundColor(Color.TRANSPARENT);
        audioMixerButton = view.findViewById(R.id.audio_mixer_button);
        audioMixerButton.setOnClickListener(this);
        helpButton = view.findViewById(R.id.help_button);
        helpButton.setOnClickListener(this);
        exportButton = view.findViewById(R.id.export_button);
        exportButton.setOnClickListener(this);
        scenarioButton = view.findViewById(R.id.scenario_button);
        scenarioButton.setOnClickListener(this);
        searchButton = view.findViewById(R.id.overlay_search);
        searchButton.setOnClickListener(this);
        imageOverlayButton = view.findViewById(R.id.overlay_image);
        imageOverlayButton.setOnClickListener(this);
        videoOverlayButton = view.findViewById(R.id.overlay_video);
        videoOverlayButton.setOnClickListener(this);
        textOverlayButton = view.findViewById(R.id.overlay_text);
        textOverlayButton.setOnClickListener(this);
        timerOverlayButton = view.findViewById(R.id.overlay_timer);
        timerOverlayButton.setOnClickListener(this);
        leaderboardOverlayButton = view.findViewById(R.id.overlay_leaderboard);
        leaderboardOverlayButton.setOnClickListener(this);
        scoreboardOverlayButton = view.findViewById(R.id.overlay_score);
        scoreboardOverlayButton.setOnClickListener(this);
        audioOverlayButton = view.findViewById(R.id.overlay_audio);
        audioOverlayButton.setOnClickListener(this);
        pdfOverlayButton = view.findViewById(R.id.overlay_pdf);
        pdfOverlayButton.setOnClickListener(this);
        fullscreenButton = view.findViewById(R.id.fullscreen);
        fullscreenButton.setOnClickListener(this);
        cutButton = view.findViewById(R.id.cut);
        cutButton.setOnClickListener(this);
        replayButton = view.findViewById(R.id.replay_button);
        // Both fields point to the same button.
        replayManager = replayButton;
        replayButton.setOnClickListener(this);
        recordAudioButton = view.findViewById(R.id.record_audio_button);
        recordAudioButton.setOnClickListener(this);

        overlaysRecyclerView = view.findViewById(R.id.overlays_recycler_view);
        // Add, move and remove animations use 330 ms, the same delay used by the posted runnables
        // elsewhere in this class.
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(330);
        animator.setMoveDuration(330);
        animator.setRemoveDuration(330);
        overlaysRecyclerView.setItemAnimator(animator);
        overlaysRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter is created here but set on the list only in
        // `onRevealStartAnimationFinished`.
        overlaysAdapter = new OverlaysAdapter(this, getSession().getOverlays());
        overlaysRecyclerView.addOnScrollListener(new OverlaysScrollListener(this));

        upgradeLayout = view.findViewById(R.id.upgrade_layout);
        view.findViewById(R.id.upgrade_button).setOnClickListener(this);

        // Filter buttons start visible only when the session has overlays and the app is not the
        // free version; `updateUi` then narrows this to types that have items.
        ViewUtils.visible(!getSession().getOverlays().getItems().isEmpty()
                        && hasActivity() && !getAttachedActivity().isFreeVersion(),
                textOverlayButton,
                imageOverlayButton,
                videoOverlayButton,
                timerOverlayButton,
                leaderboardOverlayButton,
                scoreboardOverlayButton,
                audioOverlayButton,
                pdfOverlayButton);

        // While scenarios are still loading, scenario, help, export and record buttons are hidden
        // and a load listener is registered; `onDestroyView` clears it.
        if (getSession().getScenarios().isLoading()) {
            ViewUtils.visible(false, scenarioButton, helpButton, exportButton, recordAudioButton);
            FilmItApp.getInstance().setScenarioListener(new ScenarioLoadListener(this, 2));
        }
        cameraPreview.addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Audio overlays are not highlighted in the overlays view, so `editingFromOverlays` is false
     * for them. For other types it is true only when the item was not already selected in the
     * view, so only a highlight started here is cleared when editing ends. The second switch then
     * opens the editor that matches the type.
     */
    public void openOverlayFragment(Overlay item) {

        switch (Overlay.Type.values()[item.getType()]) {
            case AUDIO:
                editingFromOverlays = false;
                break;

            default:
                editingFromOverlays = !overlaysView.isSelected(item);
                overlaysView.onOverlayEditing(item);

                break;
        }

        switch (Overlay.Type.values()[item.getType()]) {
            case TEXT:
                addChildFragment(AddTextOverlayFragment.newInstance().addRevealPoint());
                break;

            case IMAGE:
                addChildFragment(AddImageOverlayFragment.newInstance().addRevealPoint());
                break;

            case VIDEO:
                addChildFragment(AddVideoOverlayFragment.newInstance().addRevealPoint());
                break;

            case TIMER:
                addChildFragment(AddTimerOverlayFragment.newInstance().addRevealPoint());
                break;

            case LEADERBOARD:
                addChildFragment(AddLeaderboardOverlayFragment.newInstance().addRevealPoint());
                break;

            case SCOREBOARD:
                addChildFragment(AddScoreboardOverlayFragment.newInstance().addRevealPoint());
                break;

            case PDF:
                addChildFragment(AddPdfOverlayFragment.newInstance().addRevealPoint());
                break;

            case AUDIO:
                addChildFragment(AddAudioOverlayFragment.newInstance().addRevealPoint());
                break;
        }
    }

    /**
     * Always true, so this fragment itself never reports its permissions as missing.
     */
    @Override
    public boolean arePermissionsGranted() {
        return true;
    }

    @Override
    public boolean finishOnCancel() {
        return false;
    }

    @Override
    @StringRes
    public int getDeniedDescription() {
        return R.string.permission_store_denied_description;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_overlays;
    }

    /**
     * Returns early while an overlay editor is open or without an activity. The free version shows
     * the upgrade layout and makes the list invisible, so it keeps its space, instead of gone.
     */
    @Override
    public void updateUi() {
        if (addingOverlay || !hasActivity()) {
            return;
        }
        if (hasActivity() && getAttachedActivity().isFreeVersion()) {
            ViewUtils.visible(upgradeLayout);
            ViewUtils.invisible(overlaysRecyclerView);
        } else {
            ViewUtils.gone(upgradeLayout);
            ViewUtils.visible(overlaysRecyclerView);
        }
        Overlays overlays = FilmItApp.getSession().getOverlays();
        // `hasItems` requires at least one overlay and the non-free version; most buttons below
        // depend on it.
        boolean hasItems = !overlays.getItems().isEmpty() && hasActivity() && !getAttachedActivity().isFreeVersion();
        ViewUtils.visible(hasItems, searchButton);
        boolean captureActive = FilmItApp.getInstance().isServiceConnected() && FilmItApp.getService().isCaptureActive();
        // The scenario button also needs scenarios not loading, no active capture and normal mode;
        // export additionally needs the scenario-export feature.
        ViewUtils.visible(hasItems && !getSession().getScenarios().isLoading() && !captureActive && !isSelectMode() && hasActivity() && !getAttachedActivity().isFreeVersion(), scenarioButton);
        ViewUtils.visible(hasActivity() && !getAttachedActivity().isFreeVersion() && !overlays.isLoading(), helpButton);
        ViewUtils.visible(hasItems && !captureActive && !isSelectMode() && isFeatureEnabled(PurchaseFragment.Feature.SCENARIO_EXPORT), exportButton);
        ViewUtils.visible(!isSelectMode(), audioMixerButton, recordAudioButton);
        scenarioButton.setSelected(getSession().getScenarios().hasScenario());
        searchButton.setSelected(ViewUtils.isVisible(searchEdit));
        // Selected state mirrors each type's filter bit, using the same bit values as the filter
        // clicks in `onClick`.
        textOverlayButton.setSelected(overlays.isVisible(2));
        imageOverlayButton.setSelected(overlays.isVisible(1));
        videoOverlayButton.setSelected(overlays.isVisible(8));
        timerOverlayButton.setSelected(overlays.isVisible(4));
        leaderboardOverlayButton.setSelected(overlays.isVisible(16));
        scoreboardOverlayButton.setSelected(overlays.isVisible(32));
        audioOverlayButton.setSelected(overlays.isVisible(64));
        pdfOverlayButton.setSelected(overlays.isVisible(128));
        // Posted to the list's message queue, so it runs after the current layout pass instead of
        // inline.
        overlaysRecyclerView.post(new OverlaysRunnable(this, 2));
        // Each filter button is shown only if the session has overlays of its type.
        ViewUtils.visible(overlays.hasItems(Overlay.Type.TEXT) && hasItems, textOverlayButton);
        ViewUtils.visible(overlays.hasItems(Overlay.Type.IMAGE) && hasItems, imageOverlayButton);
        ViewUtils.visible(overlays.hasItems(Overlay.Type.VIDEO) && hasItems, videoOverlayButton);
        ViewUtils.visible(overlays.hasItems(Overlay.Type.TIMER) && hasItems, timerOverlayButton);
        ViewUtils.visible(overlays.hasItems(Overlay.Type.LEADERBOARD) && hasItems, leaderboardOverlayButton);
        ViewUtils.visible(overlays.hasItems(Overlay.Type.SCOREBOARD) && hasItems, scoreboardOverlayButton);
        ViewUtils.visible(overlays.hasItems(Overlay.Type.AUDIO) && hasItems, audioOverlayButton);
        ViewUtils.visible(overlays.hasItems(Overlay.Type.PDF) && hasItems, pdfOverlayButton);

        // Under a merge-video parent, the video and audio bits are passed to `changeVisibility`
        // only when `isVisible` reports them set, and both filter buttons are removed.
        if (getParentFragment() instanceof MergeVideoFragment) {
            if (overlays.isVisible(8)) {
                overlays.changeVisibility(8);
            }
            if (overlays.isVisible(64)) {
                overlays.changeVisibility(64);
            }
            ViewUtils.gone(videoOverlayButton, audioOverlayButton);
        }
    }

}
