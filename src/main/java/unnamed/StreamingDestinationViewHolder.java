package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.CaptureDestinationFragment;
import com.software.illusions.unlimited.filmit.widget.StreamingDestinationItem;

/**
 * A saved custom RTMP destination row; the adapter binds it and sets its click listener.
 */
public final class StreamingDestinationViewHolder extends RecyclerView.ViewHolder {
    public final CaptureDestinationFragment fragment;
    public final StreamingDestinationItem item;

    public StreamingDestinationViewHolder(CaptureDestinationFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.item = itemView.findViewById(R.id.custom_rtmp_item);
    }
}
