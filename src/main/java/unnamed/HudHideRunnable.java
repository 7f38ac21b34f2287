package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;

import com.software.illusions.unlimited.filmit.activity.BillingActivity;
import com.software.illusions.unlimited.filmit.capture.video.FrameCaptureCallback;
import com.software.illusions.unlimited.filmit.capture.video.VideoFrameCapture;
import com.software.illusions.unlimited.filmit.fragment.MediaPlayerFragment;
import com.software.illusions.unlimited.filmit.fragment.PurchaseFragment;
import com.software.illusions.unlimited.filmit.model.overlay.ImageUpdateTask;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayPdf;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayText;
import com.software.illusions.unlimited.filmit.player.MediaCodecPlayer;
import com.software.illusions.unlimited.filmit.sender.MediaMuxer;
import com.software.illusions.unlimited.filmit.sender.RtmpMuxer;
import com.software.illusions.unlimited.filmit.utils.FileUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.OverlaysView;
import com.software.illusions.unlimited.filmit.widget.PhotoButton;
import com.software.illusions.unlimited.filmit.widget.ToneCurveView;

import java.io.File;

/**
 * Deferred work selected by code; the target type depends on the code:
 * 0 MediaCodecPlayer: reports the video size read from the file;
 * 1 MediaMuxer: processes the queued packets (runs on the muxer executor);
 * 2 MediaPlayerFragment: hides the HUD;
 * 5 OverlayPdf: renders the current page and hands it to the drawing thread;
 * 6 String uri of a replay recording: deletes the recording;
 * 7 OverlayText: deletes the overlay's cached image file;
 * 8 OverlaysView: redraws once a gesture has settled;
 * 9 PhotoButton: drops the shown photo and restores the idle icon;
 * 11 PurchaseFragment: starts the subscription flow for the free trial;
 * 12 RtmpMuxer: closes the RTMP connection when the muxer is released;
 * 19 ToneCurveView: places the channel handles for the measured size;
 * 23 FrameCaptureCallback: reports the camera's updated image settings.
 */
public final class HudHideRunnable implements Runnable
{
    public final Object target;
    public final int code;
    /**
     * Code 12 only: the close was queued by the muxer's own thread, i.e. by reconnect(), which
     * reopens the stream before this task gets its turn.
     */
    public final boolean queuedByMuxer;

    public HudHideRunnable(Object target, int code)
    {
        this.target = target;
        this.code = code;
        this.queuedByMuxer = code == 12 && ((MediaMuxer) target).executor.isExecutorThread();
    }

    @Override
    public void run()
    {
        switch (code)
        {
            case 0:
            {
                MediaCodecPlayer player = (MediaCodecPlayer) target;
                if (player.mediaFile != null)
                {
                    player.onVideoSizeChanged(player.mediaFile.width, player.mediaFile.height);
                }
                break;
            }
            case 1:
            {
                ((MediaMuxer) target).processPacket();
                break;
            }
            case 2:
            {
                MediaPlayerFragment fragment = (MediaPlayerFragment) target;
                ViewUtils.gone(fragment.hudView);
                break;
            }
            case 5:
            {
                OverlayPdf pdf = (OverlayPdf) target;
                if (!pdf.isLoaded())
                {
                    break;
                }
                Bitmap page = pdf.getPageBitmap();
                if (page != null)
                {
                    pdf.runOnDrawingThread(new ImageUpdateTask(pdf, page, 1));
                }
                break;
            }
            case 6:
            {
                String uri = (String) target;
                if (!TextUtils.isEmpty(uri))
                {
                    FileUtils.deleteMediaFile(Uri.parse(uri));
                }
                break;
            }
            case 7:
            {
                File file = ((OverlayText) target).getLocalFile();
                if (file.exists() && !file.delete())
                {
                    file.deleteOnExit();
                }
                break;
            }
            case 8:
            {
                ((OverlaysView) target).postInvalidateOnAnimation();
                break;
            }
            case 9:
            {
                ((PhotoButton) target).setPhotoUri(null, null);
                break;
            }
            case 11:
            {
                Context context = ((PurchaseFragment) target).getContext();
                if (context instanceof BillingActivity)
                {
                    ((BillingActivity) context).launchBillingFlowSubs();
                }
                break;
            }
            case 12:
            {
                RtmpMuxer muxer = (RtmpMuxer) target;
                // After a reconnect the connection open now is the new one, so it is kept; the
                // reopen has already replaced the broken one.
                if (!queuedByMuxer && muxer.libMuxer != null)
                {
                    muxer.libMuxer.close();
                }
                break;
            }
            case 19:
            {
                ToneCurveView view = (ToneCurveView) target;
                int width = view.getWidth();
                int height = view.getHeight();
                if (ViewUtils.isPortraitOrientation(view.getContext()))
                {
                    // Stacked in the right margin, at a quarter, a half and three quarters of the
                    // plot height.
                    float x = width - ToneCurveView.horizontalMargin / 2f;
                    float top = ToneCurveView.verticalMargin;
                    float plot = height - 2f * ToneCurveView.verticalMargin;
                    view.redHandle = new PointF(x, top + plot * 0.25f);
                    view.greenHandle = new PointF(x, top + plot * 0.5f);
                    view.blueHandle = new PointF(x, top + plot * 0.75f);
                }
                else
                {
                    // In a row in the bottom margin.
                    float y = height - ToneCurveView.verticalMargin / 2f;
                    float left = ToneCurveView.horizontalMargin;
                    float plot = width - 2f * ToneCurveView.horizontalMargin;
                    view.redHandle = new PointF(left + plot * 0.25f, y);
                    view.greenHandle = new PointF(left + plot * 0.5f, y);
                    view.blueHandle = new PointF(left + plot * 0.75f, y);
                }
                view.invalidate();
                break;
            }
            case 23:
            {
                VideoFrameCapture capture = ((FrameCaptureCallback) target).capture;
                VideoFrameCapture.Listener listener = capture.listener;
                if (listener != null && capture.camera != null)
                {
                    listener.onCameraSettingsUpdated(capture.camera.getImageSettings());
                }
                break;
            }
        }
    }
}
