/*
 * Read-only ListMultimap view over a delegate: get wraps each value list in
 * Collections.unmodifiableList, and removeAll and replaceValues always throw
 * UnsupportedOperationException.
 */
package unnamed;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;

import java.util.Collections;
import java.util.List;

/**
 * Read-only view of a {@link ListMultimap}.
 */
public final class UnmodifiableListMultimap extends ReadOnlyMultimap
    implements ListMultimap {
    public UnmodifiableListMultimap(Multimap delegate) {
        super(delegate);
    }

    @Override
    public final Multimap delegate() {
        // The delegate is cast to ListMultimap, so a plain Multimap delegate fails here with
        // ClassCastException.
        return (ListMultimap) delegate;
    }

    @Override
    public final List get(Object key) {
        return Collections.unmodifiableList(((ListMultimap) delegate).get(key));
    }

    @Override
    public final List removeAll(Object key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final List replaceValues(Object key, Iterable values) {
        throw new UnsupportedOperationException();
    }

    private static final long serialVersionUID = 0;
}
