/*
 * Handles the choice in the media-type dialog for one timeline row: video opens the system picker
 * limited to videos, and overlay opens the overlay list, whose selection is attached to the row's
 * file.
 */
package com.software.illusions.unlimited.filmit.fragment;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

class MediaTypeChoiceListener
	extends MediaTypeDialogFragment.Listener {

	public final MergeVideoViewHolder holder;

	public MediaTypeChoiceListener(MergeVideoViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onVideoSelected() {
		// Recorded before launching because the picked result arrives later through the fragment's
		// launcher; -1 if the file is not in the list.
		holder.fragment.pendingMediaIndex
			= holder.fragment.mediaFiles.indexOf(holder.mediaFile);

		holder.fragment.mediaPickerLauncher.launch(
			new PickVisualMediaRequest.Builder()
				.setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE)
				.build()
		);
	}

	@Override
	public final void onOverlaySelected() {
		holder.fragment.addChildFragment(
			OverlaysFragment.newInstance(
				new OverlayTaskSelectListener(this)
			).addRevealPoint());
	}
}
