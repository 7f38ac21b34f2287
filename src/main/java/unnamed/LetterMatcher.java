/*
 * Guava CharMatcher singleton that matches any char Character.isLetter accepts; toString reports
 * it as CharMatcher.javaLetter().
 */
package unnamed;

import com.google.common.base.CharMatcher;

/**
 * Determines if a character is a letter.
 */
public final class LetterMatcher extends CharMatcher {
    public static final LetterMatcher INSTANCE = new LetterMatcher();

    @Override
    public final boolean matches(char c) {
        return Character.isLetter(c);
    }

    @Override
    public final String toString() {
        return "CharMatcher.javaLetter()";
    }
}
