package unnamed;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.software.illusions.unlimited.filmit.capture.VideoCaptureController;
import com.software.illusions.unlimited.filmit.capture.metadata.GyroMetadataCapture;
import com.software.illusions.unlimited.filmit.fragment.ConfigureVideoProduction;
import com.software.illusions.unlimited.filmit.fragment.OverlaysFragment;
import com.software.illusions.unlimited.filmit.model.GyroFrame;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayAnimation;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayGraphic;
import com.software.illusions.unlimited.filmit.sender.MediaMuxer;
import com.software.illusions.unlimited.filmit.sender.MpegMuxer;
import com.software.illusions.unlimited.filmit.utils.LayoutViewManager;
import com.software.illusions.unlimited.filmit.widget.VideoCropView;

/**
 * One callback type for several owners; the code picks the job. 4 launches the in-app review once
 * the review flow request completes, 13 stores a view inflated in the background in the layout
 * cache, 16 takes the position picked in the overlays editor as the end position of the edited
 * overlay's animation, and 29 queues gyroscope samples for the file being written.
 */
public final class GyroMetadataCallback implements AsyncLayoutInflater.OnInflateFinishedListener,
        OnCompleteListener<ReviewInfo>, VideoCropView.Listener, GyroMetadataCapture.Listener {

    public final int code;
    public final Object target;

    public GyroMetadataCallback(ConfigureVideoProduction target, int code) {
        this.target = target;
        this.code = code;
    }

    public GyroMetadataCallback(LayoutViewManager target, int code) {
        this.target = target;
        this.code = code;
    }

    public GyroMetadataCallback(OverlaysFragment target, int code) {
        this.target = target;
        this.code = code;
    }

    public GyroMetadataCallback(VideoCaptureController target, int code) {
        this.target = target;
        this.code = code;
    }

    @Override
    public void onComplete(@NonNull Task<ReviewInfo> task) {
        ConfigureVideoProduction production = (ConfigureVideoProduction) target;
        // A failed request or a detached screen shows nothing.
        if (!task.isSuccessful() || !production.hasActivity() || production.reviewManager == null) {
            return;
        }
        try {
            production.reviewManager.launchReviewFlow(production.getAttachedActivity(), task.getResult());
        } catch (Exception e) {
            CameraLog.logException(e);
        }
    }

    @Override
    public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
        LayoutViewManager manager = (LayoutViewManager) target;
        manager.views.put(resid, view);
    }

    @Override
    public void onCropRectChanged(RectF cropRect) {
        OverlaysFragment fragment = (OverlaysFragment) target;
        Overlay item = fragment.getSession().getOverlays().getEditingItem();
        if (!(item instanceof OverlayGraphic)) {
            return;
        }
        OverlayAnimation animation = ((OverlayGraphic) item).getAnimation();
        if (animation != null) {
            animation.setEndPosition(new RectF(cropRect));
        }
    }

    @Override
    public void onGyroMetadataCaptured(GyroFrame gyroMetadata) {
        VideoCaptureController controller = (VideoCaptureController) target;
        // Only a local mp4 has a gyro track: the backup file, or the main muxer when recording.
        MpegMuxer muxer = controller.mpegMuxer;
        if (muxer == null) {
            MediaMuxer mediaMuxer = controller.mediaMuxer;
            if (mediaMuxer instanceof MpegMuxer) {
                muxer = (MpegMuxer) mediaMuxer;
            }
        }
        if (muxer != null) {
            muxer.getMediaQueue().addGyroPacket(gyroMetadata);
        }
    }
}
