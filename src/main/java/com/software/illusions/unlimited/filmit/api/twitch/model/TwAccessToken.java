/*
 * Token pair returned by a Twitch refresh; both values replace the stored ones.
 */
package com.software.illusions.unlimited.filmit.api.twitch.model;

import lombok.Getter;

@Getter
public class TwAccessToken {

    private String accessToken, refreshToken;
}
