/*
 * Drives a RecyclerView of capture destinations straight from the fragment's items list, where
 * each entry is a Pair whose first value is an integer view type and whose second value is that
 * row's payload. The type picks the layout and holder, the stable id, and how binding reads the
 * fragment's settings to show selection or remote-camera state. The adapter keeps no list of its
 * own, so the fragment must keep items in step with the change notifications it sends. If RTMP
 * destinations are still loading at construction, a listener built around the fragment is
 * registered with the application instance.
 */
package unnamed;

import android.util.Pair;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.CaptureDestinationFragment;
import com.software.illusions.unlimited.filmit.fragment.UiFragment;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.StreamingDestinationItem;

import java.util.ArrayList;

public final class CaptureDestinationAdapter extends RecyclerView.Adapter {

	public final CaptureDestinationFragment fragment;

	public CaptureDestinationAdapter(CaptureDestinationFragment fragment) {
		this.fragment = fragment;
		// Stable ids let RecyclerView keep views across data changes, so getItemId must give the
		// same row content the same id each time.
		setHasStableIds(true);
		if (FilmItApp.getSession().getRtmpDestinations().isLoading()) {
			FilmItApp.getInstance().setRtmpDestinationsListener(new ScenarioLoadListener(fragment, 1));
		}
	}

	@Override
	public final int getItemCount() {
		return fragment.items.size();
	}

	@Override
	public final long getItemId(int position) {
		// Ids by type: types 5, 0 and 2 return their own type number, type 4 uses its
		// CaptureConfig's hashCode, and type 3 uses its position. Any other type, such as 1, gets
		// -1. For example, a config row at position 7 gets its config's hash, while a section
		// header at position 7 gets 7.
		Pair pair = (Pair) fragment.items.get(position);
		if (((Integer) pair.first).intValue() == 5) {
			return 5L;
		} else if (((Integer) pair.first).intValue() == 4) {
			return ((CaptureConfig) pair.second).hashCode();
		} else if (((Integer) pair.first).intValue() == 0) {
			return 0L;
		} else if (((Integer) pair.first).intValue() == 3) {
			return position;
		} else if (((Integer) pair.first).intValue() == 2) {
			return 2L;
		} else {
			return -1L;
		}
	}

	@Override
	public final int getItemViewType(int position) {
		// The Pair's first value serves as the view type, so creation and binding both branch on
		// this same number.
		return (Integer) ((Pair) fragment.items.get(position)).first;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
		// Type 0 is loading, 1 remote camera, 2 gallery, 3 section header, and 4 a custom RTMP
		// destination. Any other value, including 5, falls through to the add-custom-RTMP row.
		// Gallery rows and type 4 rows share the vh_custom_rtmp layout.
		if (viewType != 0) {
			CaptureDestinationFragment captureDestinationFragment2 = fragment;
			if (viewType != 1) {
				if (viewType != 2) {
					if (viewType != 3) {
						return viewType != 4
							? new AddCustomRtmpViewHolder(captureDestinationFragment2, Interpolator2.inflate(group, R.layout.vh_add_custom_rtmp, group, false))
							: new StreamingDestinationViewHolder(captureDestinationFragment2, Interpolator2.inflate(group, R.layout.vh_custom_rtmp, group, false));
					}
					return new SectionViewHolder(Interpolator2.inflate(group, R.layout.vh_overlay_section, group, false));
				}
				return new GalleryViewHolder(captureDestinationFragment2, Interpolator2.inflate(group, R.layout.vh_custom_rtmp, group, false));
			}
			return new RemoteCameraViewHolder(captureDestinationFragment2, Interpolator2.inflate(group, R.layout.vh_remote_camera_item, group, false));
		}
		return new LoadingViewHolder(Interpolator2.inflate(group, R.layout.vh_loading, group, false));
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		boolean isSelected;
		ArrayList items = fragment.items;
		// Types 0, 5 and any other values not handled below return without binding anything.
		int viewType = (Integer) ((Pair) items.get(position)).first;
		if (viewType != 1) {
			if (viewType != 2) {
				if (viewType != 3) {
					if (viewType != 4) {
						return;
					}
					CaptureConfig second = (CaptureConfig) ((Pair) items.get(position)).second;
					StreamingDestinationViewHolder streamingDestinationViewHolder = (StreamingDestinationViewHolder) holder;
					StreamingDestinationItem streamingDestinationItem = streamingDestinationViewHolder.item;
					streamingDestinationItem.update(second);
					// Selection is checked against the holder's fragment settings for this exact
					// config. The click listener is attached on every bind, so it always carries
					// the config of the row now shown.
					streamingDestinationItem.handleSelection(streamingDestinationViewHolder.fragment.getSettings().getUiStreaming().isCaptureConfigSelected(second));
					holder.itemView.setOnClickListener(new DialogDismissListener(0, this, second));
					return;
				}
				SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
				String second2 = (String) ((Pair) items.get(position)).second;
				TextView textView = (TextView) sectionViewHolder.itemView;
				textView.setText(second2);
				// A header whose text equals the localized "live" string gets the red accent, and
				// every other header gets the normal accent. Because this compares displayed text,
				// editing that string resource changes which header turns red.
				if (second2.equals(ResourcesUtils.getString(R.string.live))) {
					textView.setTextColor(ResourcesUtils.getColor(R.color.color_accent_red));
					return;
				} else {
					textView.setTextColor(ResourcesUtils.getColor(R.color.colorAccent));
					return;
				}
			}
			GalleryViewHolder galleryViewHolder = (GalleryViewHolder) holder;
			galleryViewHolder.getClass();
			CaptureConfig.Destination destination = CaptureConfig.Destination.GALLERY;
			CaptureConfig captureConfig = galleryViewHolder.fragment.getSettings().getUiStreaming().getCaptureConfig();
			// The gallery row counts as selected only when a capture config exists and its
			// destination is GALLERY; a null config leaves it unselected.
			if (captureConfig != null && captureConfig.getDestination() == destination) {
				isSelected = true;
			} else {
				isSelected = false;
			}
			galleryViewHolder.item.handleSelection(isSelected);
			return;
		}
		RemoteCameraViewHolder remoteCameraViewHolder = (RemoteCameraViewHolder) holder;
		UiFragment uiFragment = remoteCameraViewHolder.fragment;
		boolean isRemoteCamera = uiFragment.getSettings().getUiSettings().isRemoteCamera();
		remoteCameraViewHolder.remoteCameraSwitch.setSwitchState(isRemoteCamera);
		// The switch mirrors the remote-camera setting, and the camera item is hidden while that
		// setting is on.
		boolean showCameraItem = true;
		if (uiFragment.getSettings().getUiSettings().isRemoteCamera()) {
			showCameraItem = false;
		}
		ViewUtils.visible(showCameraItem, remoteCameraViewHolder.cameraItemView);
	}
}
