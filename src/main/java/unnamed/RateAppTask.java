/*
 * Marks the rate-app prompt as handled by raising the shared counter to Integer.MAX_VALUE, stores
 * a timestamp in settings and requests an app review.
 */
package unnamed;

import com.software.illusions.unlimited.filmit.fragment.VideoProductionFragment;

public final class RateAppTask implements Runnable {
    public final long timestamp;

    public final VideoProductionFragment activity;

    public RateAppTask(VideoProductionFragment activity, long timestamp) {
        this.activity = activity;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        VideoProductionFragment.rateAppCounter = Integer.MAX_VALUE;
        // timestamp 0 stores the current time; any other value stores -1.
        activity.getSettings().setRateAppTimestamp(timestamp == 0 ? System.currentTimeMillis() : -1L);
        activity.requestAppReview();
    }
}
