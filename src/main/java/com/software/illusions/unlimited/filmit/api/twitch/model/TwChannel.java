/*
 * Twitch channel data; only streamKey is read, and it becomes the RTMP stream name.
 */
package com.software.illusions.unlimited.filmit.api.twitch.model;

import lombok.Getter;

@Getter
public class TwChannel {

    protected String streamKey;
}
