/*
 * Base for the platform API controllers. It holds the auth type, a list of extra request headers
 * and an executor wrapper, and builds a Gson mapper whose key naming comes from an overridable
 * policy. Subclasses supply the base URL and may append headers or change the naming policy.
 * Fetchers pass their request chains to executeApiChain, which submits them to the executor, and
 * release passes on to that executor.
 */
package com.software.illusions.unlimited.filmit.api;

import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Pair;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.software.illusions.unlimited.filmit.utils.ThreadExecutorWrapper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import lombok.Setter;

public abstract class ApiController {

    public static final String AUTH_TYPE_BEARER = "Bearer";

    public static final String AUTH_TYPE_OAUTH = "OAuth";

    protected static final String HEADER_ACCEPT = "Accept";

    static {
        TimeUnit.SECONDS.toMillis(60L);
    }

    /**
     * Defaults to Bearer; the Twitch controller switches it to OAuth through the Lombok-generated
     * setter.
     */
    @Setter
    protected String authType = AUTH_TYPE_BEARER;

    /**
     * Name/value pairs that subclass constructors append to, such as the Twitch Accept header.
     */
    protected ArrayList<Pair<String, String>> headers = new ArrayList<>();

    /**
     * Each controller instance gets its own executor, tagged with the concrete subclass, so
     * releasing one controller leaves the others' executors alone.
     */
    public final ThreadExecutorWrapper executor = new ThreadExecutorWrapper(getClass(), 5);

    public ApiController(String accessToken) {
        new Handler(Looper.getMainLooper());
    }

    public abstract String getBaseUrl();

    public Object createApi(Class<?> classOf) {
        return null;
    }

    /**
     * Lenient parsing tolerates loosely formed JSON. Dates are read with milliseconds and a
     * literal Z suffix. Key naming is taken from getFieldNamingPolicy, so a subclass override
     * changes the mapping.
     */
    public Gson createJsonMapper() {
        return new GsonBuilder()
                .setLenient()
                .setFieldNamingStrategy(getFieldNamingPolicy())
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .create();
    }

    public void executeApiChain(Runnable runnable) {
        executor.submit(runnable);
    }

    /**
     * Underscore naming maps a field such as displayName to the JSON key display_name.
     * YtApiController overrides this with IDENTITY.
     */
    public FieldNamingPolicy getFieldNamingPolicy() {
        return FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES;
    }

    public void setAccessToken(String accessToken) {
    }

    public void release() {
        executor.release();
    }

    /**
     * Both callbacks carry the request id, so one listener can tell several requests apart.
     */
    public interface Listener {

        void onRequestSuccess(int requestId, Object data);

        void onRequestError(int requestId, Exception exception);
    }
}
