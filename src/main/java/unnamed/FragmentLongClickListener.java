/*
 * Handles long presses on several controls of the video production screen, with the behaviour
 * chosen by action. Each branch returns true, so the long press is consumed. The branches trigger
 * capture or photo clicks, toggle drawing mode, open image settings or the gallery, or forward a
 * click.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.ImageSettingsFragment;
import com.software.illusions.unlimited.filmit.fragment.PurchaseFragment;
import com.software.illusions.unlimited.filmit.fragment.VideoProductionFragment;
import com.software.illusions.unlimited.filmit.utils.IntentUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

/**
 * Long-click handler for several controls of the video production screen, selected by {@code action}.
 */
public final class FragmentLongClickListener implements View.OnLongClickListener {
    public final int action;
    public final VideoProductionFragment fragment;

    public FragmentLongClickListener(VideoProductionFragment videoProductionFragment, int action) {
        this.action = action;
        this.fragment = videoProductionFragment;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        boolean showAdditionalButton;
        VideoProductionFragment videoProductionFragment = this.fragment;
        switch (this.action) {
            case 0:
                // Fires the capture button's click first. The additional capture button is then
                // shown only if capture is running, the session is paused and the feature is
                // enabled.
                videoProductionFragment.captureButton.performClick();
                if (!VideoProductionFragment.isCaptureRunning() || !videoProductionFragment.getSession().isCapturePaused() || !videoProductionFragment.isFeatureEnabled(PurchaseFragment.Feature.ADDITIONAL_CAPTURE_BUTTON)) {
                    showAdditionalButton = false;
                } else {
                    showAdditionalButton = true;
                }
                ViewUtils.visible(showAdditionalButton, videoProductionFragment.additionalCaptureButton);
                if (showAdditionalButton) {
                    videoProductionFragment.additionalCaptureButton.setResumeCapture(true, VideoProductionFragment.isCaptureRunning());
                }
                return true;
            case 1:
                if (videoProductionFragment.flipButton.isEnabled()) {
                    // Acts only while the flip button is enabled, and only when no photo Uri is
                    // set or the capture mode is not 1. It then takes a photo and spins the flip
                    // button 180 degrees over 330 ms.
                    if (videoProductionFragment.photoButton.getPhotoUri() == null || videoProductionFragment.captureMode != 1) {
                        videoProductionFragment.photoButton.performClick();
                        videoProductionFragment.flipButton.animate().rotationBy(180.0f).setDuration(330L).start();
                    }
                }
                return true;
            case 2:
                // Toggles drawing mode. Turning it off stops touch handling and long-press reset
                // and hides the drawing button. Turning it on applies the stored drawing colour
                // first.
                if (videoProductionFragment.drawingView.isHandleTouch()) {
                    videoProductionFragment.drawingView.setHandleTouch(false);
                    videoProductionFragment.drawingView.setResetDrawingOnLongPress(false);
                    ViewUtils.gone(videoProductionFragment.drawingButton);
                } else {
                    int drawingColor = videoProductionFragment.getSettings().getUiSettings().getDrawingColor();
                    videoProductionFragment.drawingView.setColor(drawingColor);
                    Drawable drawable = videoProductionFragment.drawingColorIndicator.getDrawable();
                    ((GradientDrawable) ((LayerDrawable) drawable).getDrawable(0)).setColor(drawingColor);
                    videoProductionFragment.drawingView.setHandleTouch(true);
                    videoProductionFragment.drawingView.setResetDrawingOnLongPress(true);
                    ViewUtils.visible(videoProductionFragment.drawingButton);
                }
                // In both branches the button icon is re-tinted with the stored colour, but only
                // while an activity is attached, and only when the drawable loads.
                if (videoProductionFragment.hasActivity()) {
                    Drawable drawable2 = ContextCompat.getDrawable(videoProductionFragment.getAttachedActivity(), R.drawable.ic_drawing);
                    if (drawable2 != null) {
                        DrawableCompat.setTint(drawable2, videoProductionFragment.getSettings().getUiSettings().getDrawingColor());
                        videoProductionFragment.drawingButton.setImageDrawable(drawable2);
                    }
                }
                return true;
            case 3:
                ImageSettingsFragment newInstance = ImageSettingsFragment.newInstance();
                // The settings panel opens as a child fragment, revealed from the image settings
                // button.
                videoProductionFragment.addChildFragment(newInstance.addRevealPoint(videoProductionFragment.imageSettingsButton));
                return true;
            case 4:
                IntentUtils.openGallery(videoProductionFragment);
                return true;
            default:
                // Any action above 4 forwards the press as a click on longClickTarget.
                videoProductionFragment.longClickTarget.performClick();
                return true;
        }
    }
}
