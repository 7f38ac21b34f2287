package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.widget.SliderView;

/**
 * Linear layout of a slider whose smooth scrolls end with the target item on the centre line.
 */
public final class SliderLayoutManager extends LinearLayoutManager {

    public final SliderView sliderView;
    public final int itemSize;

    public SliderLayoutManager(SliderView sliderView, Context context, int orientation, boolean reverseLayout, int itemSize) {
        super(context, orientation, reverseLayout);
        this.sliderView = sliderView;
        this.itemSize = itemSize;
    }

    /**
     * Position of the centre line along the scroll axis. Before the first draw it is taken as the
     * middle of the list.
     */
    public final float getCenterLine() {
        SliderView.SliderRecyclerView recyclerView = sliderView.recyclerView;
        float centerLine = recyclerView.getCenterLinePosition();
        if (centerLine == 0) {
            centerLine = (sliderView.horizontal ? recyclerView.getWidth() : recyclerView.getHeight()) / 2f;
        }
        return centerLine;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (position < 0 || position >= state.getItemCount()) {
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {

            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                if (!sliderView.horizontal) {
                    return 0;
                }
                // Distance that brings the item centre onto the line.
                return Math.round(getCenterLine() - (view.getLeft() + itemSize / 2f));
            }

            @Override
            public int calculateDyToMakeVisible(View view, int snapPreference) {
                if (sliderView.horizontal) {
                    return 0;
                }
                return Math.round(getCenterLine() - (view.getBottom() - itemSize / 2f));
            }

            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // About 100 ms per item, whatever the screen density.
                return 100f / itemSize;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
