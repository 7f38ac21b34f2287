/*
 * Connects a SeekBar to a MediaPlayerFragment's playback position. Starting a touch pauses
 * playback and records whether it was playing, and progress changes during the drag seek live.
 * Ending the touch seeks once more, hands the progress to the fragment and clears tracking.
 * Progress is read on a 0 to 1000 scale and mapped onto either the trim range or the full
 * duration.
 */
package unnamed;

import android.widget.SeekBar;

import com.software.illusions.unlimited.filmit.fragment.MediaPlayerFragment;
import com.software.illusions.unlimited.filmit.model.cut.video.Bookmark;

import java.util.concurrent.TimeUnit;

public final class SeekBarController implements SeekBar.OnSeekBarChangeListener {
    public final MediaPlayerFragment fragment;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, so progress changes outside
     * a drag do not seek.
     */
    public boolean tracking;

    public SeekBarController(MediaPlayerFragment fragment) {
        this.fragment = fragment;
        tracking = false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(tracking) {
            // For example, progress 250 with a 20000 ms span and a trim start of 3000 ms seeks to
            // 0.25 * 20000 + 3000 = 8000 ms.
            float percent = (float)progress / 1000.0F;
            MediaPlayerFragment fragment = this.fragment;
            Bookmark trimRange = fragment.getCurrentTask().getTrimRange();
            int duration;
            if(trimRange.isTrim()) {
                // The trim end timestamp is in microseconds and is converted to milliseconds, and
                // the trim start is subtracted from it to give the duration.
                duration = (int)(TimeUnit.MICROSECONDS.toMillis(trimRange.getEndTimestamp()) - MediaPlayerFragment.getTrimStartMillis(fragment));
            } else {
                duration = fragment.getDuration();
            }

            fragment.seekTo((int)(percent * duration + MediaPlayerFragment.getTrimStartMillis(fragment)));
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
        MediaPlayerFragment fragment = this.fragment;
        // isPlaying is read before pause is called, so the saved flag reflects playback at the
        // moment the drag began.
        fragment.resumeAfterSeek = fragment.isPlaying();
        fragment.completed = false;
        fragment.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        float percent = (float)seekBar.getProgress() / 1000.0F;
        MediaPlayerFragment fragment = this.fragment;
        Bookmark trimRange = fragment.getCurrentTask().getTrimRange();
        int duration;
        if(trimRange.isTrim()) {
            duration = (int)(TimeUnit.MICROSECONDS.toMillis(trimRange.getEndTimestamp()) - MediaPlayerFragment.getTrimStartMillis(fragment));
        } else {
            duration = fragment.getDuration();
        }

        // The final seek repeats the live computation from the bar's current progress, so the end
        // position is applied even if no progress change arrived during the drag.
        fragment.seekTo((int)(percent * duration + MediaPlayerFragment.getTrimStartMillis(fragment)));
        fragment.handleStopTrackingTouch(seekBar.getProgress());
        // tracking is cleared last, after handleStopTrackingTouch has run.
        tracking = false;
    }
}
