/*
 * Screen that lets the user pick an audio file as an overlay and set its volume and looping. It
 * builds on the shared media-overlay fragment, which supplies the overlay, the picker and the
 * listener. After a file is picked, the URI is stored at once. The track's duration is read on a
 * background thread, and then the settings are shown and the listener is told on the main thread.
 * The volume and loop controls write straight into the OverlayAudio.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayAudio;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizerFloat;
import com.software.illusions.unlimited.filmit.widget.SettingBarItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarTextItem;
import com.software.illusions.unlimited.filmit.widget.SettingBooleanItem;

public class AddAudioOverlayFragment extends AddMediaOverlayFragment {

    /**
     * Index of the extractor track whose format gives the duration; the first track is assumed to
     * be the audio.
     */
    public static final int DEFAULT_POSITION = 0;
    public ProgressBar progressBar;
    public SettingBarTextItem volumeItem;
    public SettingBooleanItem loopItem;

    public static AddAudioOverlayFragment newInstance() {
        return new AddAudioOverlayFragment();
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.ADD_AUDIO_OVERLAY;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // overlay is used right after super.onAttach, so it must exist by the time that call
        // returns.
        overlay.setType(Overlay.Type.AUDIO.ordinal());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_add_audio_overlay;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The views are looked up before super.onViewCreated, because updateUi and
        // setOverlaySettingsVisibility here dereference volumeItem and loopItem.
        progressBar = view.findViewById(R.id.progress_bar);

        volumeItem = view.findViewById(R.id.volume_item);
        volumeItem.setListener(this);
        loopItem = view.findViewById(R.id.loop_item);
        loopItem.setListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void updateUi() {
        super.updateUi();

        // Volume is shown on a 0 to 1 scale in 0.01 steps, and the volume and loop controls are
        // visible only once an audio URI is set.
        volumeItem.update(new ValueQuantizerFloat(0f, 1f, 0.01f),
                ((OverlayAudio)overlay).getVolume());
        loopItem.setSwitchState(((OverlayAudio)overlay).isLoop());

        setOverlaySettingsVisibility(((OverlayAudio)overlay).hasAudio());
    }

    @Override
    public void onPickContentClick() {
        pickContent("audio/*");
    }

    @Override
    public boolean hasContent() {
        return ((OverlayAudio)overlay).hasAudio();
    }

    @Override
    public Uri getContentUri() {
        // Rebuilds the Uri from the string that onContentPicked stored.
        return Uri.parse(((OverlayAudio)overlay).getAudioUri());
    }

    @Override
    public Overlay createDefaultOverlay() {
        return new OverlayAudio();
    }

    @Override
    public void onContentPicked(Uri contentUri) {
        // The progress bar replaces the add button until the duration has been read.
        ViewUtils.visible(true, progressBar);
        ViewUtils.visible(false, addContentItem);

        ((OverlayAudio)overlay).setAudioUri(contentUri.toString());

        // Reads the audio duration off the main thread.
        FilmItApp.runAsync(() -> {
            setSampleRate(getContext(), contentUri, (OverlayAudio)overlay);

            // View changes and the listener call go back to the main thread; the listener is
            // notified even when reading the duration failed.
            mainThreadHandler.post(() -> {
                ViewUtils.visible(false, progressBar);
                setOverlaySettingsVisibility(true);
                if (listener != null) {
                    listener.onOverlayChanged(overlay);
                }
            });
        });
    }

    /**
     * Despite its name, this stores the duration of track 0. On any failure, such as no track or
     * no duration key, the duration is left unchanged, and the extractor is released in every
     * case.
     */
    public static void setSampleRate(Context context, Uri contentUri, OverlayAudio overlayAudio) {
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(context, contentUri, null);
            MediaFormat format = mediaExtractor.getTrackFormat(DEFAULT_POSITION);
            long duration = format.getLong(MediaFormat.KEY_DURATION);
            overlayAudio.setDuration(duration);
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            mediaExtractor.release();
        }
    }

    @Override
    public void setOverlaySettingsVisibility(boolean visible) {
        if (!visible) {
            ViewUtils.visible(false, volumeItem, loopItem);
        } else {
            ViewUtils.visible(true, volumeItem, loopItem);
        }
        super.setOverlaySettingsVisibility(visible);
    }

    @Override
    public void onValueChanged(SettingBarItem settingBarItem, Object value) {
        // value must be a Float, since it is cast straight to float.
        if (settingBarItem.getId() == R.id.volume_item) {
            ((OverlayAudio)overlay).setVolume((float)value);
        }
    }

    @Override
    public void onBooleanSettingUpdated(int itemId, boolean enabled) {
        // Compares against loopItem's own id, so only the loop switch updates the overlay.
        if (itemId == loopItem.getId()) {
            ((OverlayAudio)overlay).setLoop(enabled);
        }
    }
}
