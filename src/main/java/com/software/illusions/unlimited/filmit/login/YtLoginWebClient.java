/*
 * Deprecated LoginWebClient for the Google OAuth 2 flow with a YouTube scope: the login URL asks
 * for a code with offline access and a forced approval prompt, and parseLoginResult pulls the code
 * query parameter from the redirect URL through UrlQuerySanitizer.
 */
package com.software.illusions.unlimited.filmit.login;

import android.net.Uri;
import android.net.UrlQuerySanitizer;

@Deprecated
public class YtLoginWebClient extends LoginWebClient {

    @Override
    public String getLoginUrl() {
        return "https://accounts.google.com/o/oauth2/auth" +
                "&response_type=code" +
                "&access_type=offline" +
                "&approval_prompt=force" +
                "&scope=" + Uri.encode("https://www.googleapis.com/auth/youtube");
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
