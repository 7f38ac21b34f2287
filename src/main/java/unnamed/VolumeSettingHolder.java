/*
 * List row holder that passes volume values from a setting bar to its overlay. Video overlays take
 * the volume directly; any other overlay receives it through the object returned by toAudio().
 * overlay must be assigned before a value change arrives, and the value must be a Float.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayVideo;
import com.software.illusions.unlimited.filmit.widget.SettingBarItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarTextItem;

public final class VolumeSettingHolder extends RecyclerView.ViewHolder implements SettingBarItem.Listener {
	public SettingBarTextItem textItem;
	public Overlay overlay;
	public VolumeSettingHolder(View itemView) {
		super(itemView);
	}

	@Override
	public final void onValueChanged(SettingBarItem settingBarItem, Object object) {
		// A null overlay fails this test and reaches toAudio() in the else branch.
		if (this.overlay instanceof OverlayVideo) {
			((OverlayVideo) this.overlay).setVolume(((Float) object));
		} else {
			this.overlay.toAudio().setVolume(((Float) object));
		}
	}
}
