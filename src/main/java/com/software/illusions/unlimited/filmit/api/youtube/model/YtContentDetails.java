/*
 * Content-details model that gives the bound stream id, with a nested monitor-stream type exposing
 * an enable flag and a delay value.
 */
package com.software.illusions.unlimited.filmit.api.youtube.model;

@SuppressWarnings("unused")
public class YtContentDetails {

    public String getBoundStreamId() {
        return null;
    }

    public static class YtMonitorStream {
        public boolean isEnableMonitorStream() {
            return false;
        }

        public int getBroadcastStreamDelayMs() {
            return 0;
        }
    }
}
