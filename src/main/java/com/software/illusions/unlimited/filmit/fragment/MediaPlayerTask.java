/*
 * Does media-player work picked by step. Step 0 builds an open-in-gallery intent for the media and
 * posts IntentLaunchTask step 0 if an activity can handle it, or step 1 if not. Step 2 reads the
 * video's width and height, stores them as the fragment's resolution at 30 fps, and posts step 4
 * to the texture view to apply the preview size. Step 1 sizes the surface texture buffer to that
 * resolution, and step 3 recalculates the renderer's video size.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.utils.FileUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import unnamed.IntentLaunchTask;

public final class MediaPlayerTask implements Runnable {

    public final int step;
    public final MediaPlayerFragment fragment;

    public MediaPlayerTask (MediaPlayerFragment fragment, int step) {
        this.step = step;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (step) {
            case 0: {
                if (fragment.hasActivity()) {
                    Uri sharedUri = FileUtils.getExternalUri(fragment.getContext(),
                                                             fragment.mediaUri, true);
                    Intent openInGalleryIntent = FileUtils.getOpenMediaInGallery(sharedUri, true);

                    // hasActivity is checked again after the URI and intent are built. If it now
                    // fails, the step 1 fallback is posted.
                    if (fragment.hasActivity()
                            && openInGalleryIntent.resolveActivity(
                                    fragment.getAttachedActivity().getPackageManager()) != null) {
                        fragment.mainThreadHandler.post(
                                                new IntentLaunchTask(fragment, openInGalleryIntent, 0));
                    } else {
                        fragment.mainThreadHandler.post(
                                                new IntentLaunchTask(fragment, openInGalleryIntent, 1));
                    }
                }
                break;
            }

            case 1: {
                SurfaceTexture surfaceTexture = fragment.textureView.getSurfaceTexture();
                // getSurfaceTexture returns null before the TextureView's surface is available, so
                // in that case the resize is skipped.
                if (surfaceTexture != null) {
                    surfaceTexture.setDefaultBufferSize(fragment.resolution.getWidth(),
                                                        fragment.resolution.getHeight());
                }
                break;
            }

            case 2: {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(fragment.getContext(), fragment.mediaUri);
                    String widthValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String heightValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    // If either the width or the height metadata is missing, the resolution stays
                    // unchanged and step 4 is not posted.
                    if (widthValue != null && heightValue != null) {
                        int width = Integer.valueOf(widthValue);
                        int height = Integer.valueOf(heightValue);
                        fragment.resolution = new CaptureConfig.Resolution(width, height, 30);
                        fragment.textureView.post(new MediaPlayerTask(fragment, 4));
                    }
                } finally {
                    // release is wrapped so that a failure there neither replaces an exception
                    // from the try block nor escapes the task.
                    try {
                        retriever.release();
                    } catch (Exception e) { e.printStackTrace(); }
                }
                break;
            }

            case 3: {
                fragment.videoWithOverlaysRenderer.calculateVideoSize(fragment.resolution,
                                                                      fragment.getCurrentTask());
                break;
            }

            default: {
                fragment.textureView.setPreviewSize(fragment.resolution);
                // Posted through View.post, this step runs on the UI thread, and the visibility
                // change happens only when a media URI is set.
                if (fragment.mediaUri != null) {
                    ViewUtils.visible(fragment.progressBar, fragment.textureView);
                }
                break;
            }

        }
    }
}
