package unnamed;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.AudioMixerFragment;
import com.software.illusions.unlimited.filmit.fragment.AudioMixerViewHolder;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.PlayableI;
import com.software.illusions.unlimited.filmit.model.overlay.ScenarioStep;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizerFloat;
import com.software.illusions.unlimited.filmit.widget.AudioMixerItem;

/**
 * Rows of the audio mixer (AudioMixerFragment.items): 0 gain and limiter, 1 a section header,
 * 2 an audio or video overlay of that section, 3 the hint shown when there is nothing to mix.
 * A tap on a section header starts mixing that section, or stops it when it is the one playing.
 */
public final class MixerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final AudioMixerFragment fragment;

    public MixerAdapter(AudioMixerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemViewType(int position) {
        return fragment.items.get(position).first;
    }

    @Override
    public int getItemCount() {
        return fragment.items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                return new AudioMixerViewHolder(fragment, inflater.inflate(R.layout.vh_audio_mixer_gain, parent, false));
            case 1:
                return new ItemViewHolder(inflater.inflate(R.layout.vh_audio_mixer_section, parent, false));
            case 2:
            {
                VolumeSettingHolder volumeHolder = new VolumeSettingHolder(inflater.inflate(R.layout.vh_audio_mixer, parent, false));
                volumeHolder.textItem = volumeHolder.itemView.findViewById(R.id.volume_item);
                return volumeHolder;
            }
            default:
                return new ItemViewHolder(inflater.inflate(R.layout.vh_empty_list, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Pair<Integer, Object> item = fragment.items.get(position);
        switch (item.first) {
            case 1: {
                ScenarioStep section = (ScenarioStep) item.second;
                TextView titleView = (TextView) holder.itemView;
                titleView.setText(section.getOverlayId());
                titleView.setSelected(fragment.isAudioCaptureActive() && fragment.selectedStep == section.getStep());
                titleView.setOnClickListener(v -> onSectionClick(section.getStep()));
                break;
            }
            case 2: {
                ScenarioStep step = (ScenarioStep) item.second;
                AudioMixerItem mixerItem = holder.itemView.findViewById(R.id.audio_item);
                Overlay overlay = FilmItApp.getSession().getOverlays().get(step.getOverlayId());
                VolumeSettingHolder volumeHolder = (VolumeSettingHolder) holder;
                // Rows are reused: the holder's overlay is set before the bar shows its volume.
                volumeHolder.overlay = overlay;
                // Set on every bind: the bar drops its listener when its row leaves the window.
                volumeHolder.textItem.setListener(volumeHolder);
                if (overlay != null) {
                    mixerItem.update(overlay);
                    volumeHolder.textItem.update(new ValueQuantizerFloat(0f, 1f, 0.01f), ((PlayableI) overlay).getVolume());
                }
                mixerItem.update(true);
                mixerItem.setSelected(fragment.isAudioCaptureActive() && fragment.selectedStep == step.getStep());
                break;
            }
            case 3: {
                ((TextView) holder.itemView).setText(((ScenarioStep) item.second).getOverlayId());
                break;
            }
        }
    }

    public final void onSectionClick(int step) {
        AudioMixerFragment fragment = this.fragment;
        if (fragment.isAudioCaptureActive()) {
            boolean sameStep = fragment.selectedStep == step;
            fragment.stop();
            if (!sameStep) {
                // Queued behind the stop on the old capture thread, then run on the main thread
                // after the stop has handed back, so the two captures never overlap.
                fragment.captureHandler.post(() -> fragment.recyclerView.post(() -> {
                    if (fragment.isResumed() && !fragment.isAudioCaptureActive()) {
                        AudioMixerFragment.startStep(fragment, step);
                    }
                }));
            }
        } else {
            AudioMixerFragment.startStep(fragment, step);
        }
        notifyDataSetChanged();
    }
}
