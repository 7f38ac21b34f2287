/*
 * Any action other than 0 saves. A save reads fragment.bitmap and fragment.mCrop, which only the
 * main-thread part of a successful load sets, so a load must complete first. Both paths do their
 * file work on the calling thread and then post the outcome to the fragment's handler.
 */
package unnamed;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.software.illusions.unlimited.filmit.fragment.CropImageFragment;
import com.software.illusions.unlimited.filmit.fragment.FragmentRunnable;
import com.software.illusions.unlimited.filmit.model.cut.image.HighlightView;
import com.software.illusions.unlimited.filmit.utils.FileUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Background work of the crop screen. Action 0 decodes the image (scaled down by powers of two to
 * about the screen size) and shows it with a crop rectangle over its middle 80%; a failure shows
 * the load error (FragmentRunnable 2). Action 1 writes the cropped area as a new image in the
 * gallery folder and finishes the screen with its uri (DispatchRunnable 3); a failure is handed
 * to the fragment's saveCallback.
 */
public final class CropImageTask implements Runnable {
    public final int action;
    public final CropImageFragment fragment;

    public CropImageTask(CropImageFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                load();
                break;
            default:
                save();
                break;
        }
    }

    public final void load() {
        CropImageFragment fragment = this.fragment;
        Bitmap bitmap = null;
        try {
            // The image uri comes from the fragment's arguments under PARAM_URI.
            Uri uri = Uri.parse(fragment.getArguments().getString(CropImageFragment.PARAM_URI));
            DisplayMetrics metrics = fragment.getResources().getDisplayMetrics();
            // The longer screen side sets the target size for the decode.
            int maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions. That stream is used up, so the pixels are
            // decoded from a second stream.
            options.inJustDecodeBounds = true;
            try (InputStream in = fragment.contentResolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sampleSize = 1;
            // The sample size doubles while the next halving still leaves the longer side at or
            // above maxSize. Example: 6000x4000 with maxSize 2340 gives 6000/2 = 3000, so the size
            // becomes 2. Then 6000/4 = 1500 stops the loop, and the image decodes at 3000x2000.
            // Failed bounds leave outWidth at -1, so the size stays 1.
            while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSize) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            try (InputStream in = fragment.contentResolver.openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            // Errors are only printed here. The null bitmap below sends them to the error
            // runnable.
            e.printStackTrace();
        }
        if (bitmap == null) {
            fragment.handler.post(new FragmentRunnable(fragment, 2));
            return;
        }
        Bitmap result = bitmap;
        fragment.handler.post(() -> {
            // Once the fragment's view is gone, nothing will show the bitmap, so it is recycled at
            // once.
            if (fragment.getView() == null) {
                result.recycle();
                return;
            }
            // The dialog is dismissed only while it still has a window and is showing.
            if (fragment.progressDialog != null && fragment.progressDialog.getWindow() != null && fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
            }
            fragment.bitmap = result;
            fragment.cropImageView.setImageBitmap(result);
            int width = result.getWidth();
            int height = result.getHeight();
            // The inset is 10% on each side. For 1000x800 the rectangle is (100, 80, 900, 720).
            RectF cropRect = new RectF(width * 0.1f, height * 0.1f, width * 0.9f, height * 0.9f);
            HighlightView highlightView = new HighlightView(fragment.cropImageView, new Rect(0, 0, width, height), cropRect);
            // Earlier highlights are cleared so that only this rectangle is shown and used for the
            // crop.
            fragment.cropImageView.mHighlightViews.clear();
            fragment.cropImageView.add(highlightView);
            // save reads the crop bounds from mCrop.
            fragment.mCrop = highlightView;
        });
    }

    public final void save() {
        CropImageFragment fragment = this.fragment;
        Bitmap cropped = null;
        Uri uri = null;
        try {
            Rect r = fragment.mCrop.getCropRect();
            // Bitmap.createBitmap throws if the rectangle reaches past the bitmap, and that
            // exception goes to the failure path.
            cropped = Bitmap.createBitmap(fragment.bitmap, r.left, r.top, r.width(), r.height());
            String extension = fragment.compressFormat == Bitmap.CompressFormat.PNG ? FileUtils.EXTENSION_PNG : FileUtils.EXTENSION_JPG;
            // The US locale keeps the timestamp digits ASCII whatever the device language.
            String fileName = FileUtils.FILE_IMG_PREFIX_DEFAULT + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + extension;
            // In the NEW_API case the image is inserted into MediaStore under the gallery's
            // relative path. Otherwise FileUtils creates the uri.
            if (FileUtils.NEW_API) {
                ContentValues values = fragment.cropData;
                // cropData is reused between saves, so old keys are cleared first.
                values.clear();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE,
                        fragment.compressFormat == Bitmap.CompressFormat.PNG ? FileUtils.FILE_MIME_TYPE_PNG : FileUtils.FILE_MIME_TYPE_JPEG);
                values.put(MediaStore.Images.Media.RELATIVE_PATH, FileUtils.getGalleryAppPath());
                uri = fragment.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                uri = FileUtils.createImageUri(fileName);
            }
            // A missing uri or stream counts as a failure, like any exception.
            if (uri == null) {
                throw new IllegalStateException("No output for the cropped image");
            }
            try (OutputStream out = fragment.contentResolver.openOutputStream(uri)) {
                // The quality is 100, which PNG ignores. A false result from compress also counts
                // as a failure.
                if (out == null || !cropped.compress(fragment.compressFormat, 100, out)) {
                    throw new IllegalStateException("Cropped image not written");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the cropped bitmap is recycled and any entry already created is deleted,
            // so that no empty file remains.
            if (cropped != null) {
                cropped.recycle();
            }
            if (uri != null) {
                FileUtils.deleteMediaFile(uri);
            }
            fragment.handler.post(fragment.saveCallback);
            return;
        }
        // On success the bitmap is not recycled, because it is handed to the DispatchRunnable
        // along with the uri.
        fragment.handler.post(new DispatchRunnable(fragment, cropped, uri, 3));
    }
}
