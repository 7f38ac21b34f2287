/*
 * Syncs the player timeline, the time label and the time check with playback. After every run,
 * even one that throws, it posts the fragment's progressUpdater again with the timer step.
 */
package com.software.illusions.unlimited.filmit.fragment;

import java.util.concurrent.TimeUnit;

import com.software.illusions.unlimited.filmit.utils.TimeUtils;

public final class TimelineUpdater implements Runnable {

    public final MediaPlayerFragment fragment;

    public TimelineUpdater (MediaPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            int currentPosition = fragment.getCurrentPosition() - MediaPlayerFragment.getTrimStartMillis(fragment);
            if (fragment.completed) {
                currentPosition = fragment.getDuration();
            }

            // Progress is on a 0–1000 scale: the position since trim start divided by the span
            // from trim start to trim end, or to the full duration when not trimmed. For example,
            // a trim of 2000–12000 ms at position 7000 ms gives 5000/10000 × 1000 = 500.
            fragment.timeline
                           .setProgress((int)((float)currentPosition / (float)((fragment.getCurrentTask().getTrimRange().isTrim()
                                                                                ? (int)TimeUnit.MICROSECONDS.toMillis(fragment.getCurrentTask().getTrimRange().getEndTimestamp())
                                                                                : fragment.getDuration()) - MediaPlayerFragment.getTrimStartMillis(fragment)) * (float)1000.0));

            fragment.timeView.setText(TimeUtils.convertMillisecondsToTimeString(currentPosition, true));

            // checkTime gets the raw player position while playing and the completed value after
            // completion.
            fragment.checkTime(!fragment.completed
                                   ? fragment.getCurrentPosition()
                                   : currentPosition);

        } catch (final Exception e) {
            e.printStackTrace();
        }

        fragment.progressHandler.postDelayed(fragment.progressUpdater, fragment.getTimerStep());
    }
}
