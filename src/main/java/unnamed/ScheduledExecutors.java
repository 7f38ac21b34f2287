/*
 * Static pass-throughs that schedule work on a ListeningScheduledExecutorService: one-shot
 * runnables or callables after a delay, and repeating runnables at a fixed rate or with a fixed
 * delay. Each returns the service's ScheduledFuture unchanged.
 */
package unnamed;

import com.google.common.util.concurrent.ListeningScheduledExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class ScheduledExecutors {
    public static ScheduledFuture scheduleRunnable(ListeningScheduledExecutorService service, Runnable command, long delay, TimeUnit unit){
        return service.schedule(command, delay, unit);
    }

    public static ScheduledFuture scheduleCallable(ListeningScheduledExecutorService service, Callable callable, long delay, TimeUnit unit){
        return service.schedule(callable, delay, unit);
    }

    public static ScheduledFuture scheduleAtFixedRate(ListeningScheduledExecutorService service,
                                                     Runnable command, long initialDelay, long period, TimeUnit unit){
        // Fixed rate counts each period from the previous start, so a 10 ms period starts runs 0,
        // 10 and 20 ms after the initial delay; fixed delay counts from each finish.
        return service.scheduleAtFixedRate(command, initialDelay, period, unit);
    }

    public static ScheduledFuture scheduleWithFixedDelay(ListeningScheduledExecutorService service,
                                                         Runnable command, long initialDelay, long delay, TimeUnit unit){
        return service.scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }
}
