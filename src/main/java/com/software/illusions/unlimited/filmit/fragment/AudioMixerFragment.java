/*
 * Drives the audio mixer screen. It lists the session's playable video and audio overlays, grouped
 * into a permanent section and one section per episode, and plays the overlays of one chosen step
 * through the inherited audio capture pipeline. buildItems rebuilds the public items list and then
 * notifies the adapter. It runs only after the reveal animation has attached that adapter.
 * startStep records the step in selectedStep, configures the matching overlays and starts capture.
 * Each processed audio packet then checks whether any visible, configured overlay is still
 * playing, and capture stops once none is, which resets selectedStep to -1.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayAudio;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayVideo;
import com.software.illusions.unlimited.filmit.model.overlay.PlayableI;
import com.software.illusions.unlimited.filmit.model.overlay.Scenario;
import com.software.illusions.unlimited.filmit.model.overlay.ScenarioStep;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import java.util.ArrayList;

import unnamed.MixerAdapter;
import unnamed.MixerStateRunnable;
import unnamed.ScenarioLoadListener;

public class AudioMixerFragment extends AudioCaptureFragment {
    /**
     * Resolved once when the class is initialised. buildItems appends a space and the 1-based step
     * number, so step 0 gets this text followed by 1.
     */
    public static final String episodeTitle = ResourcesUtils.getString(R.string.episode);
    /**
     * Each pair holds a row type and its data: 0 is the leading row, 1 a section header, 2 an
     * overlay row and 3 the placeholder. Every data object built here is a ScenarioStep.
     */
    public final ArrayList<Pair<Integer, Object>> items = new ArrayList<>();
    public RecyclerView recyclerView;
    public MixerAdapter adapter;
    public Listener listener;
    // -1: nothing selected, -2: permanent items
    public int selectedStep = -1;

    /**
     * prepareForStart runs before anything else. Every overlay the scenario assigns to the step
     * that implements PlayableI is configured and collected. For step -2, visible playable items
     * not already collected are added too, so an overlay that is both listed at -2 and visible is
     * played once. The list handed to start is empty when there is no scenario and the step is not
     * -2.
     */
    public static void startStep(AudioMixerFragment fragment, int step) {
        fragment.prepareForStart();
        fragment.selectedStep = step;
        ArrayList<PlayableI> items = new ArrayList<>();

        if (fragment.getSession().getScenarios().hasScenario()) {
            Scenario currentScenario = fragment.getSession().getScenarios().getScenario();
            for (ScenarioStep scenarioStep : currentScenario.getItems()) {
                if (scenarioStep.getStep() == step) {
                    Overlay overlay = fragment.getSession().getOverlays().get(scenarioStep.getOverlayId());
                    if (overlay instanceof PlayableI) {
                        PlayableI playableOverlay = (PlayableI) overlay;
                        items.add(playableOverlay);
                        playableOverlay.configure();
                    }
                }
            }
        }

        // permanent
        if (fragment.selectedStep == -2) {
            for (PlayableI playable : fragment.getSession().getOverlays().getPlayableItems()) {
                if (playable.isVisible() && !items.contains(playable)) {
                    items.add(playable);
                    playable.configure();
                }
            }
        }
        fragment.start(items);
    }

    public static AudioMixerFragment newInstance() {
        return new AudioMixerFragment();
    }

    @Override
    public void onStarted() {
        super.onStarted();

        // Posted to the view's queue, so the runnable runs on the main thread after this callback
        // returns. Argument 0 is used on start and 1 on stop.
        recyclerView.post(new MixerStateRunnable(this, 0));
    }

    @Override
    public void onStopped() {
        // Queued before super.onStopped runs, but it only executes later, from the view's queue.
        recyclerView.post(new MixerStateRunnable(this, 1));

        super.onStopped();
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.AUDIO_MIXER;
    }

    @Override
    public void handleProcessedAudioPacket(DataBuffer data) {
        super.handleProcessedAudioPacket(data);

        // The parent handles the packet first. The buffer is freed right after, so nothing below
        // may touch it.
        data.free();

        // Runs for every packet and counts overlays that are visible, configured and not
        // completed. Example: two configured visible audio overlays, one finished, give a count of
        // 1 and capture continues; the first packet after the second finishes gives 0 and stops
        // it. Hidden or unconfigured overlays never keep capture alive.
        int activeItems = 0;
        for (PlayableI playable : getSession().getOverlays().getPlayableItems()) {
            if (playable.isVisible() && playable.isConfigured()) {
                if (!playable.isCompleted()) {
                    activeItems++;
                }
            }
        }
        if (activeItems == 0) {
            stop();
        }
    }

    @Override
    public void stop() {
        // The reset happens before the parent stop, so selectedStep already reads as nothing
        // selected during anything super.stop triggers.
        selectedStep = -1;
        super.stop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setActionBarTitle(ResourcesUtils.getString(R.string.audio_mixer));
        recyclerView = view.findViewById(R.id.mixer_recycler_view);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(330);
        itemAnimator.setMoveDuration(330);
        itemAnimator.setRemoveDuration(330);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created here but attached only in onRevealStartAnimationFinished, so no
        // rows show during the reveal.
        adapter = new MixerAdapter(this);

        if (getSession().getScenarios().isLoading()) {
            // While scenarios are still loading, a listener is registered with the app.
            // onDestroyView clears it so it does not outlive this view.
            FilmItApp.getInstance().setScenarioListener(new ScenarioLoadListener(this, 0));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        FilmItApp.getInstance().setScenarioListener(null);

        super.onDestroyView();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_audio_mixer;
    }

    @Override
    public void onRevealStartAnimationFinished() {
        super.onRevealStartAnimationFinished();

        // buildItems notifies the adapter, so it must follow both the adapter's creation in
        // onViewCreated and this attachment.
        recyclerView.setAdapter(adapter);
        buildItems();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The listener is expected on the grandparent fragment. If that lookup or cast throws,
            // the great-grandparent is used and the event is reported to Crashlytics. An exception
            // from that second cast is not caught and leaves onAttach.
            listener = (Listener) getParentFragment().getParentFragment();
        } catch (Exception e) {
            listener = (Listener) getParentFragment().getParentFragment().getParentFragment();
            FirebaseCrashlytics.getInstance().recordException(new Exception("AudioMixerFragment set listener"));
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Rebuilds every row from scratch. The leading type-0 row is always added, and the sections
     * below appear only for the full version. With a scenario there are three passes: scenario
     * entries at step -2, then visible playables not yet listed, then one section per episode.
     * Headers are added only before the first row of their section, so empty sections show
     * nothing. Example: an existing two-step scenario with one audio overlay at step 1 and no
     * visible playables yields the leading row, a header reading episodeTitle plus 2, and the
     * audio row.
     */
    public final void buildItems() {
        items.clear();

        items.add(new Pair<Integer, Object>(0, new ScenarioStep(0, "")));
        if (hasActivity() && getAttachedActivity().isFullVersion()) {
            if (getSession().getScenarios().hasScenario()) {
                Scenario currentScenario = getSession().getScenarios().getScenario();
                // If a scenario is reported but not yet built, prepare is called with all-null
                // arguments and the scenario is fetched again before use.
                if (currentScenario == null) {
                    getSession().getScenarios().prepare(null, null, null, null, null);
                    currentScenario = getSession().getScenarios().getScenario();
                }
                boolean showHeader = true;
                // Ids of overlays already accounted for. The by-overlay pass skips them so no
                // overlay is listed twice.
                ArrayList<String> processedOverlaysIds = new ArrayList<>();

                // permanent
                if (currentScenario.hasStep(-2)) {
                    for (ScenarioStep step : currentScenario.getItems()) {
                        Overlay overlay = FilmItApp.getSession().getOverlays().get(step.getOverlayId());
                        if (step.getStep() == -2) {
                            if (overlay instanceof OverlayVideo || overlay instanceof OverlayAudio) {
                                if (showHeader) {
                                    ScenarioStep headerItem = new ScenarioStep(-2, ResourcesUtils.getString(R.string.permanent));
                                    items.add(new Pair<Integer, Object>(1, headerItem));
                                    showHeader = false;
                                }
                                processedOverlaysIds.add(step.getOverlayId());
                                items.add(new Pair<Integer, Object>(2, step));
                            }
                        } else {
                            // Video or audio overlays at step 0 are only marked as handled, not
                            // listed, which keeps them out of the permanent section. This marking
                            // happens only when the scenario has a -2 step.
                            if (step.getStep() == 0 && (overlay instanceof OverlayVideo || overlay instanceof OverlayAudio)) {
                                processedOverlaysIds.add(step.getOverlayId());
                            }
                        }
                    }
                }

                // permanent by overlay
                for (PlayableI playable : getSession().getOverlays().getPlayableItems()) {
                    // Visible playables not taken from the first pass get permanent rows built
                    // from their id. They share the single permanent header through showHeader.
                    if (playable.isVisible()) {
                        if (!processedOverlaysIds.contains(playable.getId())) {
                            if (showHeader) {
                                ScenarioStep headerItem = new ScenarioStep(-2, ResourcesUtils.getString(R.string.permanent));
                                items.add(new Pair<Integer, Object>(1, headerItem));
                                showHeader = false;
                            }
                            items.add(new Pair<Integer, Object>(2, new ScenarioStep(-2, playable.getId())));
                        }
                    }
                }// end overlay visible

                // scenario steps
                if (currentScenario.exists()) {
                    int steps = currentScenario.getSteps();
                    int step = 0;
                    while (step < steps) {
                        // Titles are 1-based, so step 0 becomes episodeTitle plus 1. showHeader is
                        // reset for each step, so every episode gets its own header, added only if
                        // the step has a video or audio overlay row.
                        ScenarioStep stepItem = new ScenarioStep(step, episodeTitle + " " + (step + 1));
                        showHeader = true;
                        for (ScenarioStep scenarioStep : currentScenario.getItems()) {
                            if (scenarioStep.getStep() == step && scenarioStep.isOverlay()) {
                                Overlay overlay = FilmItApp.getSession().getOverlays().get(scenarioStep.getOverlayId());
                                if (overlay instanceof OverlayVideo || overlay instanceof OverlayAudio) {
                                    if (showHeader) {
                                        items.add(new Pair<Integer, Object>(1, stepItem));
                                        showHeader = false;
                                    }
                                    items.add(new Pair<Integer, Object>(2, scenarioStep));
                                }
                            }
                        }
                        step++;
                    }// end scenario steps
                }
            } else {
                // no scenario
                boolean showHeader = true;
                // Without a scenario, every visible playable becomes a permanent row and hidden
                // ones are omitted.
                for (PlayableI playable : getSession().getOverlays().getPlayableItems()) {
                    if (playable.isVisible()) {
                        if (showHeader) {
                            ScenarioStep headerItem = new ScenarioStep(-2, ResourcesUtils.getString(R.string.permanent));
                            items.add(new Pair<Integer, Object>(1, headerItem));
                            showHeader = false;
                        }
                        items.add(new Pair<Integer, Object>(2, new ScenarioStep(-2, playable.getId())));
                    }
                }// end overlay visible
            }
        }

        // A single row means nothing followed the leading row, as in the non-full version or with
        // no matching overlays. A type-3 placeholder row is then appended.
        if (items.size() == 1) {// header only
            ScenarioStep placeholderItem = new ScenarioStep(-2, ResourcesUtils.getString(R.string.description_audio_mixer_add_overlay));
            items.add(new Pair<Integer, Object>(3, placeholderItem));
        }
        // The adapter must already exist, so buildItems cannot run before onViewCreated.
        adapter.notifyDataSetChanged();
    }

    /**
     * Implemented by the ancestor fragment resolved in onAttach; it adds no methods of its own.
     */
    public interface Listener extends CameraFragment.Listener {

    }
}
