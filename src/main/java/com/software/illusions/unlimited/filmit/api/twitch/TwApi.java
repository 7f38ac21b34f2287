/*
 * Empty interface naming the Twitch API type; it declares no request methods.
 */
package com.software.illusions.unlimited.filmit.api.twitch;

public interface TwApi {
}
