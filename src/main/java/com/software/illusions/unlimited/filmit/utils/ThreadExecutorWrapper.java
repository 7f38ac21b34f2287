package com.software.illusions.unlimited.filmit.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A single worker thread named after the owner class, running tasks one at a time in the order
 * they were submitted. The priority is a java.lang.Thread priority (5 is NORM_PRIORITY).
 */
public final class ThreadExecutorWrapper
{
    public final ExecutorService executor;
    public volatile boolean released;
    /**
     * The worker thread, once started.
     */
    public volatile Thread worker;

    public ThreadExecutorWrapper(Class<?> owner, int priority)
    {
        final String name = owner.getSimpleName();
        final int threadPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
        final AtomicInteger counter = new AtomicInteger();
        ThreadFactory factory = runnable ->
        {
            Thread thread = new Thread(runnable, name + "-" + counter.incrementAndGet());
            thread.setPriority(threadPriority);
            thread.setDaemon(true);
            worker = thread;
            return thread;
        };
        executor = Executors.newSingleThreadExecutor(factory);
    }

    /**
     * Returns null once released; the task is then dropped.
     */
    public Future<?> submit(Runnable runnable)
    {
        if (released)
        {
            return null;
        }
        try
        {
            // A Future keeps a failure to itself, so it is printed here before it is stored.
            return executor.submit(() ->
            {
                try
                {
                    runnable.run();
                }
                catch (RuntimeException | Error e)
                {
                    e.printStackTrace();
                    throw e;
                }
            });
        }
        catch (RejectedExecutionException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True when called from a task running on this executor.
     */
    public boolean isExecutorThread()
    {
        return Thread.currentThread() == worker;
    }

    /**
     * Tasks already queued still run; later submits are dropped.
     */
    public void release()
    {
        released = true;
        executor.shutdown();
    }
}
