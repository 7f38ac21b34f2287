/*
 * Handles a tap on one entry of the fragment's camera list, found by its stored position. A screen
 * entry goes through screen selection and then triggers the screen button. Any other camera is
 * switched to directly. The onSelected callback runs in both cases.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.view.View;

import com.software.illusions.unlimited.filmit.model.Camera;

import unnamed.CameraSwitchCallback;

public final class CameraSelectClickListener implements View.OnClickListener {

    public final VideoProductionFragment fragment;
    /**
     * Index into fragment.cameras, read at click time, so the list must still hold an entry at
     * this index when tapped.
     */
    public final int position;
    public final CameraSwitchCallback onSelected;


    public CameraSelectClickListener(VideoProductionFragment fragment, int position,
            CameraSwitchCallback onSelected) {
        this.fragment = fragment;
        this.position = position;
        this.onSelected = onSelected;
    }


    @Override
    public void onClick(View view) {
        VideoProductionFragment fragment = this.fragment;
        Camera camera = fragment.cameras.get(position);
        if (camera.isScreen()) {
            fragment.handleScreenSelection(view);

            // In the screen branch the callback runs after handleScreenSelection and before the
            // screen button is clicked in code.
            onSelected.run();
            fragment.screenButton.performClick();
        } else {
            fragment.changeCamera(camera);

            onSelected.run();
        }
    }

}
