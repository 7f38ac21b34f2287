/*
 * Turns the overlays chosen in the overlay list into project-wide ones: for each id the first
 * matching session overlay is copied. Graphic ones go to the renderer as permanent overlays and
 * audio ones to the fragment's audio list. Other kinds are skipped, and the timeline is not
 * rebuilt here.
 */
package com.software.illusions.unlimited.filmit.fragment;

import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayAudio;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayGraphic;

import java.util.ArrayList;

class PermanentOverlaySelectListener extends OverlaysFragment.SelectListener {

	public final PermanentOverlayViewHolder holder;

	public PermanentOverlaySelectListener(PermanentOverlayViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onOverlaysSelected(ArrayList<String> overlayIds) {
		for (String overlayId : overlayIds) {
			for (Overlay overlay : holder.fragment.getSession().getOverlays().getItems()) {
				if (overlay.getId().equals(overlayId)) {
					if (overlay instanceof OverlayGraphic) {
						holder.fragment.videoWithOverlaysRenderer.addPermanentOverlay(
							overlay.copy().toGraphic()
						);
					} else if (overlay instanceof OverlayAudio) {
						holder.fragment.audioOverlays.add(
							overlay.copy().toAudio()
						);
					}
					// Stops at the first match, so each id adds at most one overlay; a repeated id
					// adds another copy.
					break;
				}
			}
		}
	}
}
