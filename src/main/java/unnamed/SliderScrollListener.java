package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.widget.SliderView;

/**
 * Turns user scrolls of a slider into progress reports. Progress is the centred item minus the
 * blank items before the first value. Scrolls made by code are not reported.
 */
public final class SliderScrollListener extends RecyclerView.OnScrollListener {

    public final SliderView sliderView;
    /**
     * True from the start of a drag until the list comes to rest.
     */
    public boolean tracking;
    public int lastPosition = RecyclerView.NO_POSITION;

    public SliderScrollListener(SliderView sliderView) {
        this.sliderView = sliderView;
    }

    public final int getProgress() {
        return sliderView.currentPosition - sliderView.visibleItemCount / 2;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        SliderView sliderView = this.sliderView;
        switch (newState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (!tracking) {
                    tracking = true;
                    SliderView.snapToCenter(sliderView);
                    lastPosition = sliderView.currentPosition;
                    if (sliderView.changeListener != null) {
                        sliderView.changeListener.onStartTrackingTouch(getProgress());
                    }
                }
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                if (tracking) {
                    tracking = false;
                    SliderView.snapToCenter(sliderView);
                    sliderView.targetPosition = getProgress();
                    // Settles the nearest value on the centre line; that scroll is not tracked.
                    recyclerView.smoothScrollToPosition(sliderView.currentPosition);
                    if (sliderView.changeListener != null) {
                        sliderView.changeListener.onStopTrackingTouch(getProgress());
                    }
                }
                break;
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (!tracking) {
            return;
        }
        SliderView sliderView = this.sliderView;
        SliderView.snapToCenter(sliderView);
        if (sliderView.currentPosition != lastPosition) {
            lastPosition = sliderView.currentPosition;
            if (sliderView.changeListener != null) {
                sliderView.changeListener.onProgressChanged(getProgress());
            }
        }
    }
}
