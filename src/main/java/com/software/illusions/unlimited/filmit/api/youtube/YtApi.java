/*
 * Empty interface passed to createApi to build the YouTube API object.
 */
package com.software.illusions.unlimited.filmit.api.youtube;

public interface YtApi {
}
