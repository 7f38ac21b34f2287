package unnamed;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.codec.encoder.audio.AudioMixerEncoder;
import com.software.illusions.unlimited.filmit.fragment.AddLeaderboardOverlayFragment;
import com.software.illusions.unlimited.filmit.fragment.AddTextOverlayFragment;
import com.software.illusions.unlimited.filmit.fragment.ColorPickerDialogFragment;
import com.software.illusions.unlimited.filmit.fragment.FiltersFragment;
import com.software.illusions.unlimited.filmit.fragment.ImageSettingsFragment;
import com.software.illusions.unlimited.filmit.fragment.LibraryFragment;
import com.software.illusions.unlimited.filmit.model.overlay.PlayableI;
import com.software.illusions.unlimited.filmit.service.VideoCaptureService;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.TimeUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.AttentionIndicatorView;
import com.software.illusions.unlimited.filmit.widget.AudioLevelsIndicatorView;
import com.software.illusions.unlimited.filmit.widget.CaptureStateView;
import com.software.illusions.unlimited.filmit.widget.ClipboardEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Deferred follow-ups posted to a handler, selected by code; the target type depends on the code:
 * 1 AddLeaderboardOverlayFragment: nothing to render, so the settings are hidden;
 * 2 AddTextOverlayFragment: focuses the new overlay's text field and opens the keyboard;
 * 4 AttentionIndicatorView / 6 AudioLevelsIndicatorView: redraws and queues the next frame;
 * 7 AudioMixerEncoder: releases the mixed items it held when the task was made;
 * 8 list of PlayableI: configures every item that is not configured yet;
 * 10 CaptureStateView: one tick of the capture clock;
 * 12 ClipboardEditText: restores the focus listener after a programmatic setText;
 * 13 ColorPickerDialogFragment: hides the arrow buttons again;
 * 19 FilmItApp: stops the capture service after unbinding;
 * 20 FiltersFragment: shows the photo button's progress;
 * 24 ImageSettingsFragment: reports an EIS request the camera did not apply;
 * 27 LibraryFragment: deletes the selected files.
 */
public final class DelayedTask implements Runnable
{
    public final Object target;
    public final int code;
    /**
     * Code 7 only: the mixed items, copied here because the encoder clears its list right after
     * posting this task.
     */
    public final List<Object> items;

    public DelayedTask(Object target, int code)
    {
        this.target = target;
        this.code = code;
        if (code == 7 && ((AudioMixerEncoder) target).mixItems != null)
        {
            this.items = new ArrayList<Object>(((AudioMixerEncoder) target).mixItems);
        }
        else
        {
            this.items = null;
        }
    }

    @Override
    public void run()
    {
        switch (code)
        {
            case 1:
            {
                AddLeaderboardOverlayFragment fragment = (AddLeaderboardOverlayFragment) target;
                if (fragment.hasActivity())
                {
                    fragment.setOverlaySettingsVisibility(false);
                    fragment.updateUi();
                }
                break;
            }
            case 2:
            {
                AddTextOverlayFragment fragment = (AddTextOverlayFragment) target;
                if (fragment.textEditView == null || !fragment.hasActivity())
                {
                    break;
                }
                EditText editText = fragment.textEditView.getEditText();
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            }
            case 4:
            {
                AttentionIndicatorView view = (AttentionIndicatorView) target;
                view.invalidate();
                view.postAudioLevelsInvalidate();
                break;
            }
            case 6:
            {
                AudioLevelsIndicatorView view = (AudioLevelsIndicatorView) target;
                view.invalidate();
                view.invalidateAudioLevels();
                break;
            }
            case 7:
            {
                if (items != null)
                {
                    for (Object item : items)
                    {
                        ((PlayableI) item).release();
                    }
                }
                break;
            }
            case 8:
            {
                for (Object item : new ArrayList<Object>((List<?>) target))
                {
                    PlayableI playable = (PlayableI) item;
                    if (!playable.isConfigured())
                    {
                        playable.configure();
                    }
                }
                break;
            }
            case 10:
            {
                CaptureStateView view = (CaptureStateView) target;
                // A stopped clock has dropped its handler; the tick is then not repeated.
                if (view.handler == null)
                {
                    break;
                }
                // Time spent paused is not counted.
                if (!FilmItApp.getSession().isCapturePaused())
                {
                    view.elapsedSeconds++;
                    view.message.setText(TimeUtils.convertMillisecondsToTimeString(TimeUnit.SECONDS.toMillis(view.elapsedSeconds), false));
                }
                view.handler.postDelayed(this, CaptureStateView.ONE_SECOND_MILLIS);
                break;
            }
            case 12:
            {
                ClipboardEditText view = (ClipboardEditText) target;
                view.editText.setOnFocusChangeListener(new KeyboardFocusListener(view, 0));
                view.update();
                break;
            }
            case 13:
            {
                ColorPickerDialogFragment fragment = (ColorPickerDialogFragment) target;
                ViewUtils.gone(fragment.leftButton, fragment.rightButton);
                break;
            }
            case 19:
            {
                FilmItApp app = (FilmItApp) target;
                // A new bind in the meantime cancels this task, so the service is not in use.
                if (!app.isServiceConnected())
                {
                    app.stopService(new Intent(app, VideoCaptureService.class));
                }
                break;
            }
            case 20:
            {
                FiltersFragment fragment = (FiltersFragment) target;
                if (fragment.photoButton != null)
                {
                    fragment.photoButton.startPhotoCapture();
                }
                break;
            }
            case 24:
            {
                ImageSettingsFragment fragment = (ImageSettingsFragment) target;
                if (fragment.camera == null || fragment.camera.getImageSettings() == null || !fragment.hasActivity())
                {
                    break;
                }
                if (fragment.camera.getImageSettings().getEisMode() != CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON)
                {
                    fragment.eisItem.setSwitchState(false);
                    fragment.showInfoMessage(ResourcesUtils.getString(R.string.eis_setup_failed), null);
                }
                break;
            }
            case 27:
            {
                LibraryFragment fragment = (LibraryFragment) target;
                for (LibraryFragment.MediaFile mediaFile : new ArrayList<>(fragment.selectedFiles))
                {
                    Exception error = fragment.deleteFile(mediaFile);
                    if (error != null)
                    {
                        // A refused delete may be granted by the user; the rest then waits.
                        fragment.handleRecoverableException(error);
                        return;
                    }
                    fragment.selectedFiles.remove(mediaFile);
                }
                fragment.updateButtonVisibility();
                break;
            }
        }
    }
}
