/*
 * Mutable holder for one int count, starting at zero, that callers update in place.
 */
package unnamed;

public final class Counter {
    public int count;
}
