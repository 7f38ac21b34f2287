package unnamed;

import androidx.profileinstaller.DeviceProfileWriter;

import com.google.common.util.concurrent.AggregateFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.fragment.VideoProductionFragment;

import java.util.concurrent.ExecutionException;

/**
 * kind selects the work. 0 collects one input of an AggregateFuture, 1 forwards to
 * DeviceProfileWriter.a, and any other value updates the capture UI.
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
    public DeferredAction(AggregateFuture target, ListenableFuture extra, int code) {
        this.kind = 0;
        this.target = target;
        this.extra = extra;
        this.code = code;
    }


    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ListenableFuture listenableFuture = (ListenableFuture) this.extra;
                AggregateFuture aggregate = (AggregateFuture) this.target;
                try {
                    // A cancelled input clears futures and cancels the aggregate without
                    // interrupting it.
                    if (listenableFuture.isCancelled()) {
                        aggregate.futures = null;
                        aggregate.cancel(false);
                    } else {
                        try {
                            aggregate.collectOneValue(this.code, Futures.getDone(listenableFuture));
                        } catch (ExecutionException e) {
                            aggregate.handleException(e.getCause());
                        } catch (Throwable th) {
                            aggregate.handleException(th);
                        }
                    }
                } finally {
                    // Runs on every path, including cancellation and failure, so each run
                    // decrements the count once.
                    aggregate.decrementCountAndMaybeComplete(null);
                }
            break;
            case 1:
                DeviceProfileWriter.a((DeviceProfileWriter) this.target, this.code, this.extra);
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
