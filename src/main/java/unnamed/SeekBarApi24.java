package unnamed;

import android.widget.SeekBar;

/**
 * Calls the API 24 seek bar method that animates the progress change.
 */
public final class SeekBarApi24 {

    public static void setProgress(SeekBar seekBar, int progress) {
        seekBar.setProgress(progress, true);
    }
}
