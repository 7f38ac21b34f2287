/*
 * Handles the three tap targets of a merge video row, chosen by action. Action 0 selects the row's
 * media file for playback, 1 asks whether to remove it, and any other value adds media. The holder
 * provides the fragment and the row's media file for each case.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.view.View;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

public final class MergeVideoItemClickListener implements View.OnClickListener {

    /**
     * 0 = row tap, 1 = delete, any other value = add, as set by MergeVideoViewHolder.
     */
    public final int action;
    public final MergeVideoViewHolder holder;

    public MergeVideoItemClickListener(MergeVideoViewHolder holder, int action) {
        this.action = action;
        this.holder = holder;
    }


    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                onItemClicked();
                break;

            case 1:
                onDeleteClicked(view);
                break;

            default:
                onAddClicked();
                break;
        }
    }

    private void onItemClicked() {
        MergeVideoViewHolder holder = this.holder;
        // media file has been selected
        MergeVideoFragment fragment = holder.fragment;
        LibraryFragment.MediaFile mediaFile = holder.mediaFile;
        // currentFile is set before getCurrentTask is called, then the renderer, playback, player
        // height and timeline are updated in that order.
        fragment.currentFile = mediaFile;
        fragment.videoWithOverlaysRenderer.onTaskChanged(fragment.getCurrentTask());
        fragment.play(mediaFile.getUri());
        fragment.updatePlayerHeight();
        fragment.rebuildTimeline();
    }

    private void onDeleteClicked(View view) {
        MergeVideoViewHolder holder = this.holder;
        // Builds a confirm dialog with R.string.remove as both title and button text and
        // R.string.remove_warning as the message.
        DialogFragment fragment = DialogFragment.newInstance(ResourcesUtils.getString(R.string.remove),
                ResourcesUtils.getString(R.string.remove_warning),
                ResourcesUtils.getString(R.string.remove), true, true);
        // MediaRemovedListener is given the holder, so it can find which row the dialog refers to.
        MediaRemovedListener listener = new MediaRemovedListener(holder);
        fragment.show(holder.fragment, listener);
    }

    private void onAddClicked() {
        MergeVideoViewHolder holder = this.holder;
        // With MERGE_WITH_OVERLAYS enabled the user first picks a media type. Without it, only a
        // video picker is offered.
        if (holder.fragment.isFeatureEnabled(PurchaseFragment.Feature.MERGE_WITH_OVERLAYS)) {
            // let the user choose the media type to add
            MediaTypeDialogFragment fragment = MediaTypeDialogFragment.newInstance();
            MediaTypeChoiceListener choiceListener = new MediaTypeChoiceListener(holder);
            fragment.show(holder.fragment, choiceListener);
        } else {
            MergeVideoFragment fragment = holder.fragment;
            // indexOf gives -1 when the row's media file is not in mediaFiles. The index is stored
            // before launch so the picker result can find its slot.
            fragment.pendingMediaIndex = fragment.mediaFiles.indexOf(holder.mediaFile);
            PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE)
                    .build();
            fragment.mediaPickerLauncher.launch(request);
        }
    }
}
