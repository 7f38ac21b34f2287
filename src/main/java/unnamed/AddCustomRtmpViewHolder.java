package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.fragment.CaptureDestinationFragment;
import com.software.illusions.unlimited.filmit.fragment.CrStreamingSettingsFragment;

/**
 * The last row of the capture destinations: a tap opens the custom RTMP settings for a new
 * destination (nothing is being edited).
 */
public final class AddCustomRtmpViewHolder extends RecyclerView.ViewHolder {
    public final CaptureDestinationFragment fragment;

    public AddCustomRtmpViewHolder(CaptureDestinationFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        itemView.setOnClickListener(v -> {
            fragment.getSession().getRtmpDestinations().setEditingItem(null);
            fragment.addChildFragment(CrStreamingSettingsFragment.newInstance().addRevealPoint(v));
        });
    }
}
