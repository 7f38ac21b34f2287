/*
 * Counts seconds down from startTime when it is positive, and otherwise up from 0, one step per
 * handleTimeChange call. isPeriodPassed reports when a second of wall-clock time has passed since
 * its last true result.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.utils.TimeUtils;

import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.Setter;

public class Timer {

    public final int startTime;

    @Getter @Setter public Listener listener;

    @Getter public int time;

    @Getter public boolean paused = true;

    public long lastPeriodMillis;

    public Timer(int startTime) {
        this.startTime = startTime;
        reset();
    }

    public String getTimeString() {
        final long millis = TimeUnit.SECONDS.toMillis(time);
        return TimeUtils.convertMillisecondsToTimeString(millis, true);
    }

    public int handleTimeChange() {
        // While the session's capture is paused or resuming, the count stays frozen and is
        // returned unchanged.
        if (FilmItApp.getSession().isCapturePaused()
                || FilmItApp.getSession().isCaptureResume()) return time;

        if (startTime > 0) {
            // The count stops at -1 (startTime 3 gives 2, 1, 0, -1, -1). The listener fires on
            // every call, even when the value did not change.
            if (time >= 0) time--;
            if (listener != null) listener.onChanged(time);

            return time;
        }

        // Counting up: returns the value before the increment
        return time++;
    }

    public void reset() {
        if (startTime > 0) time = startTime;
        else time = 0;
    }

    public boolean shouldReset() {
        return startTime > 0 ? time != startTime : time != 0;
    }

    public boolean changeState() {
        paused = !paused;
        return paused;
    }

    public boolean isPeriodPassed() {
        // The first call only records a baseline and returns false. After that, it returns true
        // once per full second and moves the baseline forward.
        if (lastPeriodMillis == 0) lastPeriodMillis = System.currentTimeMillis();

        if (System.currentTimeMillis() - lastPeriodMillis >= 1000) {
            lastPeriodMillis = System.currentTimeMillis();
            return true;
        }

        return false;
    }

    public interface Listener {
        void onChanged(long time);
    }
}
