/*
 * Turns an error response body into the base exception's fields and offers checks for specific
 * forbidden-error reasons. parse reads the JSON through the YtError model and fills
 * errorDescription, statusCode and errorName. Each is* check then combines the forbidden state
 * with errorName, so parse has to run before the checks can see a reason.
 */
package com.software.illusions.unlimited.filmit.api.youtube.model;

import com.google.gson.Gson;
import com.software.illusions.unlimited.filmit.api.ApiException;

import java.util.List;

@SuppressWarnings("CanBeFinal")
public class YtApiException extends ApiException {
    public boolean isDailyLimitExceeded() {
        // The literal is the receiver, so a null errorName gives false instead of throwing.
        return isForbidden() && "dailyLimitExceeded".equals(errorName);
    }

    public boolean isInsufficientLivePermissions() {
        return isForbidden() && "insufficientLivePermissions".equals(errorName);
    }

    public boolean isLivestreamingNotEnabled() {
        return isForbidden() && "liveStreamingNotEnabled".equals(errorName);
    }

    public boolean isTransition() {
        return isForbidden() && ("errorStreamInactive".equals(errorName) ||
                "invalidTransition".equals(errorName) ||
                "redundantTransition".equals(errorName));
    }

    @Override
    public void parse() {
        try {
            YtError.YtErrors error = new Gson()
                    .fromJson(response, YtError.class)
                    .getError();
            errorDescription = error.getMessage();
            statusCode = error.getCode();
            List<YtError.YtErrors.YtInnerError> errors = error.getErrors();

            // Only the first inner reason is kept, and a null or empty list leaves errorName as it
            // was.
            if (errors != null && errors.size() > 0) {
                errorName = errors.get(0).getReason();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
