/*
 * Drives a RecyclerView as a snapping value slider, horizontal in portrait and vertical otherwise.
 * The constructor installs an adapter, layout-change listener, layout manager, scroll listener and
 * an end-padding decoration, and all but the decoration receive this object. updateLayoutMetrics
 * derives leftoverSpace and visibleItemCount from the recycler's current size. The decoration
 * reads leftoverSpace to pad the first and last items. snapToCenter reads the center line recorded
 * during the recycler's last draw, picks the child nearest to it, clamps the result into the
 * centerable range and stores it in currentPosition.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import lombok.Getter;

import unnamed.SliderAdapter;
import unnamed.SliderChangeListener;
import unnamed.SliderLayoutChangeListener;
import unnamed.SliderLayoutManager;
import unnamed.SliderScrollListener;

public class SliderView {

    /**
     * Read once when the class loads; it is the item width in horizontal mode and the item height
     * in vertical mode.
     */
    public static final int sliderItemSize = ResourcesUtils.getDimen(R.dimen.slider_item_size);

    public final boolean horizontal;

    public final SliderRecyclerView recyclerView;
    public final SliderAdapter adapter;

    /**
     * Stored by update only after updateLayoutMetrics has run. In that formula it cancels out, so
     * it does not change visibleItemCount.
     */
    public int edgeCount;

    /**
     * Pixels along the scroll axis not filled by whole items. The decoration gives half of it to
     * each end of the list.
     */
    public int leftoverSpace;

    public int targetPosition;
    public int currentPosition;

    /**
     * Number of whole items that fit along the scroll axis. Half of it is the lowest position
     * snapToCenter can settle on.
     */
    public int visibleItemCount;

    public SliderChangeListener changeListener;

    public void setListener(SliderChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public class ItemPaddingDecoration extends RecyclerView.ItemDecoration {

        public final boolean horizontal;

        public ItemPaddingDecoration(final boolean horizontal) {
            super();

            this.horizontal = horizontal;
        }

        /**
         * Only the first and last adapter positions get offsets, each set to half of
         * leftoverSpace, rounded. For example, 45 px gives round(22.5) = 23 on each side. In
         * vertical mode position 0 is padded at the bottom and the last position at the top.
         */
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
            // Views that are being removed or are not yet bound report NO_POSITION and get no
            // offsets.
            int itemPosition = parent.getChildAdapterPosition(view);
            if (itemPosition == RecyclerView.NO_POSITION) {
                return;
            }

            if (itemPosition == 0) {
                if (horizontal) {
                    outRect.left = Math.round(leftoverSpace / 2.0f);
                } else {
                    outRect.bottom = Math.round(leftoverSpace / 2.0f);
                }
            }

            RecyclerView.Adapter adapter = parent.getAdapter();
            // A single-item list matches both this branch and the position 0 branch, so that item
            // is padded on both ends.
            if (adapter != null && itemPosition == adapter.getItemCount() - 1) {
                if (horizontal) {
                    outRect.right = Math.round(leftoverSpace / 2.0f);
                } else {
                    outRect.top = Math.round(leftoverSpace / 2.0f);
                }
            }
        }
    }

    public static class SliderRecyclerView extends RecyclerView {

        public boolean horizontal;

        public Paint linePaint;

        @Getter
        public float centerLinePosition;

        public final void initialize() {
            // Chosen the same way as SliderView's own horizontal flag, so the line drawn here runs
            // across the scroll axis.
            horizontal = FilmItApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT;

            linePaint = new Paint();
            linePaint.setColor(ResourcesUtils.getColor(R.color.colorAccent));
            linePaint.setStrokeWidth(ResourcesUtils.getDimen(R.dimen.slider_line_size));
        }

        @Override
        public void dispatchDraw(@NonNull Canvas canvas) {
            // The line is drawn after the children so it sits on top of them. centerLinePosition
            // is refreshed on every draw, and until the first draw it stays 0.
            super.dispatchDraw(canvas);

            if (horizontal) {
                centerLinePosition = Math.round(getWidth() / 2.0f);
                canvas.drawLine(centerLinePosition, 0f, centerLinePosition, getHeight(), linePaint);
            } else {
                // In vertical mode the line is shifted by half its stroke width. For example,
                // height 300 and stroke 4 give 150 + 2 = 152.
                centerLinePosition = Math.round(getHeight() / 2.0f) + Math.round(linePaint.getStrokeWidth() / 2.0f);
                canvas.drawLine(0f, centerLinePosition, getWidth(), centerLinePosition, linePaint);
            }
        }

        public SliderRecyclerView(@NonNull Context context) {
            super(context);

            initialize();
        }

        public SliderRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);

            initialize();
        }

    }

    /**
     * The text view must already have layout params. The item takes sliderItemSize along the
     * scroll axis and fills the cross axis.
     */
    public static void applyItemSize(SliderView slider, TextView textView) {
        if (slider.horizontal) {
            textView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            textView.getLayoutParams().width = sliderItemSize;
        } else {
            textView.getLayoutParams().height = sliderItemSize;
            textView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Scans only the attached children. With no children, the old currentPosition is kept and then
     * clamped the same way.
     */
    public static void snapToCenter(SliderView sliderView) {
        int smallestDiff = Integer.MAX_VALUE;
        int nearestViewPosition = sliderView.currentPosition;
        for (int i = 0; i < sliderView.recyclerView.getChildCount(); i++) {
            View child = sliderView.recyclerView.getChildAt(i);

            int centerPosition;
            if (sliderView.horizontal) {
                // Child center along the scroll axis, in the same coordinates as the recycler's
                // center line.
                centerPosition = child.getLeft() +
                        child.getWidth() / 2;
            } else {
                centerPosition = child.getBottom() -
                        child.getHeight() / 2;
            }

            // View center compared to recycler view lines position
            final int diff = Math.abs(Math.round(sliderView.recyclerView.getCenterLinePosition() - centerPosition));
            // Because the test is <=, a tie goes to the later child in child order.
            if (diff <= smallestDiff) {
                smallestDiff = diff;
                nearestViewPosition = sliderView.recyclerView.getChildAdapterPosition(child);
            }
        }

        // Check left bound
        int leftHelperBoundedPosition = sliderView.visibleItemCount / 2;
        // Positions below half the visible count are raised to it. For example, visibleItemCount 7
        // gives a lowest position of 3.
        int scrolledViewBound = nearestViewPosition;
        if (nearestViewPosition < leftHelperBoundedPosition) {
            scrolledViewBound = leftHelperBoundedPosition;
        }

        // Check right bound
        int totalItemCount = sliderView.adapter.getItemCount();
        // The last position that can be centered is totalItemCount - half - 1. For example, 20
        // items and a half of 3 give diff 17, so any nearest position of 17 or more becomes 16.
        int diff = totalItemCount - leftHelperBoundedPosition;
        if (nearestViewPosition >= leftHelperBoundedPosition && nearestViewPosition >= diff) {
            scrolledViewBound = diff - 1;
        }

        sliderView.currentPosition = scrolledViewBound;
    }

    /**
     * Must run after the recycler has a size, because it reads its width or height. For example,
     * width 900 with items of 120 gives 7 items and 60 px left over, which stays as is because 7
     * is odd. Width 1000 gives 8 items and 40 px, and since 8 is even this drops to 40 - 120 =
     * -80, so each end gets an offset of -40.
     */
    public final void updateLayoutMetrics() {
        int viewDimension;
        if (horizontal) {
            viewDimension = recyclerView.getWidth();
        } else {
            viewDimension = recyclerView.getHeight();
        }

        int visibleItems = viewDimension / sliderItemSize;

        int spaceLeftoverAfterLastItem = viewDimension - visibleItems * sliderItemSize;

        leftoverSpace = spaceLeftoverAfterLastItem;

        // edgeCount * 2 is added and then subtracted again, so this always equals visibleItems.
        visibleItemCount = edgeCount * 2 + (visibleItems - edgeCount * 2);

        if (visibleItemCount % 2 == 0) { // Even count: shrink the leftover space by one item
            spaceLeftoverAfterLastItem -= sliderItemSize;
            leftoverSpace = spaceLeftoverAfterLastItem;
        }
    }

    /**
     * currentPosition is offset by half the visible count. For example, visibleItemCount 7 and
     * valuesToDisplay 5 scroll to position 8, while targetPosition keeps the raw 5.
     */
    public void update(int valuesToDisplay, int edgePadding) {
        updateLayoutMetrics();

        currentPosition = this.visibleItemCount / 2 + valuesToDisplay;

        targetPosition = valuesToDisplay;

        edgeCount = edgePadding;

        // The adapter is refreshed before the scroll so the smooth scroll runs against the current
        // item count.
        adapter.notifyDataSetChanged();

        recyclerView.smoothScrollToPosition(currentPosition);
    }

    /**
     * The helpers receive this object while the constructor is still running. The layout metrics
     * stay 0 until updateLayoutMetrics first runs.
     */
    public SliderView(final SliderRecyclerView recyclerView) {
        super();

        this.recyclerView = recyclerView;
        // Disables the overscroll glow at both ends of the slider.
        this.recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        horizontal = FilmItApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT;

        adapter = new SliderAdapter(this);
        this.recyclerView.addOnLayoutChangeListener(new SliderLayoutChangeListener(this, this.recyclerView));
        int layoutOrientation = horizontal ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL;
        this.recyclerView.setLayoutManager(new SliderLayoutManager(this, this.recyclerView.getContext(), layoutOrientation, !horizontal, sliderItemSize));
        this.recyclerView.addItemDecoration(new ItemPaddingDecoration(horizontal));
        this.recyclerView.addOnScrollListener(new SliderScrollListener(this));
        this.recyclerView.setAdapter(adapter);
    }
}
