/*
 * Deprecated Twitch controller holding the constants TwRtmpUrlFetcher uses: the ingest server, the
 * API and OAuth hosts, the share-page base and the OAuth grant types. Each instance targets the
 * base URL it is given and uses the given auth type. It also sends an Accept header that requests
 * Twitch's v5 JSON format.
 */
package com.software.illusions.unlimited.filmit.api.twitch;

import androidx.core.util.Pair;

import com.software.illusions.unlimited.filmit.api.ApiController;

@Deprecated
public class TwApiController extends ApiController {

    public static final String SCOPE = "channel_read";

    /**
     * Used as the RTMP server URL for every Twitch channel; the per-user stream key goes into the
     * stream name separately.
     */
    public static String INGEST_URL = "rtmp://live.twitch.tv/app";

    public static final String API_URL = "https://api.twitch.tv/";

    public static final String OAUTH_URL = "https://id.twitch.tv";

    public static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";

    public static final String GRANT_TYPE_CODE = "authorization_code";

    public static final String SHARE_URL = "https://www.twitch.tv/";



    public final String baseUrl;


    /**
     * Passes an empty access token, as the refresh flow does when it targets the OAuth host.
     */
    public TwApiController(String authType, String baseUrl) {
        this("", authType, baseUrl);
    }

    public TwApiController(String accessToken, String authType, String baseUrl) {
        super(accessToken);
        setAuthType(authType);
        this.baseUrl = baseUrl;
        headers.add(new Pair<>(HEADER_ACCEPT, "application/vnd.twitchtv.v5+json"));
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    public Object refreshAccessToken(String refreshToken) {
        return null;
    }

    public void getUser(Listener l) {
    }

    public Object getChannel() {
        return null;
    }

    public void getAccessToken(String code, Listener l) {
    }
}
