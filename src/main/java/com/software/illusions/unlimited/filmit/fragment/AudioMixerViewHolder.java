/*
 * Binds an audio mixer list row to the app-wide audio settings. The row holds a gain bar and a
 * limiter bar and listens to both. Each value change is routed by the bar's view id and written
 * straight into the settings returned by FilmItApp.getSettings(). The limiter bar is shown only
 * when the AUDIO_LIMITER feature is enabled for the fragment.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.SettingBarItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarVolumeItem;

public final class AudioMixerViewHolder extends RecyclerView.ViewHolder implements SettingBarItem.Listener {

    /**
     * Used only in the constructor to check whether the limiter feature is enabled.
     */
    public final AudioMixerFragment fragment;
    public final SettingBarVolumeItem gainItem;
    public final SettingBarVolumeItem limiterItem;


    public AudioMixerViewHolder(AudioMixerFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        gainItem = itemView.findViewById(R.id.audio_gain);
        // The holder is listener for both bars, so onValueChanged tells them apart by view id.
        gainItem.setListener(this);

        limiterItem = itemView.findViewById(R.id.audio_limiter);
        limiterItem.setVolume(false);
        limiterItem.setListener(this);
        // only shown when the audio limiter feature is enabled
        ViewUtils.visible(fragment.isFeatureEnabled(PurchaseFragment.Feature.AUDIO_LIMITER),
                limiterItem);
    }


    @Override
    public void onValueChanged(SettingBarItem item, Object value) {
        // Routing uses the bar's view id, so a bar with any other id is ignored.
        int id = item.getId();
        if (id == R.id.audio_gain) {
            // The gain bar reports a Float; any other type would fail this cast with
            // ClassCastException.
            Float newGain = (Float) value;
            FilmItApp.getSettings().setGain(newGain);
        } else if (id == R.id.audio_limiter) {
            // The limiter bar reports an Integer, unlike the Float gain value, so each branch
            // casts to its own type.
            Integer newLimit = (Integer) value;
            FilmItApp.getSettings().setAudioLimitLevel(newLimit);
        }
    }
}
