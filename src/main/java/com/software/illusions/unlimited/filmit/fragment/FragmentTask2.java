/*
 * Runs one of three actions on a fragment, picked by the step given at construction. Each step
 * casts the fragment field to its own subclass, so the step and the fragment's runtime type must
 * match or a ClassCastException is thrown. Step 0 shows or hides the add-content item. Step 1
 * builds one edit task per media file and starts a merge decoder. Any other step refreshes the
 * camera preview state.
 */
package com.software.illusions.unlimited.filmit.fragment;

import com.software.illusions.unlimited.filmit.codec.decoder.video.VideoEditorDecoder;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class FragmentTask2 implements Runnable {

    public final int step;
    public final PermissionsFragment fragment;
    public final boolean visible;

    public FragmentTask2(PermissionsFragment fragment, boolean visible, int step){
        this.step = step;
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void run() {
        boolean visible = this.visible;
        switch (step){
            case 0: {
                ViewUtils.visible(visible, ((AddMediaOverlayFragment)fragment).addContentItem);
                break;
            }
            case 1: {
                MergeVideoFragment fragment = ((MergeVideoFragment)this.fragment);
                ArrayList<VideoEditorDecoder.VideoEditTask> tasks = new ArrayList<>();
                // Each entry is cast to MediaFile, and its metadata is parsed before its duration
                // is read. The duration in milliseconds is turned into microseconds for the trim
                // range, so 2500 ms becomes 2,500,000 µs.
                for (Object fileObj : fragment.mediaFiles) {
                    LibraryFragment.MediaFile mediaFile = (LibraryFragment.MediaFile)fileObj;
                    LibraryFragment.parseMetadata(fragment.getContext(), mediaFile, fragment.metadataRetriever);
                    mediaFile.getTrimRange().setDuration(TimeUnit.MILLISECONDS.toMicros(mediaFile.getDuration()));

                    // The same visible flag is passed to every task in the list.
                    VideoEditorDecoder.VideoEditTask videoTask = new VideoEditorDecoder.VideoEditTask(mediaFile.getUri(), mediaFile.getTrimRange(), visible, mediaFile.getCropRect());
                    videoTask.setAddOverlayTasks(mediaFile.getAddOverlayTasks());
                    tasks.add(videoTask);
                }
                // The decoder is stored on the fragment before start is called, and the merge
                // listener gets the same task list that the decoder uses.
                fragment.videoEditorDecoder = new VideoEditorDecoder(tasks, null,
                                                                     fragment.videoWithOverlaysRenderer);
                fragment.videoEditorDecoder.start(fragment.getContext(),
                                                  new MergeVideoListener(fragment, tasks));
                break;
            }
            default: {
                CameraFragment.PreviewRenderer renderer = ((VideoProductionFragment)fragment)
                        .previewRenderer;
                if (renderer != null) {
                    renderer.updateCameraPreviewBufferSize();
                }
                ((VideoProductionFragment)fragment).refreshState();
                // The camera is selected again only when visible is true, and only after the
                // buffer size and state are refreshed.
                if (visible) {
                    ((VideoProductionFragment)fragment)
                            .changeCamera(((VideoProductionFragment)fragment).camera);
                }
                break;
            }
        }

    }
}
