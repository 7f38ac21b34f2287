/*
 * Child screen for editing the leaderboard overlay that the session marks for editing. onAttach
 * calls fromTable on it, and onDetach calls toTable before telling the parent, which must
 * implement Listener, that editing has finished. That notice is sent only when edited is true. The
 * rows list is built in onViewCreated but gets its adapter only after the reveal animation ends.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayLeaderboard;
import com.software.illusions.unlimited.filmit.model.overlay.TableRow;
import com.software.illusions.unlimited.filmit.utils.RequestCode;

import unnamed.LeaderboardAdapter;

public class EditLeaderboardOverlayFragment extends ChildFragment {

    public OverlayLeaderboard leaderboard;
    public TableRow row;
    public RecyclerView rowsRecyclerView;
    public LeaderboardAdapter adapter;
    public EditLeaderboardOverlayFragment.Listener listener;
    /**
     * Starts false; the parent is notified on detach only if it has become true by then.
     */
    public boolean edited = false;

    public static EditLeaderboardOverlayFragment newInstance() {
        return new EditLeaderboardOverlayFragment();
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.EDIT_LEADERBOARD_OVERLAY;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (EditLeaderboardOverlayFragment.Listener) getParentFragment();
        // The session's editing overlay must be an OverlayLeaderboard, or this cast throws.
        leaderboard = (OverlayLeaderboard) getSession().getOverlays().getEditingItem();
        leaderboard.fromTable();
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        // toTable runs on every detach, whether or not anything was edited, and both references
        // are cleared afterwards.
        leaderboard.toTable();
        if (edited) {
            listener.onLeaderboardEditFinished();
        }
        listener = null;
        leaderboard = null;
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public void onRevealStartAnimationFinished() {
        super.onRevealStartAnimationFinished();
        // Rows are attached only once the reveal animation has finished.
        rowsRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        rowsRecyclerView = (RecyclerView) view.findViewById(R.id.rows_recycler_view);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Adds, moves and removes each animate for 330 ms.
        itemAnimator.setAddDuration(330L);
        itemAnimator.setMoveDuration(330L);
        itemAnimator.setRemoveDuration(330L);
        rowsRecyclerView.setItemAnimator(itemAnimator);
        rowsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LeaderboardAdapter(this);
        // Views and adapter are ready before the base setup runs.
        super.onViewCreated(view, savedInstanceState);
        setActionBarTitle(R.string.change);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_edit_leaderboard_overlay;
    }

    public interface Listener {
        void onLeaderboardEditFinished();
    }
}
