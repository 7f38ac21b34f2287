/*
 * Binds the fixed gallery row of the capture destination list once, at construction. It finds the
 * destination item view, labels it with the gallery string, and installs a click that opens
 * CaptureSettingsFragment as a child of the owning fragment, revealed from the tapped view. The
 * settings are opened for recording to the gallery.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.CaptureDestinationFragment;
import com.software.illusions.unlimited.filmit.fragment.CaptureSettingsFragment;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.widget.StreamingDestinationItem;

/**
 * The "gallery" (record to the device) row of the capture destinations; a tap opens the gallery
 * recording settings.
 */
public final class GalleryViewHolder extends RecyclerView.ViewHolder {
    public final CaptureDestinationFragment fragment;
    public final StreamingDestinationItem item;

    public GalleryViewHolder(CaptureDestinationFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.item = itemView.findViewById(R.id.custom_rtmp_item);
        item.nameView.setText(ResourcesUtils.getString(R.string.gallery));
        // Nothing is bound per position, so the same label and click stay valid however the row is
        // recycled.
        itemView.setOnClickListener(v -> fragment.addChildFragment(
                CaptureSettingsFragment.newInstance(CaptureConfig.Type.RECORD, CaptureConfig.Destination.GALLERY, false)
                        .addRevealPoint(v)));
    }
}
