package unnamed;

import android.content.res.ColorStateList;
import android.widget.SeekBar;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.capture.VideoCaptureController;
import com.software.illusions.unlimited.filmit.codec.encoder.video.VideoEncoder;
import com.software.illusions.unlimited.filmit.utils.DeviceUtils;
import com.software.illusions.unlimited.filmit.utils.TimeUtils;
import com.software.illusions.unlimited.filmit.widget.SpaceBarItem;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Applies a bitrate. Kind 3 runs on the capture thread and sets the running video encoder's
 * bitrate in bits per second. Kind 2 runs on a background thread for a SpaceBarItem: it measures
 * the free storage for the given total (video plus audio) bitrate and shows the result on the
 * item's view thread.
 */
public final class BitrateUpdateTask implements Runnable {
    public final Object target;
    public final int bitrate;
    public final int kind;

    public BitrateUpdateTask(VideoCaptureController controller, int bitrate, int kind) {
        this.target = controller;
        this.bitrate = bitrate;
        this.kind = kind;
    }

    public BitrateUpdateTask(SpaceBarItem spaceBarItem, int bitrate, int kind) {
        this.target = spaceBarItem;
        this.bitrate = bitrate;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                SpaceBarItem spaceBarItem = (SpaceBarItem) target;
                // A bitrate below 8 bps would divide by zero in getFreeSpace.
                DeviceUtils.FreeSpaceStat stat = DeviceUtils.getFreeSpace(Math.max(bitrate, 8));
                // For example 12.5 GB and 3 h 20 min of recording left gives "12.5 GB · 03:20:00".
                String value = String.format(Locale.US, "%.2f GB", stat.getFreeSpaceGb()) + " \u00b7 "
                        + TimeUtils.convertMillisecondsToTimeString(TimeUnit.SECONDS.toMillis(stat.getSecondsLeft()), false);
                spaceBarItem.post(() -> {
                    SeekBar seekBar = spaceBarItem.findViewById(R.id.sbi_seek_bar);
                    if (seekBar != null) {
                        seekBar.setProgress(stat.getFreeSpaceProgress());
                        seekBar.setProgressTintList(ColorStateList.valueOf(stat.getColor()));
                    }
                    spaceBarItem.valueView.setText(value);
                });
                return;
            }
            default: {
                VideoEncoder videoEncoder = ((VideoCaptureController) target).videoEncoder;
                // The encoder is gone once capture stopped; the new bitrate is then dropped.
                if (videoEncoder != null) {
                    try {
                        videoEncoder.setBitrateOnFly(bitrate);
                    } catch (Exception e) {
                        CameraLog.logException(e);
                    }
                }
            }
        }
    }
}
