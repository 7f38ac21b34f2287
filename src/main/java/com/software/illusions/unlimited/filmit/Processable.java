/*
 * Lifecycle for components that can be started, stopped and released, and that take errors through
 * handleError.
 */
package com.software.illusions.unlimited.filmit;

public interface Processable {
    void start();
    void stop();
    void release();
    void handleError(Exception e);
}
