/*
 * Broadcast model that pairs a public status field with accessors for the snippet, the content
 * details and the id.
 */
package com.software.illusions.unlimited.filmit.api.youtube.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@SuppressWarnings("unused")
public class YtBroadcast {

    public YtBroadcastStatus status;

    public YtSnippet getSnippet() {
        return null;
    }

    public YtContentDetails getContentDetails() {
        return null;
    }

    public String getId() {
        return null;
    }
}
