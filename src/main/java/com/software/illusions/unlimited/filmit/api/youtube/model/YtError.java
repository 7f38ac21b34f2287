/*
 * Error-body model that YtApiException.parse reads with Gson. The outer object yields YtErrors,
 * whose code, message and inner-error list feed the exception, and only the first inner error's
 * reason is kept.
 */
package com.software.illusions.unlimited.filmit.api.youtube.model;

import java.util.List;

@SuppressWarnings("unused")
public class YtError {

    public YtErrors getError() {
        return null;
    }

    public static class YtErrors {
        public List<YtInnerError> getErrors() {
            return null;
        }

        public int getCode() {
            return 0;
        }

        public String getMessage() {
            return null;
        }

        public static class YtInnerError {
            public String getReason() {
                return null;
            }
        }
    }
}
