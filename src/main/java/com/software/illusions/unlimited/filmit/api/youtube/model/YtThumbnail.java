/*
 * Thumbnail model with no members, returned by YtThumbnails for the medium size.
 */
package com.software.illusions.unlimited.filmit.api.youtube.model;

@SuppressWarnings("unused")
public class YtThumbnail {
}
