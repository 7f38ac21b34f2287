/*
 * Marks an initialization failure as informational, adding nothing beyond its type.
 */
package com.software.illusions.unlimited.filmit.model.error;

public class ErrorInfo extends ErrorInitialization {
    public ErrorInfo(Exception cause, String message) {
        super(cause, message);
    }
}
