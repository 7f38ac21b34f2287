/*
 * Twitch user profile fields: display name and profile image URL.
 */
package com.software.illusions.unlimited.filmit.api.twitch.model;

import lombok.Getter;

@Getter
public class TwUser {

    private String displayName, profileImageUrl;
}
