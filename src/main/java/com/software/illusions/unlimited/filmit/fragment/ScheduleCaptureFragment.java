/*
 * Lets the user schedule a delayed video capture from three values picked on setting bars: a start
 * delay and a stop delay, both in seconds, and a repeat count. A single action item either commits
 * these values to the session or cancels an existing schedule. Values flow from the widgets
 * through onValueChanged into the three fields, and onClick converts them to milliseconds when it
 * writes the session. A session start delay of zero means nothing is scheduled. updateUi uses it
 * to show the pickers with the schedule title, or to hide them and show the cancel title.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizerInteger;
import com.software.illusions.unlimited.filmit.widget.ActionItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarDelayItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarTextItem;

import java.util.concurrent.TimeUnit;

public class ScheduleCaptureFragment extends ChildFragment implements SettingBarItem.Listener {

    public interface Listener {

        void onVideoCaptureDelay();

        void onVideoCaptureDelayCancel();

    }

    public Listener listener;

    /**
     * These defaults match the initial values given to the widgets in onViewCreated: 10 s, one day
     * (86400 s) and 1. Committing without touching a bar therefore uses what the bars show.
     */
    public int startDelaySeconds = 10;

    public int stopDelaySeconds = (int)TimeUnit.DAYS.toSeconds(1);

    public int repeatCount = 1;

    public SettingBarDelayItem startDelayItem, stopDelayItem;
    public SettingBarTextItem repeatCountItem;
    public ActionItem delayActionItem;

    public static ScheduleCaptureFragment newInstance() {
        ScheduleCaptureFragment fragment = new ScheduleCaptureFragment();
        return fragment;
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.SCHEDULE_CAPTURE;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment must implement Listener, or this cast throws ClassCastException.
        listener = (Listener) getParentFragment();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.delay_video_capture_item: {
                FilmItApp.Session session = getSession();
                // A start delay of zero means nothing is scheduled. Seconds become milliseconds
                // here: 10 s gives 10000 ms, and 86400 s gives 86,400,000 ms. The parent is
                // notified after the session is updated, and then the screen closes.
                if (session.getStartVideoCaptureDelay() == 0) {
                    session.setStartVideoCaptureDelay(TimeUnit.SECONDS.toMillis(startDelaySeconds));
                    session.setStopVideoCaptureDelay(TimeUnit.SECONDS.toMillis(stopDelaySeconds));
                    session.setCountVideoCaptureDelay(repeatCount);
                    listener.onVideoCaptureDelay();
                    finish();
                } else {
                    // Cancelling keeps the screen open. updateUi then re-reads the session delay
                    // to choose the visibility and the action title.
                    session.cancelDelayedVideoCapture();
                    listener.onVideoCaptureDelayCancel();
                    updateUi();
                }
                break;
            }
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onValueChanged(SettingBarItem item, Object value) {
        switch (item.getId()) {
            case R.id.delay_time_item:
                // The value arrives as an Object and is unboxed by the cast, so a value that is
                // not an Integer throws ClassCastException. Item ids not listed here are ignored.
                startDelaySeconds = (int)value;
                break;
            case R.id.stop_time_item:
                stopDelaySeconds = (int)value;
                break;
            case R.id.repeat_count_item:
                repeatCount = (int)value;
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setActionBarTitle(R.string.delay_video_capture);

        startDelayItem = view.findViewById(R.id.delay_time_item);
        startDelayItem.setTruncateEmptyHours(false);
        startDelayItem.setListener(this);
        // The initial value 10 equals the default of startDelaySeconds. The quantizer bound is one
        // day in seconds, the same as the default stop delay.
        startDelayItem.update(new ValueQuantizerInteger(
                1,
                (int)TimeUnit.DAYS.toSeconds(1),
                1), 10);
        startDelayItem.extendValueView();
        // The warning string is inserted into the description and then located again by
        // highlightText to colour it, so both calls must use the same text.
        String highlight = ResourcesUtils.getString(R.string.warning_delayed_capture_duration);
        startDelayItem.getDescriptionView()
                .setText(ResourcesUtils.getString(R.string.description_delayed_capture_delay, highlight));
        ResourcesUtils.highlightText(startDelayItem.getDescriptionView(),
                highlight,
                ContextCompat.getColor(getContext(), R.color.color_accent_orange));
        stopDelayItem = view.findViewById(R.id.stop_time_item);
        stopDelayItem.setTruncateEmptyHours(false);
        stopDelayItem.setListener(this);
        stopDelayItem.update(new ValueQuantizerInteger(
                1,
                (int)TimeUnit.DAYS.toSeconds(1),
                1), (int)TimeUnit.DAYS.toSeconds(1));
        stopDelayItem.extendValueView();
        repeatCountItem = view.findViewById(R.id.repeat_count_item);
        repeatCountItem.setListener(this);
        // The repeat count bar starts at 1, matching repeatCount.
        repeatCountItem.update(new ValueQuantizerInteger(1, 10, 1), 1);
        delayActionItem = view.findViewById(R.id.delay_video_capture_item);
        delayActionItem.setOnClickListener(this);

        setHasOptionsMenu(true);
    }

    @Override
    public void updateUi() {
        super.updateUi();
        // One visibility flag covers all three bars: they are shown only while no capture is
        // scheduled.
        ViewUtils.visible(getSession().getStartVideoCaptureDelay() == 0,
                startDelayItem, stopDelayItem, repeatCountItem);
        delayActionItem.setTitle(getSession().getStartVideoCaptureDelay() == 0 ?
                R.string.delay_video_capture
                : R.string.delay_cancel_video_capture);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_schedule_capture;
    }
}
