/*
 * Holds the token pair read from a JSON body; Gson maps the keys access_token and refresh_token
 * onto these fields, and Lombok generates the getters.
 */
package com.software.illusions.unlimited.filmit.api.youtube.model;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

@Getter
@SuppressWarnings("unused") // fields are used by serialisation
public class YtAccessToken {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

}
