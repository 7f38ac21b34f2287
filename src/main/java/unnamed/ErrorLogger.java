/*
 * Single-method callback that reports a named error with its code, cause, bytes and values.
 */
package unnamed;

import java.util.Map;

public interface ErrorLogger {
    void log(String name, int code, Throwable error, byte[] data, Map values);
}
