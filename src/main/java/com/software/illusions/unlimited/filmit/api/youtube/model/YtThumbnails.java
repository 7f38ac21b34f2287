/*
 * Thumbnail-set model that exposes one medium-size YtThumbnail.
 */
package com.software.illusions.unlimited.filmit.api.youtube.model;

@SuppressWarnings("unused")
public class YtThumbnails {

    public YtThumbnail getMedium() {
        return null;
    }
}
