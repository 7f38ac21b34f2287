/*
 * Deprecated LoginWebClient for the Twitch authorization-code flow: getLoginUrl asks for a code
 * with the URI-encoded channel_read scope, and parseLoginResult reads the code query parameter of
 * the redirect URL through UrlQuerySanitizer.
 */
package com.software.illusions.unlimited.filmit.login;

import android.net.Uri;
import android.net.UrlQuerySanitizer;

@Deprecated
public class TwLoginWebClient extends LoginWebClient {

    @Override
    public String getLoginUrl() {
        return "https://id.twitch.tv/oauth2/authorize?client_id=" +
                "&response_type=code" +
                "&scope=" + Uri.encode("channel_read");
    }

    @Override
    public String getRedirectUrl() {
        return "";
    }

    @Override
    public String parseLoginResult(String url) {
        UrlQuerySanitizer querySanitizer = new UrlQuerySanitizer(url);
        return querySanitizer.getValue("code");
    }
}
