/*
 * Wraps a live stream's status string and tells whether it is active.
 */
package com.software.illusions.unlimited.filmit.api.youtube.model;

@SuppressWarnings("unused")
public class YtLiveStreamStatus {
    public static final String ACTIVE = "active";

    public String streamStatus;

    /**
     * Exact, case-sensitive match on "active"; a null streamStatus gives false.
     */
    public boolean isActive() {
        return ACTIVE.equals(streamStatus);
    }
}
