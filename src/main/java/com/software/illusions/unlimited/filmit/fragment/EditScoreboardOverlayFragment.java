/*
 * Child screen for editing the scoreboard overlay that the session marks for editing, with score
 * rows shown through a ScoreboardAdapter. The parent fragment must implement Listener.
 * commitChanges calls toTable and onScoreboardChanged whenever invoked, and detaching always sends
 * onScoreboardChanged and then onScoreboardEditFinished. In tablet mode the screen fades in and
 * out. The layout's center point is fitted to the camera preview and fitted again after a fold
 * change.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.transition.Fade;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayScoreboard;
import com.software.illusions.unlimited.filmit.utils.AnimationUtils;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import java.util.concurrent.TimeUnit;

import unnamed.ScoreboardAdapter;

public class EditScoreboardOverlayFragment extends ChildFragment {

    /**
     * 90 minutes in seconds: 90 × 60 = 5400.
     */
    public static final int DEFAULT_DURATION_SECONDS = (int) TimeUnit.MINUTES.toSeconds(90);

    public OverlayScoreboard scoreboard;
    public RecyclerView scoreRecyclerView;
    public ScoreboardAdapter adapter;
    public Listener listener;

    // Writes the edited values back to the table and notifies the parent
    public static void commitChanges(EditScoreboardOverlayFragment fragment) {
        fragment.scoreboard.toTable();
        Listener listener = fragment.listener;
        if (listener != null) {
            listener.onScoreboardChanged();
        }
    }

    public static EditScoreboardOverlayFragment newInstance() {
        return new EditScoreboardOverlayFragment();
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.EDIT_SCOREBOARD_OVERLAY;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (Listener) getParentFragment();
        // The editing overlay must be an OverlayScoreboard, or this cast throws; toTable is called
        // on it as soon as it is picked up.
        scoreboard = (OverlayScoreboard) getSession().getOverlays().getEditingItem();
        scoreboard.toTable();
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        // Both notices are sent on every detach, using the listener set in onAttach.
        listener.onScoreboardChanged();
        listener.onScoreboardEditFinished();
        listener = null;
        scoreboard = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public Object getEnterTransition() {
        // Fade only in tablet mode; null elsewhere means no enter transition.
        if (getSession().isTabletMode()) {
            return AnimationUtils.setupTransition(new Fade());
        }
        return null;
    }

    @Nullable
    @Override
    public Object getReturnTransition() {
        // Same rule as the enter transition: fade in tablet mode, otherwise none.
        if (getSession().isTabletMode()) {
            return AnimationUtils.setupTransition(new Fade());
        }
        return null;
    }

    @Override
    public void onFoldStateChanged() {
        super.onFoldStateChanged();
        // Fitted again with the current cutout size, so the center point stays aligned after the
        // device folds or unfolds.
        ViewUtils.adaptCameraPreviewSize(rootView, rootView.findViewById(R.id.center_point), getCutoutSize());
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public void onRevealStartAnimationFinished() {
        super.onRevealStartAnimationFinished();
        // As with the leaderboard, rows are attached only after the reveal animation ends.
        scoreRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        scoreRecyclerView = (RecyclerView) view.findViewById(R.id.score_recycler_view);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Adds, moves and removes each animate for 330 ms.
        itemAnimator.setAddDuration(330L);
        itemAnimator.setMoveDuration(330L);
        itemAnimator.setRemoveDuration(330L);
        scoreRecyclerView.setItemAnimator(itemAnimator);
        scoreRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ScoreboardAdapter(this);
        super.onViewCreated(view, savedInstanceState);
        setActionBarTitle(R.string.change);
        ViewUtils.adaptCameraPreviewSize(view, view.findViewById(R.id.center_point), getCutoutSize());
        // Made non-clickable after the base setup, so the root does not take taps for itself.
        view.setClickable(false);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_edit_scoreboard_overlay;
    }

    public interface Listener {
        void onScoreboardChanged();
        void onScoreboardEditFinished();
    }
}
