package unnamed;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.software.illusions.unlimited.filmit.widget.SliderView;

/**
 * Measures the slider again when its list changes size and puts the current value back on the
 * centre line. The work is posted, so it does not run inside the layout pass.
 */
public final class SliderLayoutChangeListener implements View.OnLayoutChangeListener, Runnable {

    public final SliderView sliderView;
    public final SliderView.SliderRecyclerView recyclerView;

    public SliderLayoutChangeListener(SliderView sliderView, SliderView.SliderRecyclerView recyclerView) {
        this.sliderView = sliderView;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a new size changes the metrics; other layout passes are ignored.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            recyclerView.removeCallbacks(this);
            recyclerView.post(this);
        }
    }

    @Override
    public final void run() {
        SliderView sliderView = this.sliderView;
        sliderView.updateLayoutMetrics();
        // targetPosition keeps the progress, so the value stays the same with the new helper count.
        sliderView.currentPosition = sliderView.visibleItemCount / 2 + sliderView.targetPosition;
        recyclerView.invalidateItemDecorations();
        sliderView.adapter.notifyDataSetChanged();

        int size = sliderView.horizontal ? recyclerView.getWidth() : recyclerView.getHeight();
        ((LinearLayoutManager) recyclerView.getLayoutManager())
                .scrollToPositionWithOffset(sliderView.currentPosition, (size - SliderView.sliderItemSize) / 2);
    }
}
