/*
 * Shows the capture destination list: an offline section with local and remote-camera entries, and
 * a live section with one row per saved custom RTMP configuration. Results from the settings and
 * schedule screens arrive through the listener interfaces it implements. Custom RTMP configs are
 * added to or removed from the session list, after which rows are rebuilt, the list is saved and
 * the event is passed on to the parent's listener. Rows are first built when the reveal animation
 * ends. On destroy, the RTMP listener is cleared and the list is saved again.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import java.util.ArrayList;

import unnamed.CaptureDestinationAdapter;

public class CaptureDestinationFragment extends ChildFragment implements View.OnClickListener, CaptureSettingsFragment.Listener, StreamingSettingsFragment.Listener, ScheduleCaptureFragment.Listener {
    /**
     * The only row type shown while RTMP destinations are still loading.
     */
    public static final int TYPE_LOADING = 0;
    public final ArrayList<Pair<Integer, Object>> items = new ArrayList<>();
    public RecyclerView recyclerView;
    public CaptureDestinationAdapter adapter;
    public Listener listener;

    @Override
    public int getLayoutResId() {
        return R.layout.fr_capture_destination;
    }

    @Override
    public int[] getLayoutsForCache() {
        // Returned to the base class. It names the layouts of the overlay, settings, streaming and
        // schedule screens.
        int[] layouts = new int[]{
                R.layout.fr_overlays,
                R.layout.fr_capture_settings,
                R.layout.fr_streaming_settings,
                R.layout.fr_cr_streaming_settings,
                R.layout.fr_schedule_capture
        };

        return layouts;
    }

    public static CaptureDestinationFragment newInstance() {
        return new CaptureDestinationFragment();
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.SELECT_DESTINATION;
    }

    public void inflateMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.capture_destinations, menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setActionBarTitle(R.string.video_type);
        recyclerView = view.findViewById(R.id.destinations_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CaptureDestinationAdapter(this);
        // Enables onCreateOptionsMenu, which inflates the menu holding the schedule action.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // The list is saved here as well as after each add or removal, so edits made in child
        // screens persist when this screen closes.
        FilmItApp.getInstance().setRtmpDestinationsListener(null);
        FilmItApp.saveRtmpDestinations();
        listener = null;
        super.onDestroy();
    }

    @Override
    public void onRevealStartAnimationFinished() {
        super.onRevealStartAnimationFinished();

        // rebuildItems notifies the adapter, so it needs the one created in onViewCreated.
        recyclerView.setAdapter(adapter);
        rebuildItems();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent must implement Listener or this cast throws. onDetach and onDestroy reset the
        // field to null.
        listener = (Listener) getParentFragment();
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflateMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_schedule:
                // The schedule action opens the schedule screen as a child with a reveal point and
                // is reported as handled. Other items go to the base class.
                addChildFragment(ScheduleCaptureFragment.newInstance().addRevealPoint());
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onVideoCaptureDelay() {
        // The call is forwarded and then this screen closes. listener is used directly here, so
        // this expects to run while attached.
        listener.onVideoCaptureDelay();
        finish();
    }

    @Override
    public void onVideoCaptureDelayCancel() {
        listener.onVideoCaptureDelayCancel();
    }

    @Override
    public void onCaptureSettingsConfigured(CaptureConfig config, boolean matchResolutionWidth, boolean launchInBackground, boolean isNewConfig) {
        // Only a non-null custom RTMP config is stored: it is appended, the rows are rebuilt and
        // the list is saved. Every call, including one with a null config, is forwarded when a
        // listener is set. launchInBackground also closes this screen.
        if (config != null && config.getDestination() == CaptureConfig.Destination.CUSTOM_RTMP) {
            getSession().getRtmpDestinations().add(config);
            rebuildItems();
            FilmItApp.saveRtmpDestinations();
        }

        if (listener != null) {
            listener.onCaptureSettingsConfigured(config, matchResolutionWidth, launchInBackground, isNewConfig);
        }

        if (launchInBackground) {
            finish();
        }
    }

    @Override
    public void onLoggedOut(CaptureConfig.Destination destination) {
        // For custom RTMP, the config being edited, if any, is removed and the rows are rebuilt.
        // The list is saved even when nothing was removed. Any other destination drops its stored
        // user data instead.
        if (destination == CaptureConfig.Destination.CUSTOM_RTMP) {
            if (getSession().getRtmpDestinations().getEditingItem() != null) {
                getSession().getRtmpDestinations().remove(getSession().getRtmpDestinations().getEditingItem());
                rebuildItems();
            }
            FilmItApp.saveRtmpDestinations();
        } else {
            getSettings().removeUserData(destination);
        }
        updateUi();
    }

    /**
     * Loading shows one TYPE_LOADING row with null data. Otherwise rows are offline header, local,
     * remote camera, live header, one per RTMP config, bottom. With 2 configs that makes 8 rows.
     */
    public final void rebuildItems() {
        items.clear();

        if (getSession().getRtmpDestinations().isLoading()) {
            items.add(new Pair<Integer, Object>(TYPE_LOADING, null));
        } else {
            // 3: header, 2: local item, 1: remote camera, 4: RTMP item, 5: bottom
            items.add(new Pair<Integer, Object>(3, ResourcesUtils.getString(R.string.offline)));
            items.add(new Pair<Integer, Object>(2, null));
            items.add(new Pair<Integer, Object>(1, null));
            items.add(new Pair<Integer, Object>(3, ResourcesUtils.getString(R.string.live)));
            // Configs appear in the session list's order, between the live header and the bottom
            // row.
            for (CaptureConfig config : getSession().getRtmpDestinations().getItems()) {
                items.add(new Pair<Integer, Object>(4, config));
            }
            items.add(new Pair<Integer, Object>(5, null));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateUi() {
        super.updateUi();
    }

    @Override
    public void onOpenDestinationsList() {
        if (listener != null) {
            listener.onOpenDestinationsList();
        }
    }

    public interface Listener extends CaptureSettingsFragment.Listener {
        void onVideoCaptureDelay();

        void onVideoCaptureDelayCancel();
    }
}
