/*
 * Resolves a Twitch channel's RTMP target. The ingest URL is fixed, and the stream key comes from
 * the channel request made through a controller built with the stored access token. On an
 * unauthorized error, fetch refreshes the token through a short-lived controller pointed at the
 * OAuth host. It writes the new tokens into the stored UserData and the main controller, then
 * repeats the request once.
 */
package com.software.illusions.unlimited.filmit.api.twitch;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.api.ApiException;
import com.software.illusions.unlimited.filmit.api.RtmpUrlFetcher;
import com.software.illusions.unlimited.filmit.api.UserData;
import com.software.illusions.unlimited.filmit.api.twitch.model.TwAccessToken;
import com.software.illusions.unlimited.filmit.api.twitch.model.TwChannel;
import com.software.illusions.unlimited.filmit.model.CaptureConfig.Channel;
import com.software.illusions.unlimited.filmit.model.CaptureConfig.Destination;

public class TwRtmpUrlFetcher extends RtmpUrlFetcher {

    public final TwApiController apiController;

    public TwRtmpUrlFetcher() {
        this.apiController = new TwApiController(
                FilmItApp.getSettings().getUserData(getDestination()).getAccessToken(),
                TwApiController.AUTH_TYPE_OAUTH, TwApiController.API_URL
        );
    }

    @Override
    public Exception fetch(Channel channel) {

        // Example: the first request fails with 401 and the refresh succeeds, so the second
        // request's result is returned as is, even if it fails again; there is no second refresh.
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

        Object result = apiController.getChannel();

        // Any result other than a TwChannel is cast to Exception and returned as the error.
        if (result instanceof TwChannel) {

            TwChannel twChannel = (TwChannel) result;

            channel.setRtmpServerUrl(TwApiController.INGEST_URL);
            channel.setRtmpStreamName(twChannel.getStreamKey());
            // The share URL is the site base followed by the stored display name; for a display
            // name of abc, it is the base plus abc.
            channel.setShareUrl(TwApiController.SHARE_URL + FilmItApp.getSettings().getUserData(getDestination()).getDisplayName());

            return null;
        }

        return (Exception) result;
    }

    @Override
    public void executeApiChain(Runnable runnable) {
        apiController.executeApiChain(runnable);
    }

    @Override
    public boolean refreshToken() {

        // A separate controller is needed because the token endpoint is on the OAuth host, not the
        // API host. It is released on both the success and the failure path. The local variable
        // shadows the field, so the main controller is reached as this.apiController.
        TwApiController apiController = new TwApiController(TwApiController.AUTH_TYPE_OAUTH, TwApiController.OAUTH_URL);
        Object result = apiController.refreshAccessToken(
                FilmItApp.getSettings().getUserData(getDestination()).getRefreshToken()
        );

        if (result instanceof TwAccessToken) {

            TwAccessToken twAccessToken = (TwAccessToken) result;

            this.apiController.setAccessToken(twAccessToken.getAccessToken());

            UserData userData = FilmItApp.getSettings().getUserData(getDestination());
            userData.setAccessToken(twAccessToken.getAccessToken());
            // Unlike the YouTube fetcher, this stores whatever refresh token the response holds,
            // including null.
            userData.setRefreshToken(twAccessToken.getRefreshToken());

            apiController.release();
            return true;
        }

        apiController.release();
        return false;
    }

    @Override
    public Destination getDestination() {
        return Destination.TWITCH;
    }

    @Override
    public void release() {
        apiController.release();
    }
}
