/*
 * Runs off the main thread, reads the image twice from its content URI (bounds first, then pixels
 * at the chosen sample size) and posts the result to the fragment's handler. The posted step owns
 * the decoded bitmap: it recycles it when the fragment has lost its view, shows an error dialog
 * when decoding gave nothing, and otherwise stores it in the fragment and shows it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.ViewImageFragment;

import java.io.InputStream;

/**
 * Action 0 (background) decodes the image of a ViewImageFragment, scaled down by powers of two to
 * about the screen size, then shows it and closes the progress dialog on the main thread.
 */
public final class ImageLoadTask implements Runnable {
    public final int action;
    public final ViewImageFragment fragment;

    public ImageLoadTask(ViewImageFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                ViewImageFragment fragment = this.fragment;
                Bitmap bitmap = null;
                // Without a context nothing is decoded; the null result still goes through the
                // posted step, so the progress dialog is closed.
                if (fragment.getContext() != null) {
                    try {
                        Uri uri = Uri.parse(fragment.getArguments().getString(ViewImageFragment.PARAM_URI));
                        DisplayMetrics metrics = fragment.getResources().getDisplayMetrics();
                        int maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        try (InputStream in = fragment.getContext().getContentResolver().openInputStream(uri)) {
                            BitmapFactory.decodeStream(in, null, options);
                        }
                        int sampleSize = 1;
                        // Doubles the sample size while the halved longer side stays at least
                        // maxSize, so the decoded longer side stays at about the screen's longer
                        // side or more. E.g. 4000x3000 on a 1080x1920 screen: 4000/2 = 2000 >=
                        // 1920 gives 2, then 4000/4 = 1000 stops, so about 2000x1500 is decoded.
                        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSize) {
                            sampleSize *= 2;
                        }
                        // Fresh options, so inJustDecodeBounds from the first pass no longer
                        // applies.
                        options = new BitmapFactory.Options();
                        options.inSampleSize = sampleSize;
                        try (InputStream in = fragment.getContext().getContentResolver().openInputStream(uri)) {
                            bitmap = BitmapFactory.decodeStream(in, null, options);
                        }
                    } catch (Exception e) {
                        // Any failure, such as a missing argument or an unreadable URI, leaves
                        // bitmap null and ends in the error dialog.
                        e.printStackTrace();
                    }
                }
                Bitmap result = bitmap;
                fragment.handler.post(() -> {
                    if (fragment.progressDialog != null && fragment.progressDialog.getWindow() != null && fragment.progressDialog.isShowing()) {
                        fragment.progressDialog.dismiss();
                    }
                    if (fragment.getView() == null) {
                        if (result != null) {
                            result.recycle();
                        }
                        return;
                    }
                    if (result == null) {
                        fragment.showErrorDialog(R.string.error_pick_media, false);
                        return;
                    }
                    fragment.bitmap = result;
                    fragment.imageView.setImageBitmap(result);
                });
                break;
            }
        }
    }
}
