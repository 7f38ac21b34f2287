/*
 * Marks an initialization failure as critical, adding nothing beyond its distinct type.
 */
package com.software.illusions.unlimited.filmit.model.error;

public class ErrorCritical extends ErrorInitialization {
    public ErrorCritical(Exception cause, String message) {
        super(cause, message);
    }
}
