/*
 * Removes the holder's media file from the fragment's list after the user confirms. When that file
 * was the one playing, playback moves to the first remaining file. The switch rebuilds the
 * renderer task, starts playback and resizes the player and texture buffer to the new file's size.
 * It then tells the renderer the project resolution changed.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.graphics.SurfaceTexture;

import com.software.illusions.unlimited.filmit.model.CaptureConfig;

class MediaRemovedListener
extends DialogFragment.Listener {

	public final MergeVideoViewHolder holder;

	public MediaRemovedListener(MergeVideoViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onOk() {
		// Taken before removal, since afterwards the file is gone; -1 means it was not in the
		// list.
		int pendingMediaIndex = holder.fragment.mediaFiles.indexOf(holder.mediaFile);

		holder.fragment.mediaFiles.remove(holder.mediaFile);

		// The player switches only when the removed clip was current, was in the list and others remain.
		if (holder.fragment.currentFile.equals(holder.mediaFile)
			&& !holder.fragment.mediaFiles.isEmpty()
			&& pendingMediaIndex >= 0) {
			holder.fragment.currentFile = holder.fragment.mediaFiles.get(0);

			holder.fragment.videoWithOverlaysRenderer.onTaskChanged(
				holder.fragment.getCurrentTask()
			);
			holder.fragment.play(holder.fragment.currentFile.getUri());

			holder.fragment.updatePlayerHeight();

			holder.fragment.rebuildTimeline();

			// getCurrentTask builds this from the new current file's own size, so a 1080 by 1920
			// clip gives width 1080 and height 1920 here.
			CaptureConfig.Resolution resolution
				= holder.fragment.getCurrentTask().getCaptureConfig().getVideo().getResolution();
			holder.fragment.resolution = resolution;
			MergeVideoFragment.superOnVideoSizeChanged(
				holder.fragment, resolution.getWidth(), holder.fragment.resolution.getHeight()
			);
			SurfaceTexture surfaceTexture = holder.fragment.textureView.getSurfaceTexture();
			if (surfaceTexture != null) {
				surfaceTexture.setDefaultBufferSize(holder.fragment.resolution.getWidth(), holder.fragment.resolution.getHeight());
			}

			holder.fragment.videoWithOverlaysRenderer.onProjectResolutionChanged(
				resolution
			);
		}
		// Runs in both cases; an empty list makes rebuildTimeline close the fragment.
		holder.fragment.rebuildTimeline();
	}
}
