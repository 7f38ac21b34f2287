/*
 * Character matcher that accepts exactly the 7-bit range, 0 through 127, and exposes one shared
 * instance.
 */
package unnamed;

public final class AsciiMatcher extends NamedCharMatcher {
    public static final AsciiMatcher ASCII = new AsciiMatcher("CharMatcher.ascii()");

    public AsciiMatcher(String description) {
        super(description);
    }

    @Override
    public final boolean matches(char c) {
        return c <= 127;
    }
}
