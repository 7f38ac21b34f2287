/*
 * Fills a channel's RTMP fields for Facebook, using the same one-retry fetch flow as the other
 * fetchers.
 */
package com.software.illusions.unlimited.filmit.api.facebook;

import com.software.illusions.unlimited.filmit.api.ApiException;
import com.software.illusions.unlimited.filmit.api.RtmpUrlFetcher;
import com.software.illusions.unlimited.filmit.model.CaptureConfig.Channel;
import com.software.illusions.unlimited.filmit.model.CaptureConfig.Destination;

public class FbRtmpUrlFetcher extends RtmpUrlFetcher {

    /**
     * Retries only when the first error is an unauthorized ApiException and refreshToken succeeds.
     * Here doApiRequest returns null and refreshToken returns false, so the retry branch is never
     * taken.
     */
    @Override
    public Exception fetch(Channel channel) {

        Exception exception = doApiRequest(channel);
        if (exception instanceof ApiException
                && ((ApiException) exception).isUnauthorized()
                && refreshToken()
        ) {
            return doApiRequest(channel);
        }

        return exception;
    }

    @Override
    public Exception doApiRequest(Channel channel) {
        // Sets both RTMP fields to empty strings and reports no error.
        channel.setRtmpServerUrl("");
        channel.setRtmpStreamName("");
        return null;
    }

    @Override
    public boolean refreshToken() {
        return false;
    }

    @Override
    public void executeApiChain(Runnable runnable) {

    }

    @Override
    public Destination getDestination() {
        return Destination.FACEBOOK;
    }

    @Override
    public void release() {

    }
}
