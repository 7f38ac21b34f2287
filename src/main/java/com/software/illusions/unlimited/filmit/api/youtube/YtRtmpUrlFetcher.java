/*
 * Resolves a YouTube channel's RTMP target from the user's default broadcast. It takes the first
 * broadcast and looks up the live stream bound to it. It copies that stream's ingestion address
 * and stream name into the channel, then pushes the channel's privacy and title back onto the
 * broadcast. Every step goes through one controller built with the stored access token. On an
 * unauthorized error, fetch refreshes the token on that same controller and repeats the whole
 * chain once.
 */
package com.software.illusions.unlimited.filmit.api.youtube;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.api.ApiException;
import com.software.illusions.unlimited.filmit.api.RtmpUrlFetcher;
import com.software.illusions.unlimited.filmit.api.UserData;
import com.software.illusions.unlimited.filmit.api.youtube.model.YtAccessToken;
import com.software.illusions.unlimited.filmit.api.youtube.model.YtBroadcast;
import com.software.illusions.unlimited.filmit.api.youtube.model.YtIngestionInfo;
import com.software.illusions.unlimited.filmit.api.youtube.model.response.BroadcastResponse;
import com.software.illusions.unlimited.filmit.api.youtube.model.response.LiveStreamResponse;
import com.software.illusions.unlimited.filmit.model.CaptureConfig.Channel;
import com.software.illusions.unlimited.filmit.model.CaptureConfig.Destination;
import com.software.illusions.unlimited.filmit.model.destination.YouTube;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

public class YtRtmpUrlFetcher extends RtmpUrlFetcher {

    public final YtApiController apiController;

    /**
     * Reads the stored YouTube access token once, at construction.
     */
    public YtRtmpUrlFetcher() {
        this.apiController = new YtApiController(FilmItApp.getSettings().getUserData(getDestination()).getAccessToken());
    }

    @Override
    public Exception fetch(Channel channel) {

        // Repeats doApiRequest only after a successful refresh; a second unauthorized result is
        // returned without another refresh.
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

        Object broadcastResult = apiController.getDefaultChannel();

        if (broadcastResult instanceof BroadcastResponse) {

            // Takes the first item, which getDefaultChannel puts in front. An empty list returns
            // an error.
            if (((BroadcastResponse) broadcastResult).getItems().isEmpty()) {
                return new IllegalStateException("No broadcast found");
            }
            YtBroadcast broadcast = ((BroadcastResponse) broadcastResult).getItems().get(0);

            // The stream is looked up by the broadcast's bound stream id; its cdn part holds the
            // ingestion details.
            Object streamResult = apiController.getLiveStream(broadcast.getContentDetails().getBoundStreamId());

            if (streamResult instanceof LiveStreamResponse) {

                LiveStreamResponse response = (LiveStreamResponse) streamResult;

                // First live stream for the bound id; an empty list returns an error as above.
                if (response.getItems().isEmpty()) {
                    return new IllegalStateException("No live stream found");
                }
                YtIngestionInfo ingestionInfo = response.getItems().get(0).getCdn().getIngestionInfo();

                // The RTMP fields are set before the update request, so they stay filled even when
                // updateBroadcast fails and an error is returned.
                channel.setRtmpServerUrl(ingestionInfo.getIngestionAddress());
                channel.setRtmpStreamName(ingestionInfo.getStreamName());

                // The channel's privacy string is applied to the broadcast unchanged.
                broadcast.getStatus().setPrivacyStatus(channel.getPrivacy());

                // The title is sent only when the user changed it from the default title resource;
                // an untouched default keeps the broadcast's existing title.
                if (!ResourcesUtils.getString(R.string.default_stream_title).equals(channel.getTitle())) {
                    broadcast.getSnippet().setTitle(channel.getTitle());
                }

                // Private broadcasts get an empty share URL; every other privacy value gets the
                // watch URL with the broadcast id appended.
                if (YouTube.Privacy.PRIVATE.toString().equals(channel.getPrivacy())) {
                    channel.setShareUrl("");
                } else {
                    channel.setShareUrl("https://www.youtube.com/watch?v=" + broadcast.getId());
                }

                // A failed update is returned like the other requests' errors, so privacy and
                // title are not left unapplied in silence.
                Object updateResult = apiController.updateBroadcast(broadcast);
                if (updateResult instanceof Exception) {
                    return (Exception) updateResult;
                }

                return null;
            }

            // A result that is not a LiveStreamResponse is cast to Exception and returned; the
            // broadcast result below is handled the same way.
            return (Exception) streamResult;
        }

        return (Exception) broadcastResult;
    }

    @Override
    public void executeApiChain(Runnable runnable) {
        apiController.executeApiChain(runnable);
    }

    @Override
    public boolean refreshToken() {

        // Unlike the Twitch fetcher, this refreshes through the same controller, so nothing needs
        // releasing here.
        Object result = apiController.refreshAccessToken(
                FilmItApp.getSettings().getUserData(getDestination()).getRefreshToken()
        );

        if (result instanceof YtAccessToken) {

            YtAccessToken ytAccessToken = (YtAccessToken) result;

            apiController.setAccessToken(ytAccessToken.getAccessToken());

            UserData userData = FilmItApp.getSettings().getUserData(getDestination());
            userData.setAccessToken(ytAccessToken.getAccessToken());
            // When the response carries no refresh token, the stored one is kept, so the next
            // refresh still has one to send.
            if (ytAccessToken.getRefreshToken() != null) {
                userData.setRefreshToken(ytAccessToken.getRefreshToken());
            }

            return true;
        }

        return false;
    }

    @Override
    public Destination getDestination() {
        return Destination.YOUTUBE;
    }

    @Override
    public void release() {
        apiController.release();
    }
}
