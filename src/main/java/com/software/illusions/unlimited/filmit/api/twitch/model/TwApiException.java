/*
 * Twitch error that reads its status code and description from the JSON error body held in
 * response.
 */
package com.software.illusions.unlimited.filmit.api.twitch.model;

import com.software.illusions.unlimited.filmit.api.ApiException;

import org.json.JSONObject;

public class TwApiException extends ApiException {

    @Override
    public void parse() {

        try {

            // A null or malformed response throws here; the exception is caught below and all
            // fields are left unchanged.
            JSONObject jsonObject = new JSONObject(response);

            // optInt yields 0 when status is absent, so none of the status checks in ApiException
            // match.
            statusCode = jsonObject.optInt("status");

            if (jsonObject.has("message")) {
                errorDescription = jsonObject.getString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
