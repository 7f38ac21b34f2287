package com.software.illusions.unlimited.filmit.api;

import com.software.illusions.unlimited.filmit.model.CaptureConfig.Channel;
import com.software.illusions.unlimited.filmit.model.CaptureConfig.Destination;

import unnamed.DispatchRunnable;

public abstract class RtmpUrlFetcher {

    protected Destination destination;

    /**
     * Fetch RTMP url by channel object reference
     * */
    public void fetch(Channel channel, Listener l) {
        // Hands channel and listener to the subclass's executeApiChain, so any result reaches l
        // from there, not from this call.
        executeApiChain(new DispatchRunnable(this, channel, l, 10));
    }

    /**
     * Do that the same as fetch(Channel, Listener) method. Need to call within API chain
     * @return null if no error, otherwise the exception
     * */
    public abstract Exception fetch(Channel channel);

    public abstract Exception doApiRequest(Channel channel);

    /**
     * True only when new tokens were obtained; fetch retries once on true.
     */
    public abstract boolean refreshToken();

    public abstract void executeApiChain(Runnable runnable);

    public abstract Destination getDestination();

    public abstract void release();

    public interface Listener {

        void onChannelFetchError(Exception e);

        void onChannelFetchSuccess();
    }
}
