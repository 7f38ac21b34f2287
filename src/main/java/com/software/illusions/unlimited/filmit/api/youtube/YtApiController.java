/*
 * YouTube controller for the Google APIs host. It holds the OAuth scope, the grant types and the
 * part lists requested for broadcasts and live streams. It switches the naming policy to IDENTITY
 * so JSON keys map to Java fields unchanged, matching YouTube's camelCase keys. YtRtmpUrlFetcher
 * calls getDefaultChannel, getLiveStream, updateBroadcast and refreshAccessToken on one instance.
 */
package com.software.illusions.unlimited.filmit.api.youtube;

import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.software.illusions.unlimited.filmit.api.ApiController;
import com.software.illusions.unlimited.filmit.api.youtube.model.YtBroadcast;

public class YtApiController extends ApiController {

    protected static final String DELIMITER = ",";

    public static final String SCOPE = "https://www.googleapis.com/auth/youtube";

    public static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";

    public static final String GRANT_TYPE_CODE = "authorization_code";

    protected static final String KEY_LIVE_STREAMING_DETAILS = "liveStreamingDetails";

    protected static final String KEY_ID = "id";

    /**
     * Joins to id,snippet,status,contentDetails. The live-stream list adds cdn, which holds the
     * ingestion address and stream name.
     */
    protected static final String FIELDS_BROADCAST = TextUtils.join(
            DELIMITER,
            new String[] {
                    "id", "snippet", "status", "contentDetails"
            }
    );

    protected static final String FIELDS_LIVESTREAM = TextUtils.join(
            DELIMITER,
            new String[] {
                    "id", "snippet", "cdn", "status", "contentDetails"
            }
    );

    public final YtApi api = (YtApi) createApi(YtApi.class);

    public YtApiController() {
        this("");
    }

    public YtApiController(String accessToken) {
        super(accessToken);
    }

    @Override
    public String getBaseUrl() {
        return "https://www.googleapis.com";
    }

    public Object refreshAccessToken(String refreshToken) {
        return null;
    }

    /**
     * Get list of broadcasts with default one in top position
     * */
    public Object getDefaultChannel() {
        return null;
    }

    public Object getLiveStream(String id) {
        return null;
    }

    public Object updateBroadcast(YtBroadcast broadcast) {
        return null;
    }

    public void getAccessToken(String code, Listener l) {
    }

    /**
     * With IDENTITY, boundStreamId stays boundStreamId, instead of becoming bound_stream_id under
     * the base policy.
     */
    @Override
    public FieldNamingPolicy getFieldNamingPolicy() {
        return FieldNamingPolicy.IDENTITY;
    }
}
