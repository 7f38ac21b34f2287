/*
 * Base for media player screens that mark one time range in the loaded clip and then act on it.
 * The range lives in a Bookmark in microseconds while the player reports milliseconds, so every
 * exchange converts units. The trim button sets the start, then the end, then clears the range.
 * Each change redraws the timeline selection as fractions of the duration, refreshes the buttons
 * and calls onBookmarkChanged. Subclasses decide through canCut, canProcess and handleMode which
 * controls apply, and onProcessMedia runs on the done button. Replay plays the range, and
 * checkTime pauses playback at its end.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.cut.video.Bookmark;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.AnimatedButton;

import java.util.concurrent.TimeUnit;

public abstract class SelectBookmarkFragment extends MediaPlayerFragment {

    protected Bookmark bookmark = new Bookmark();
    /**
     * True only while playing after a replay click. checkTime clears it when the end is reached,
     * so ordinary playback is never stopped by the bookmark.
     */
    public boolean replaying = false;

    public TextView modeView;
    public AnimatedButton replayButton, trimButton, doneButton;

    @Override
    public void checkTime(long currentTime) {
        super.checkTime(currentTime);
        if (replaying) {
            // The end is stored in microseconds: 5,000,000 µs becomes 5000 ms for comparison with
            // the player time.
            if (currentTime >= TimeUnit.MICROSECONDS.toMillis(bookmark.getEndTimestamp())) {
                replaying = false;
                performPause();
            }
        }
    }

    public long getCurrentPoint() {
        // Converts player milliseconds to bookmark microseconds: 1500 ms gives 1,500,000 µs.
        return TimeUnit.MILLISECONDS.toMicros(getCurrentPosition());
    }

    public long getDurationPoint() {
        return TimeUnit.MILLISECONDS.toMicros(getDuration());
    }

    public void handleButtonsVisibility() {
        // Replay shows once a start point exists. Otherwise it is hidden but keeps its space on
        // cuttable media, or is removed from the layout when cutting is not possible.
        if (bookmark.hasStartPoint()) {
            ViewUtils.visible(replayButton);
        } else {
            if (canCut()) {
                ViewUtils.invisible(replayButton);
            } else {
                ViewUtils.gone(replayButton);
            }
        }
        handleMode();

        if (canProcess()) {
            ViewUtils.visible(doneButton);
        } else {
            ViewUtils.invisible(doneButton);
        }

        if (canCut()) {
            ViewUtils.visible(trimButton);
        } else {
            ViewUtils.gone(trimButton);
        }

        // The trim icon shows the next action: delete when a range exists, cut otherwise.
        if (bookmark.isTrim()) {
            trimButton.open(R.drawable.ic_delete);
        } else {
            trimButton.open(R.drawable.ic_cut_production);
        }
    }

    public abstract boolean canCut();

    public abstract boolean canProcess();

    public abstract void handleMode();

    public abstract void onProcessMedia();

    /**
     * Hook for subclasses, empty by default. It is called after every change made with the trim
     * button.
     */
    public void onBookmarkChanged(Bookmark bookmark) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.done_btn: {
                onProcessMedia();
                break;
            }
            case R.id.replay_btn: {
                // Seeks before setting the flag and playing, so checkTime measures from the start
                // of the range.
                seekTo((int)TimeUnit.MICROSECONDS.toMillis(bookmark.getStartTimestamp()));
                replaying = true;
                performPlay();
                break;
            }
            case R.id.trim_btn: {
                if (bookmark.isTrim()) {
                    bookmark.reset();
                } else {
                    // The second press sets the end. If the player is before the start, the two
                    // are swapped so the start never exceeds the end: a start of 8,000,000 with a
                    // current point of 3,000,000 gives a range of 3,000,000 to 8,000,000.
                    if (bookmark.hasStartPoint()) {
                        long currPoint = getCurrentPoint();
                        if (bookmark.getStartTimestamp() > currPoint) {
                            bookmark.setEndTimestamp(bookmark.getStartTimestamp());
                            bookmark.setStartTimestamp(currPoint);
                        } else {
                            bookmark.setEndTimestamp(currPoint);
                        }
                    } else {
                        // The first press makes an empty range at the current point, so both start
                        // and end exist.
                        bookmark.setStartTimestamp(getCurrentPoint());
                        bookmark.setEndTimestamp(getCurrentPoint());
                    }
                }
                // The range is drawn as fractions of the duration: 3 s to 8 s of a 10 s clip gives
                // 0.3 and 0.8.
                timeline.setRange(
                        (float)bookmark.getStartTimestamp() / (float)getDurationPoint(),
                        (float)bookmark.getEndTimestamp() / (float)getDurationPoint()
                );
                handleButtonsVisibility();
                onBookmarkChanged(bookmark);
                break;
            }
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // Trim stays gone from onViewCreated until the media is prepared, and is shown here only
        // when the subclass allows cutting.
        if (canCut()) {
            ViewUtils.visible(trimButton);
        }
        trimButton.open(R.drawable.ic_cut_production);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        modeView = view.findViewById(R.id.mode_view);
        replayButton = view.findViewById(R.id.replay_btn);
        replayButton.setOnClickListener(this);
        trimButton = view.findViewById(R.id.trim_btn);
        trimButton.setOnClickListener(this);
        doneButton = view.findViewById(R.id.done_btn);
        doneButton.setOnClickListener(this);

        timeline.setDrawSelection(true);
        ViewUtils.gone(trimButton);
    }

    @Override
    public void pause() {
        super.pause();
        if (bookmark.hasStartPoint()) {
            ViewUtils.visible(replayButton);
        } else {
            if (canCut()) {
                ViewUtils.invisible(replayButton);
            } else {
                ViewUtils.gone(replayButton);
            }
        }
    }

    @Override
    public void play() {
        super.play();
        if (canCut()) {
            ViewUtils.invisible(replayButton);
        } else {
            ViewUtils.gone(replayButton);
        }
    }

    public void setBookmark(Bookmark bookmark) {
        this.bookmark = bookmark;
        // Same redraw as the trim path, but onBookmarkChanged is not called, so setting the
        // bookmark from outside does not echo back to the subclass.
        timeline.setRange(
                (float)bookmark.getStartTimestamp() / (float)getDurationPoint(),
                (float)bookmark.getEndTimestamp() / (float)getDurationPoint()
        );
        handleButtonsVisibility();
    }

    public void setMode(String title) {
        modeView.setText(title);
        // A null or empty title hides the mode label.
        ViewUtils.visible(!TextUtils.isEmpty(title), modeView);
    }

    @Override
    public boolean shouldAutoStart() {
        return false;
    }

    @Override
    public long getTimerStep() {
        return 50;//20 updates per second
    }

}
