/*
 * Shows a live camera preview next to a list of filter names and records the chosen filter. The
 * parent fragment, cast to Listener on attach, gets each filter change and a close notice. The
 * list adapter is built only after the reveal animation ends, from a string array, with the stored
 * filter preselected. Item clicks run through handleItemClick to informListener, which saves the
 * adapter's selected position to settings, tells the listener and rebinds the list. The preview
 * starts in onViewCreated and is stopped in both onDestroyView and onDestroy.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.CameraPreview;
import com.software.illusions.unlimited.filmit.widget.PhotoButton;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import unnamed.FiltersAdapter;

public class FiltersFragment extends ChildFragment {

    public static final int DEFAULT_FILTER_INDEX = 0;
    public static final long ONE_SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1);

    /**
     * Implemented by the parent fragment: onFilterChanged fires on each selection, and
     * onFiltersClosed fires from finish.
     */
    public interface Listener extends CameraFragment.Listener {
        void onFilterChanged(int filterIndex);
        void onFiltersClosed();
    }

    public Listener listener;
    public PhotoButton photoButton;
    public CameraPreview cameraPreview;
    public RecyclerView recyclerView;
    public FiltersAdapter filtersAdapter;

    public static FiltersFragment newInstance() {
        return new FiltersFragment();
    }

    public void bind(TextView view, String text) {
        view.setText(text);
    }

    @Override
    public void finish() {
        // The close notice goes out before the field is cleared, so the parent learns of it once
        // and no later call reaches it.
        if (listener != null) {
            listener.onFiltersClosed();
        }
        listener = null;
        super.finish();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_filters;
    }

    @Override
    public int[] getLayoutsForCache() {
        return new int[] {
                R.layout.fr_dialog
        };
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.FILTERS;
    }

    public void handleItemClick() {
        informListener();
    }

    /**
     * Returns the selected filter's name, or "" when the position is -1. Example: selectedPosition
     * 2 writes 2 to settings, sends 2 to the listener, rebinds rows and returns items.get(2).
     * handleItemClick ignores the returned name.
     */
    public String informListener() {
        // -1 means no filter is selected
        int filterIndex = recyclerView != null ? filtersAdapter.selectedPosition : -1;
        if (filterIndex != -1) {
            String filterName = filtersAdapter.items.get(filterIndex);

            getSettings().setFilter(filterIndex);
            if (listener != null) {
                listener.onFilterChanged(filterIndex);
            }
            // Rebinds every row so each one sees the new selected position.
            filtersAdapter.notifyDataSetChanged();
            return filterName;
        }
        return "";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the parent fragment is not a Listener; a null
        // parent leaves listener null, which every use checks.
        listener = (Listener) getParentFragment();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.photo_button:
                Uri uri = photoButton.getPhotoUri();
                // A stored photo URI is cleared before the async task runs, so the next click
                // takes the other branch; the task codes 8 and 3 are passed through unchanged.
                if (uri != null) {
                    photoButton.setPhotoUri(null, null);
                    FilmItApp.runAsync(new FragmentTask(8, this, uri));
                } else {
                    FilmItApp.runAsync(new FragmentRunnable(this, 3));
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        cameraPreview.stop();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        cameraPreview.stop();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the preview buffer size on each resume.
        cameraPreview.setDefaultBufferSize();
    }

    @Override
    public void onRevealStartAnimationFinished() {
        super.onRevealStartAnimationFinished();
        // The adapter is created here rather than in onViewCreated, so the list stays empty until
        // the reveal animation ends.
        ArrayList<String> filters = ResourcesUtils.getStringArray(R.array.filters);
        int selectedPosition = getSettings().getFilter();
        filtersAdapter = new FiltersAdapter(this, filters, selectedPosition);
        recyclerView.setAdapter(filtersAdapter);
        recyclerView.scrollToPosition(selectedPosition);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        setActionBarTitle(ResourcesUtils.getString(R.string.filters));
        ViewUtils.adaptCameraPreviewSize(v, v.findViewById(R.id.center_point), getCutoutSize());
        cameraPreview = v.findViewById(R.id.camera_preview);
        // onAttach runs before onViewCreated, so the listener handed to the preview is already the
        // parent fragment.
        cameraPreview.start(listener, getClass().getSimpleName());
        photoButton = v.findViewById(R.id.photo_button);
        photoButton.setOnClickListener(this);
        recyclerView = v.findViewById(R.id.filters_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void stopPhotoCapture(Uri uri, boolean toDisk) {
        photoButton.stopPhotoCapture(uri, toDisk);
    }
}
