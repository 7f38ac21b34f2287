/*
 * Response wrapper that exposes its items as an ArrayList of YtLiveStream.
 */
package com.software.illusions.unlimited.filmit.api.youtube.model.response;

import com.software.illusions.unlimited.filmit.api.youtube.model.YtLiveStream;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class LiveStreamResponse {

    public ArrayList<YtLiveStream> getItems() {
        return null;
    }

}
