/*
 * Renders and saves the leaderboard overlay image in steps picked by the constructor argument.
 * Step 0 renders the text at the streaming capture resolution, saves the bitmap and stores its URI
 * on the overlay. Step 1 renders only when the overlay has text. With no image yet it saves the
 * bitmap and posts step 2 to the main thread to refresh the UI and notify the listener; with an
 * image it hands the bitmap to the listener's drawing handler. Any other step reports a
 * configuration change to the listener.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayLeaderboard;

import unnamed.DelayedTask;

public final class LeaderboardOverlayTask implements Runnable{

    public final int step;
    public final AddLeaderboardOverlayFragment fragment;

    public LeaderboardOverlayTask(AddLeaderboardOverlayFragment fragment,int step){
        this.step = step;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (step){
            case 0: {
                CaptureConfig.Resolution resolution = fragment.getSettings().getUiStreaming()
                        .getCaptureConfig().getVideo().getResolution();
                // Unlike step 1, step 0 saves without posting any main-thread follow-up.
                Bitmap bitmap = ((OverlayLeaderboard)fragment.overlay).renderText(resolution);

                Uri uri = AddOverlayFragment.saveBitmap(bitmap, (OverlayLeaderboard)fragment.overlay);
                ((OverlayLeaderboard)fragment.overlay)
                        .setImageUri(uri.toString());
                break;
            }

            case 1: {
                OverlayLeaderboard leaderboardOverlay = ((OverlayLeaderboard)fragment.overlay);
                // With no text, nothing is rendered and DelayedTask step 1 is posted to the main
                // thread instead.
                if (leaderboardOverlay.hasText()) {
                    CaptureConfig.Resolution resolution = fragment.getSettings().getUiStreaming()
                            .getCaptureConfig().getVideo().getResolution();
                    Bitmap bitmap = ((OverlayLeaderboard)fragment.overlay).renderText(resolution);

                    if (!((OverlayLeaderboard)fragment.overlay).hasImage()) {

                        Uri uri = AddOverlayFragment.saveBitmap(bitmap, (OverlayLeaderboard)fragment.overlay);
                        ((OverlayLeaderboard)fragment.overlay)
                                .setImageUri(uri.toString());
                        // update ui on the main thread after the image is saved
                        fragment.mainThreadHandler.post(new LeaderboardOverlayTask(fragment, 2));

                    } else {
                        AddOverlayFragment.Listener listener = fragment.listener;
                        // The listener may be null or may return no drawing handler; in either
                        // case the rendered bitmap is not passed on.
                        Handler handler = listener != null ? listener.getDrawingHandler() : null;
                        if (handler != null) {
                            handler.post(new FragmentTask(1, fragment, bitmap));
                        }
                    }
                } else {
                    fragment.mainThreadHandler.post(new DelayedTask(fragment, 1));
                }
                break;
            }

            case 2: {
                fragment.updateUi();
                // The listener is null-checked here and in the default step, since the fragment
                // may have none set.
                AddOverlayFragment.Listener listener = fragment.listener;
                if (listener != null) {
                    listener.onOverlayChanged(fragment.overlay);
                }
                break;
            }

            default: {
                AddOverlayFragment.Listener listener = fragment.listener;
                if (listener != null) {
                    listener.onOverlayConfigurationChanged(fragment.overlay);
                }
            }
        }
    }
}
