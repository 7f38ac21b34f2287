/*
 * Wraps a CharMatcher through DelegatingMatcher; precomputed returns this wrapper itself rather
 * than building a new matcher.
 */
package unnamed;

import com.google.common.base.CharMatcher;

public class CharMatcherWrapper extends DelegatingMatcher {
    public CharMatcherWrapper(CharMatcher matcher) {
        super(matcher);
    }

    @Override
    public final CharMatcher precomputed() {
        return this;
    }
}
