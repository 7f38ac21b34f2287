/*
 * Carries the HTTP status and error details of a failed API call and classifies it by status;
 * subclasses fill the fields in parse().
 */
package com.software.illusions.unlimited.filmit.api;

public class ApiException extends Exception {

    /**
     * Stays 0 until a subclass's parse sets it, so none of the status checks below match before
     * then.
     */
    protected int statusCode;

    protected String errorName, errorDescription, response;

    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * Parse errors from JSONObject
     * */
    public void parse() {

    }

    /**
     * Also true for an OAuthException error name, so a token error reported without a 401 still
     * leads fetchers to refresh and retry.
     */
    public boolean isUnauthorized() {
        return statusCode == 401 || "OAuthException".equals(errorName);
    }

    public boolean isForbidden() {
        return statusCode == 403;
    }

    public boolean isBadRequest() {
        return statusCode == 400;
    }

    public boolean isNotFound() {
        return statusCode == 404;
    }
}
