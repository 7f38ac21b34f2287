package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.widget.SliderView;

/**
 * Scale marks of a slider: one per value, plus half a screen of blank items at each end, so the
 * first and last values can reach the centre line.
 */
public final class SliderAdapter extends RecyclerView.Adapter {

    public final SliderView sliderView;

    public SliderAdapter(SliderView sliderView) {
        this.sliderView = sliderView;
    }

    /**
     * Blank items before the first value, and after the last.
     */
    public final int getHelperCount() {
        return sliderView.visibleItemCount / 2;
    }

    @Override
    public int getItemCount() {
        // edgeCount holds the number of values. With 9 visible items and 20 values: 4 + 20 + 4.
        return sliderView.edgeCount + getHelperCount() * 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_scale_item, parent, false);
        SliderView.applyItemSize(sliderView, textView);
        return new ItemViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int helperCount = getHelperCount();
        boolean value = position >= helperCount && position < helperCount + sliderView.edgeCount;
        // Blank items keep their place but draw nothing.
        holder.itemView.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
    }
}
