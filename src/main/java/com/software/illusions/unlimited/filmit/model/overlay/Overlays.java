/*
 * Holds the saved overlay list and keeps three transient views of it in step: graphic items, audio
 * items and playable items. add and remove rebuild these views through update, and add also sets
 * the index of the new item first. A bit mask with one flag per type controls which types
 * getGeneralGraphicItems and getGeneralAudioItems return, and a search query further narrows those
 * results by title.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import android.text.TextUtils;

import com.software.illusions.unlimited.filmit.model.SettingsList;
import com.software.illusions.unlimited.filmit.utils.BinaryUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import lombok.Getter;
import lombok.Setter;

import unnamed.OverlayComparator;

public class Overlays extends SettingsList<Overlay> {

	//flags
	public static final int IMAGE = 1;
	public static final int TEXT = 2;
	public static final int TIMER = 4;
	public static final int VIDEO = 8;
	public static final int LEADERBOARD = 16;
	public static final int SCOREBOARD = 32;
	public static final int AUDIO = 64;
	public static final int PDF = 128;

	/**
	 * Index given to every added audio item, the highest possible int.
	 */
	public static final int AUDIO_INDEX = Integer.MAX_VALUE;

	private transient String searchQuery;
	/**
	 * 255 sets all eight type bits, so every type starts visible.
	 */
	private int visibility = 255;

	@Getter
	private final transient ArrayList<OverlayGraphic> graphicItems = new ArrayList<>();

	@Getter
	private final transient ArrayList<OverlayAudio> audioItems = new ArrayList<>();

	@Getter
	private final transient ArrayList<PlayableI> playableItems = new ArrayList<>();

	@Getter
	@Setter
	private transient boolean fastEditing = false;

	public Overlays() {
	}

	public Overlays(boolean z) {
		super(z);
	}

	/**
	 * Removes matching items in place through the iterator, comparing the type's ordinal with the
	 * int that getType returns.
	 */
	public static void removeItemsOfType(Overlay.Type type, ArrayList<Overlay> overlays) {
		Iterator<Overlay> iterator = overlays.iterator();
		while (iterator.hasNext()) {
			Overlay overlay = iterator.next();
			if (overlay.getType() == type.ordinal()) {
				iterator.remove();
			}
		}
	}

	public int getBitByType(Overlay.Type type) {
		switch (type) {
			case IMAGE:
				return IMAGE;
			case TEXT:
				return TEXT;
			case TIMER:
				return TIMER;
			case VIDEO:
				return VIDEO;
			case LEADERBOARD:
				return LEADERBOARD;
			case SCOREBOARD:
				return SCOREBOARD;
			case AUDIO:
				return AUDIO;
			case PDF:
				return PDF;
		}
		// Returns -1 for any type that has no flag bit.
		return -1;
	}

	/**
	 * Keeps the items whose title contains the query, ignoring case; a null or empty query keeps
	 * everything.
	 */
	public final void filterBySearchQuery(ArrayList<Overlay> items) {
		if (!TextUtils.isEmpty(searchQuery)) {
			final String query = searchQuery;
			Iterator<Overlay> iterator = items.iterator();
			while (iterator.hasNext()) {
				Overlay overlay = iterator.next();
				if (!overlay.getTitle().toLowerCase().contains(query.toLowerCase())) {
					iterator.remove();
				}
			}
		}
	}

	@Override
	public Comparator<Overlay> getComparator() {
		return new OverlayComparator(4);
	}

	/**
	 * Toggles one type bit: 255 with VIDEO (8) gives 247, and toggling again restores 255.
	 */
	public void changeVisibility(int bit) {
		if (BinaryUtils.checkFlag(visibility, bit)) {
			visibility = BinaryUtils.clearFlag(visibility, bit);
		} else {
			visibility = BinaryUtils.setFlag(visibility, bit);
		}
	}

	public boolean hasItems(Overlay.Type type) {
		for (Overlay item : getItems()) {
			if (item.getType() == type.ordinal()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Filters source in place to the given type and returns that same list.
	 */
	public ArrayList<Overlay> get(Overlay.Type type, ArrayList<Overlay> source) {
		Iterator<Overlay> iterator = source.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getType() != type.ordinal()) {
				iterator.remove();
			}
		}
		return source;
	}

	public boolean hasItems(Overlay.Type type, ArrayList<Overlay> items) {
		for (Overlay item : items) {
			if (item.getType() == type.ordinal()) {
				return true;
			}
		}
		return false;
	}

	public int getItemsCount(Overlay.Type type) {
		int count = 0;
		for (Overlay item : getItems()) {
			if (item.getType() == type.ordinal()) {
				count++;
			}
		}
		return count;
	}

	public boolean isVisible(int mask) {
		return BinaryUtils.checkFlag(visibility, mask);
	}

	/**
	 * Works on a copy, so the cached graphicItems list is left untouched.
	 */
	public ArrayList<Overlay> getGeneralGraphicItems() {
		ArrayList<Overlay> items = new ArrayList<>(graphicItems);
		if (!BinaryUtils.checkFlag(visibility, TEXT)) {
			removeItemsOfType(Overlay.Type.TEXT, items);
		}
		if (!BinaryUtils.checkFlag(visibility, IMAGE)) {
			removeItemsOfType(Overlay.Type.IMAGE, items);
		}
		if (!BinaryUtils.checkFlag(visibility, VIDEO)) {
			removeItemsOfType(Overlay.Type.VIDEO, items);
		}
		if (!BinaryUtils.checkFlag(visibility, TIMER)) {
			removeItemsOfType(Overlay.Type.TIMER, items);
		}
		if (!BinaryUtils.checkFlag(visibility, LEADERBOARD)) {
			removeItemsOfType(Overlay.Type.LEADERBOARD, items);
		}
		if (!BinaryUtils.checkFlag(visibility, SCOREBOARD)) {
			removeItemsOfType(Overlay.Type.SCOREBOARD, items);
		}
		if (!BinaryUtils.checkFlag(visibility, PDF)) {
			removeItemsOfType(Overlay.Type.PDF, items);
		}
		filterBySearchQuery(items);
		return items;
	}

	public ArrayList<Overlay> getGeneralAudioItems() {
		ArrayList<Overlay> items = new ArrayList<>(audioItems);
		if (!BinaryUtils.checkFlag(visibility, AUDIO)) {
			removeItemsOfType(Overlay.Type.AUDIO, items);
		}
		filterBySearchQuery(items);
		return items;
	}

	/**
	 * Removes replay and camera overlays from the backing list itself and returns this for
	 * chaining; the derived lists are not rebuilt here.
	 */
	public Overlays filterReplaysAndCameras() {
		Iterator<Overlay> iterator = getItems().iterator();
		while (iterator.hasNext()) {
			Overlay overlay = iterator.next();
			if (overlay instanceof OverlayReplay) {
				iterator.remove();
			} else if (overlay instanceof OverlayCamera) {
				iterator.remove();
			}
		}
		return this;
	}

	/**
	 * Renumbers the graphics 0, 1, 2 and so on in their current list order.
	 */
	public void validate() {
		int index = -1;
		for (OverlayGraphic ctrl : graphicItems) {
			ctrl.setIndex(++index);
		}
	}

	public Overlay get(String id) {
		for (Overlay overlay : getItems()) {
			if (overlay.getId().equals(id)) {
				return overlay;
			}
		}
		return null;
	}

	public void search(String query) {
		searchQuery = query;
	}

	@Override
	public void remove(Overlay item) {
		super.remove(item);
		update();
	}

	@Override
	public void add(Overlay item, int index) {
		super.add(item, index);
		update();
	}

	public void onIndexChanged() {
		// Sorts the cached graphic list first, then the base list.
		Collections.sort(graphicItems, comparator);
		sort();
	}

	@Override
	public void add(Overlay item) {
		if (item.isAudio()) {
			item.setIndex(AUDIO_INDEX);
		} else {
			// A new graphic goes after the last cached one, so if that index is 3 the item gets 4.
			// The first graphic, or an item already found in the cache, keeps its index.
			if (!graphicItems.isEmpty() && !graphicItems.contains(item)) {
				item.setIndex(graphicItems.get(graphicItems.size() - 1).getIndex() + 1);
			}
		}
		super.add(item);
		update();
	}

	/**
	 * Rebuilds every derived list from the backing items; add and remove call it after each
	 * change.
	 */
	public void update() {
		graphicItems.clear();
		playableItems.clear();
		ArrayList<Overlay> overlays = new ArrayList<>(getItems());
		removeItemsOfType(Overlay.Type.AUDIO, overlays);
		for (Overlay overlay : overlays) {
			graphicItems.add(overlay.toGraphic());
			if (overlay instanceof OverlayVideo) {
				playableItems.add((OverlayVideo)overlay);
			} else if (overlay instanceof OverlayText) {
				OverlayText overlayText = (OverlayText)overlay;
				// An outline color of 0 is replaced by the font color.
				if (overlayText.getOutlineColor() == 0) {
					overlayText.setOutlineColor(overlayText.getFontColor());
				}
			}
		}
		audioItems.clear();
		overlays = new ArrayList<>(getItems());
		overlays = get(Overlay.Type.AUDIO, overlays);
		// Each audio item goes into both the audio list and the playable list, after the videos.
		for (Overlay overlay : overlays) {
			audioItems.add(overlay.toAudio());
			playableItems.add(overlay.toAudio());
		}
	}
}
