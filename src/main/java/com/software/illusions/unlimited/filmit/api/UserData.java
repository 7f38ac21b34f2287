/*
 * Holds one destination's access and refresh tokens plus display name and picture URL; fetchers
 * read the tokens and overwrite them after a refresh.
 */
package com.software.illusions.unlimited.filmit.api;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserData {

    public String accessToken, refreshToken;

    public String displayName, pictureUrl;


    public UserData(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The one-argument form leaves refreshToken null.
     */
    public UserData(String accessToken, String refreshToken) {
        this(accessToken);
        this.refreshToken = refreshToken;
    }
}
