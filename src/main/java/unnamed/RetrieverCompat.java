package unnamed;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

/**
 * Takes a frame already scaled to the given size, natively from API 27 and by scaling the full
 * frame before that.
 */
public final class RetrieverCompat {

    public static final long FRAME_TIME_US = 1000L;

    private RetrieverCompat() {
    }

    public static Bitmap getScaledFrame(MediaMetadataRetriever retriever, int width, int height) {
        if (Build.VERSION.SDK_INT >= 27) {
            return retriever.getScaledFrameAtTime(FRAME_TIME_US, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height);
        }
        Bitmap frame = retriever.getFrameAtTime(FRAME_TIME_US, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        if (frame == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
        if (scaled != frame) {
            frame.recycle();
        }
        return scaled;
    }
}
