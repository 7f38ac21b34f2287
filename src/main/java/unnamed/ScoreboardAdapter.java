/*
 * Shows four fixed rows for editing a scoreboard overlay, each with a row type equal to its
 * position. Every edit goes straight into the fragment's OverlayScoreboard, and then commitChanges
 * is called. While the fragment's scoreboard is null, the list is empty and every bind or listener
 * returns without effect. The timer row registers a tick listener on the clock and posts each tick
 * to the main thread. The team rows use a binding flag so that text set during bind is not written
 * back as a user edit.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.EditScoreboardOverlayFragment;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayScoreboard;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizerInteger;
import com.software.illusions.unlimited.filmit.widget.ScoreButton;
import com.software.illusions.unlimited.filmit.widget.SettingBarItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarTextItem;
import com.software.illusions.unlimited.filmit.widget.SettingItem;

import java.util.concurrent.TimeUnit;

/**
 * Rows of the scoreboard editor: the clock (duration and start/stop), the period, then the home and
 * the guest team with their name, score and score buttons. Every change is written to the table
 * through EditScoreboardOverlayFragment.commitChanges.
 */
public final class ScoreboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row types double as adapter positions, since getItemViewType returns the position unchanged;
     * the home and guest rows share one layout and holder class.
     */
    public static final int TYPE_TIMER = 0;
    public static final int TYPE_PERIOD = 1;
    public static final int TYPE_HOME = 2;
    public static final int TYPE_GUEST = 3;

    /**
     * Points offered by the score buttons; a negative value corrects a mistake.
     */
    public static final int[] POINTS = {-1, 1, 2, 3};

    /**
     * Source of the scoreboard that every row reads and writes; it is read again on each event
     * rather than cached, so once it is cleared the handlers do nothing.
     */
    public final EditScoreboardOverlayFragment fragment;
    /**
     * Handler on the main looper, used to carry clock ticks onto the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ScoreboardAdapter(EditScoreboardOverlayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // Four rows only once a scoreboard exists, and none otherwise, so no holder is ever bound
        // against null.
        return fragment.scoreboard == null ? 0 : 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 3 map onto TYPE_TIMER to TYPE_GUEST.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_TIMER:
                return new TimerViewHolder(Interpolator2.inflate(parent, R.layout.vh_scoreboard_timer, parent, false));
            case TYPE_PERIOD:
                return new PeriodViewHolder(Interpolator2.inflate(parent, R.layout.vh_scoreboard_period, parent, false));
            // Any other type is a team row; the home flag is true only for TYPE_HOME, so
            // TYPE_GUEST edits the guest name and score.
            default:
                return new ScoreViewHolder(Interpolator2.inflate(parent, R.layout.vh_scoreboard_score, parent, false), viewType == TYPE_HOME);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OverlayScoreboard scoreboard = fragment.scoreboard;
        if (scoreboard == null) {
            return;
        }
        // The casts rely on type equalling position, so each position receives the holder class
        // created for it.
        switch (position) {
            case TYPE_TIMER:
                ((TimerViewHolder) holder).bind(scoreboard);
                break;
            case TYPE_PERIOD:
                ((PeriodViewHolder) holder).bind(scoreboard);
                break;
            default:
                ((ScoreViewHolder) holder).bind(scoreboard);
                break;
        }
    }

    /**
     * Timer row: a bar for the duration in whole minutes, and an item that starts or stops the
     * clock and shows its current time.
     */
    public final class TimerViewHolder extends RecyclerView.ViewHolder implements SettingBarItem.Listener, View.OnClickListener {

        public final SettingBarTextItem timerItem;
        public final SettingItem startStopItem;

        public TimerViewHolder(View itemView) {
            super(itemView);
            timerItem = itemView.findViewById(R.id.st_timer_item);
            startStopItem = itemView.findViewById(R.id.st_start_stop_item);
            timerItem.setListener(this);
            startStopItem.setOnClickListener(this);
        }

        public void bind(OverlayScoreboard scoreboard) {
            // The upper bound is the default duration truncated to whole minutes; the stored time
            // is clamped into 1..maxMinutes, so 30 seconds shows as 1 minute and 150 seconds as 2.
            int maxMinutes = (int) TimeUnit.SECONDS.toMinutes(EditScoreboardOverlayFragment.DEFAULT_DURATION_SECONDS);
            int minutes = (int) Math.max(1, Math.min(maxMinutes, TimeUnit.SECONDS.toMinutes(scoreboard.getTime())));
            timerItem.update(new ValueQuantizerInteger(1, maxMinutes, 1), minutes);
            updateState(scoreboard);
        }

        /**
         * Called after every bind and every change, so the title follows the paused state: Start
         * while paused, Stop while running.
         */
        public void updateState(OverlayScoreboard scoreboard) {
            boolean paused = scoreboard.getTimer().isPaused();
            startStopItem.setTitle(ResourcesUtils.getString(paused ? R.string.start : R.string.stop));
            startStopItem.setValue(scoreboard.getTimer().getTimeString());
            // The clock ticks on the drawing thread; its value is shown here on the main thread.
            scoreboard.getTimer().setListener(time -> mainHandler.post(() -> {
                // Read again when the post runs, because the scoreboard can be cleared between the
                // tick and the main-thread run.
                if (fragment.scoreboard != null) {
                    startStopItem.setValue(fragment.scoreboard.getTimer().getTimeString());
                }
            }));
        }

        @Override
        public void onValueChanged(SettingBarItem item, Object value) {
            OverlayScoreboard scoreboard = fragment.scoreboard;
            if (scoreboard == null) {
                return;
            }
            // The bar reports whole minutes, which are stored as seconds; 5 becomes 300.
            scoreboard.setTime((int) TimeUnit.MINUTES.toSeconds((int) value));
            // The paused state is read before reset, and changeState is called after reset only if
            // the clock was running, so a new duration keeps the clock's running state.
            boolean paused = scoreboard.getTimer().isPaused();
            scoreboard.reset();
            if (!paused) {
                scoreboard.changeState();
            }
            updateState(scoreboard);
            // Every edit in this adapter ends with commitChanges on the fragment, after the model
            // has been updated.
            EditScoreboardOverlayFragment.commitChanges(fragment);
        }

        @Override
        public void onClick(View v) {
            OverlayScoreboard scoreboard = fragment.scoreboard;
            if (scoreboard == null) {
                return;
            }
            scoreboard.getTimer();
            // Switches the clock between running and paused; updateState then swaps the title
            // between Start and Stop.
            scoreboard.changeState();
            updateState(scoreboard);
            EditScoreboardOverlayFragment.commitChanges(fragment);
        }
    }

    /**
     * Period row: a bar that picks the current period.
     */
    public final class PeriodViewHolder extends RecyclerView.ViewHolder implements SettingBarItem.Listener {

        public final SettingBarTextItem periodItem;

        public PeriodViewHolder(View itemView) {
            super(itemView);
            periodItem = itemView.findViewById(R.id.sp_period_item);
            periodItem.setListener(this);
        }

        public void bind(OverlayScoreboard scoreboard) {
            // The count is at least 1, and the upper bound rises to the current period if that is
            // larger; with 0 periods and period 3, the range is 1..3.
            int periods = Math.max(1, scoreboard.getPeriods());
            periodItem.update(new ValueQuantizerInteger(1, Math.max(periods, scoreboard.getPeriod()), 1), scoreboard.getPeriod());
        }

        @Override
        public void onValueChanged(SettingBarItem item, Object value) {
            if (fragment.scoreboard == null) {
                return;
            }
            // The bar value arrives as an Object and is unboxed to the period number.
            fragment.scoreboard.setPeriod((int) value);
            EditScoreboardOverlayFragment.commitChanges(fragment);
        }
    }

    /**
     * Team row: a name field, a score text and a row of point buttons; home selects which team of
     * the scoreboard the row edits.
     */
    public final class ScoreViewHolder extends RecyclerView.ViewHolder implements ScoreButton.Listener, TextWatcher {

        public final boolean home;
        public final EditText nameEdit;
        public final TextView valueView;
        public final LinearLayout scoreLayout;
        public final LinearLayout changeScoreLayout;
        /**
         * True only while bind sets the name, so the text change it causes is not taken as a user
         * edit.
         */
        private boolean binding;

        public ScoreViewHolder(View itemView, boolean home) {
            super(itemView);
            this.home = home;
            nameEdit = itemView.findViewById(R.id.sr_name_edit);
            valueView = itemView.findViewById(R.id.sr_value);
            scoreLayout = itemView.findViewById(R.id.sr_layout_score);
            changeScoreLayout = itemView.findViewById(R.id.sr_layout_change_score);
            // One button per POINTS entry, in the order -1, 1, 2, 3, each with this holder as its
            // listener.
            for (int points : POINTS) {
                changeScoreLayout.addView(new ScoreButton(itemView.getContext(), points, this));
            }
            nameEdit.addTextChangedListener(this);
        }

        public void bind(OverlayScoreboard scoreboard) {
            // setText calls the text watcher at once, and the flag makes afterTextChanged return
            // before it writes to the model or commits.
            binding = true;
            nameEdit.setText(home ? scoreboard.getHome() : scoreboard.getGuest());
            binding = false;
            valueView.setText(String.valueOf(scoreboard.get(home)));
        }

        @Override
        public void onChanged(int value) {
            OverlayScoreboard scoreboard = fragment.scoreboard;
            if (scoreboard == null) {
                return;
            }
            // The points are applied to the model first, and the shown score is read back from it,
            // so the text shows the stored total rather than a local sum.
            scoreboard.apply(home, value);
            valueView.setText(String.valueOf(scoreboard.get(home)));
            EditScoreboardOverlayFragment.commitChanges(fragment);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            OverlayScoreboard scoreboard = fragment.scoreboard;
            if (binding || scoreboard == null) {
                return;
            }
            // Each keystroke replaces the team name and commits; an emptied field stores an empty
            // string.
            if (home) {
                scoreboard.setHome(s.toString());
            } else {
                scoreboard.setGuest(s.toString());
            }
            EditScoreboardOverlayFragment.commitChanges(fragment);
        }
    }
}
