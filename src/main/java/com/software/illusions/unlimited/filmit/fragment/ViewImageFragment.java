/*
 * Displays an image, identified by a Uri passed as a string argument, in a zoomable
 * TouchImageView. When the view is created and no bitmap is held yet, it shows a blocking progress
 * dialog and runs an ImageLoadTask off the main thread through FilmItApp.runAsync, passing this
 * fragment to the task. onDestroy recycles whatever bitmap is held and dismisses the dialog if it
 * is still up. The external gallery button gets a click handler only when that purchasable feature
 * is enabled.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.app.ProgressDialog;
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
import com.software.illusions.unlimited.filmit.model.cut.image.TouchImageView;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.widget.AnimatedButton;

import unnamed.IdleTimeoutTask;
import unnamed.ImageLoadTask;
import unnamed.MoreClickListener;

public class ViewImageFragment extends ChildFragment {
    public static final String PARAM_URI = "uri";
    public Bitmap bitmap;
    public AnimatedButton externalGalleryButton;
    public ProgressDialog progressDialog;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final IdleTimeoutTask pendingTask = new IdleTimeoutTask(this, 10);
    public TouchImageView imageView;

    /**
     * Stores the Uri as a string under PARAM_URI; a null uri throws a NullPointerException at
     * toString().
     */
    public static ViewImageFragment newInstance(Uri uri) {
        ViewImageFragment fragment = new ViewImageFragment();
        fragment.getArguments().putString(PARAM_URI, uri.toString());
        return fragment;
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.VIEW_IMAGE;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_view_image;
    }

    @Override
    public void onDestroy() {
        // Recycles only a bitmap that is still live. The field keeps pointing at the recycled
        // bitmap afterwards.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        // Dismisses only a dialog that has a window and is showing, so a dialog that is already
        // gone is left alone.
        if (progressDialog != null && progressDialog.getWindow() != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = view.findViewById(R.id.image);
        externalGalleryButton = view.findViewById(R.id.external_gallery_btn);

        // When the feature is disabled, the button is left without a click listener from this
        // fragment.
        if (isFeatureEnabled(PurchaseFragment.Feature.EXTERNAL_GALLERY)) {
            externalGalleryButton.setOnClickListener(new MoreClickListener(this, 21));
        }

        // A bitmap already held skips both the dialog and the load, so recreating the view does
        // not load the image again.
        if (bitmap == null) {
            // Empty title, indeterminate, and not cancelable, so the user cannot dismiss it while
            // the load runs.
            progressDialog = ProgressDialog.show(getAttachedActivity(), "", ResourcesUtils.getString(R.string.processing), true, false);
            FilmItApp.runAsync(new ImageLoadTask(this, 0));
        }
    }
}
