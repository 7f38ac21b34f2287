/*
 * Scoreboard variant of the leaderboard overlay editor: it creates an OverlayScoreboard, tags it
 * with the scoreboard type and requests scoreboard content through pickContent. It also receives
 * callbacks from EditScoreboardOverlayFragment, where each change redraws the overlay and
 * refreshes the settings. In fast-editing mode the screen goes straight to content picking and
 * closes when editing ends.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayScoreboard;
import com.software.illusions.unlimited.filmit.utils.RequestCode;

public class AddScoreboardOverlayFragment extends AddLeaderboardOverlayFragment implements EditScoreboardOverlayFragment.Listener {
    public static AddScoreboardOverlayFragment newInstance() {
        return new AddScoreboardOverlayFragment();
    }

    @Override
    public Overlay createDefaultOverlay() {
        return new OverlayScoreboard();
    }

    @Override
    public int[] getLayoutsForCache() {
        // Layouts for the dialogs and the scoreboard editor this screen can open, listed so they
        // can be cached before use.
        return new int[] {
                R.layout.fr_dialog,
                R.layout.fr_select_value,
                R.layout.fr_color_picker_dialog,
                R.layout.fr_edit_scoreboard_overlay
        };}

    @Override
    public int getLayoutResId() {
        return R.layout.fr_add_scoreboard_overlay;
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.ADD_SCOREBOARD_OVERLAY;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        overlay.setType(Overlay.Type.SCOREBOARD.ordinal());
    }

    @Override
    public void onPickContentClick() {
        pickContent("scoreboard/*");
    }

    @Override
    public void onScoreboardChanged() {
        // Redraws the overlay with the changed scoreboard, then refreshes the settings.
        updateTextOverlay();
        updateUi();
    }

    @Override
    public void onScoreboardEditFinished() {
        // In fast-editing mode the screen closes as soon as scoreboard editing ends; otherwise it
        // stays open for further settings.
        if(getSession().getOverlays().isFastEditing()) {
            finish();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fast editing starts content picking at once; otherwise the overlay is drawn from its
        // current state.
        if(getSession().getOverlays().isFastEditing()) {
            onPickContentClick();
        } else {
            updateTextOverlay();
        }
    }
}
