/*
 * Live-stream model that exposes an id and its delivery details as a YtCdn.
 */
package com.software.illusions.unlimited.filmit.api.youtube.model;

@SuppressWarnings("unused")
public class YtLiveStream {

    public String getId() {
        return null;
    }

    public YtCdn getCdn() {
        return null;
    }

}
