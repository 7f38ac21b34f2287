/*
 * Response wrapper that exposes its items as an ArrayList of YtBroadcast.
 */
package com.software.illusions.unlimited.filmit.api.youtube.model.response;

import com.software.illusions.unlimited.filmit.api.youtube.model.YtBroadcast;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class BroadcastResponse {

    public ArrayList<YtBroadcast> getItems() {
        return null;
    }

}
