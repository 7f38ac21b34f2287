package unnamed;

import com.google.common.util.concurrent.ListenableFuture;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.fragment.VideoProductionFragment;


/**
 * kind selects the work. 0 and 1 were library-internal work and do nothing here; any other
 * value updates the capture UI.
 */
public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object target;
    public final int code;
    public final Object extra;


    public DeferredAction(int code, Object target, int kind, Object extra) {
        this.kind = kind;
        this.target = target;
        this.code = code;
        this.extra = extra;
    }

    /**
     * Always sets kind 0. code is passed as the index to collectOneValue.
     */
    public DeferredAction(Object target, ListenableFuture extra, int code) {
        this.kind = 0;
        this.target = target;
        this.extra = extra;
        this.code = code;
    }


    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
            case 1:
                // Library-internal kinds: Guava's AggregateFuture and DeviceProfileWriter.a exist
                // only in shrunk library builds, not in the published jars.
                return;
            default:
                VideoProductionFragment mFragment = (VideoProductionFragment) this.target;
                if (!VideoProductionFragment.isCaptureActive()) {
                    mFragment.refreshCaptureControls();
                }
                // code 0 hides the delay view (8 is View.GONE) and resets the stop delay to 0. Any
                // other code runs the delay handler.
                if (this.code == 0) {
                    mFragment.captureDelayView.setVisibility(8);
                    ((FilmItApp.Session) this.extra).setStopVideoCaptureDelay(0L);
                } else {
                    mFragment.onVideoCaptureDelay();
                }
        }
    }
}
