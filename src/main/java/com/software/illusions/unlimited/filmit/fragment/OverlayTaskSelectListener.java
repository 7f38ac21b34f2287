/*
 * Attaches the overlays chosen in the overlay list to the media file of the row that opened the
 * choice. For each selected id, the first session overlay with that id is copied into a new
 * AddOverlayTask. That task is added to the file and its graphic to the renderer, and the timeline
 * is rebuilt once at the end.
 */
package com.software.illusions.unlimited.filmit.fragment;

import com.software.illusions.unlimited.filmit.codec.decoder.video.VideoEditorDecoder;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;

import java.util.ArrayList;

class OverlayTaskSelectListener
	extends OverlaysFragment.SelectListener {

	public final MediaTypeChoiceListener choiceListener;

	public OverlayTaskSelectListener(
		MediaTypeChoiceListener choiceListener
	) {
		this.choiceListener = choiceListener;
	}

	@Override
	public final void onOverlaysSelected(ArrayList<String> overlayIds) {
		for (String id : overlayIds) {
			for (Overlay overlay : choiceListener.holder.fragment.getSession().getOverlays().getItems()) {
				if (!overlay.getId().equals(id)) {
					continue;
				}

				// Ids with no match add nothing, and a repeated id adds a second task.
				VideoEditorDecoder.AddOverlayTask task
					= new VideoEditorDecoder.AddOverlayTask(overlay.copy());
				choiceListener.holder.mediaFile
					.getAddOverlayTasks()
					.add(task);

				choiceListener.holder.fragment
					.videoWithOverlaysRenderer
					.addTaskOverlay(task.getOverlay().toGraphic());
				break;
			}
		}

		choiceListener.holder.fragment.rebuildTimeline();
	}
}
