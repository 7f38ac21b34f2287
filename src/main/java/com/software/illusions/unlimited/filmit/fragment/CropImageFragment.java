/*
 * Crop screen for one image, whose URI is stored in the fragment's arguments. When no bitmap is
 * held yet, onViewCreated shows a blocking progress dialog and starts a CropImageTask through
 * FilmItApp.runAsync. The save button is wired to a MoreClickListener. The fragment holds the
 * state these helpers share: the bitmap, crop highlight, saving flag, content resolver and
 * MediaStore values. The parent fragment must implement Listener, whose onImageCropped takes a
 * URI, and onDestroy frees the bitmap and the crop view's state and closes the dialog if it is
 * still up.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.cut.image.CropImageView;
import com.software.illusions.unlimited.filmit.model.cut.image.HighlightView;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.widget.AnimatedButton;

import unnamed.CropImageTask;
import unnamed.CropSaveCallback;
import unnamed.MoreClickListener;

public class CropImageFragment extends ChildFragment {

    public static final String PARAM_URI = "uri";

    public ProgressDialog progressDialog;
    public CropImageView cropImageView;
    public HighlightView mCrop;
    public Bitmap bitmap;
    public boolean mSaving;
    public ContentResolver contentResolver;
    public Listener listener;
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final CropSaveCallback saveCallback = new CropSaveCallback(this, 0);
    public final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    /**
     * MediaStore values of the cropped image being saved; cleared when the screen finishes.
     */
    public final ContentValues cropData = new ContentValues();

    public static CropImageFragment newInstance(Uri uri) {
        CropImageFragment fragment = new CropImageFragment();
        // The URI is kept as a string under PARAM_URI in the arguments bundle.
        fragment.getArguments().putString(PARAM_URI, uri.toString());
        return fragment;
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.CROP_IMAGE;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent must implement Listener; any other parent makes this cast throw
        // ClassCastException.
        listener = (Listener) getParentFragment();
    }

    @Override
    public void onDestroy() {
        // The isRecycled check keeps an already released bitmap from being recycled a second time.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // Both the image and its highlight overlays are cleared.
        cropImageView.clear();
        cropImageView.mHighlightViews.clear();
        // Dismissed only while it is showing and has a window, so a dialog that was never opened
        // or is already closed is left alone.
        if (progressDialog != null && progressDialog.getWindow() != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Cleared on detach so the fragment keeps no reference to the parent it has left.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentResolver = getActivity().getContentResolver();
        cropImageView = (CropImageView) view.findViewById(R.id.image);
        AnimatedButton btnSave = (AnimatedButton) view.findViewById(R.id.save);
        btnSave.setOnClickListener(new MoreClickListener(this, 4));
        // A bitmap kept from an earlier view skips reloading. Otherwise an indeterminate,
        // non-cancelable progress dialog with the processing text appears and stays until other
        // code or onDestroy dismisses it.
        if (bitmap == null) {
            progressDialog = ProgressDialog.show(
                getAttachedActivity(),
                "",
                ResourcesUtils.getString(R.string.processing),
                true,
                false
            );
            FilmItApp.runAsync(new CropImageTask(this, 0));
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_crop_image;
    }

    public interface Listener {
        void onImageCropped(Uri uri);
    }
}
