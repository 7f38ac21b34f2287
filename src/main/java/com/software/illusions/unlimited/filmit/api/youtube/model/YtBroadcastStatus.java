/*
 * Carries a broadcast's privacy status and names the string values used for lifecycle and privacy
 * states.
 */
package com.software.illusions.unlimited.filmit.api.youtube.model;

import lombok.Getter;
import lombok.Setter;

@SuppressWarnings("unused") // fields are used by serialisation
public class YtBroadcastStatus {

    /**
     * Lifecycle values: this class has no lifecycle field, and privacyStatus is the only value it
     * stores.
     */
    public static final String LIFE_CYCLE_STATUS_CREATED = "created";
    public static final String LIFE_CYCLE_STATUS_READY = "ready";
    public static final String LIFE_CYCLE_STATUS_TESTING = "testing";
    public static final String LIFE_CYCLE_STATUS_LIVE = "live";
    public static final String LIFE_CYCLE_STATUS_COMPLETE = "complete";
    public static final String LIFE_CYCLE_STATUS_REVOKED = "revoked";
    public static final String LIFE_CYCLE_STATUS_TEST_STARTING = "testStarting";
    public static final String LIFE_CYCLE_STATUS_LIVE_STARTING = "liveStarting";

    /**
     * Values meant for privacyStatus, which is a plain String, so nothing limits it to these
     * three.
     */
    public static final String PRIVACY_STATUS_PUBLIC = "public";
    public static final String PRIVACY_STATUS_UNLISTED = "unlisted";
    public static final String PRIVACY_STATUS_PRIVATE = "private";

    @Getter
    @Setter
    public String privacyStatus;
}
