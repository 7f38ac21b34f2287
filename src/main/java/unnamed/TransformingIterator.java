/*
 * Wraps a backing iterator and converts each element by mode, turning Map entries into
 * TransformedEntry views or nested collections into wrappers tied to the backing collection's
 * owner.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Iterator that maps each element of the backing iterator in a way selected by mode.
 */
public final class TransformingIterator extends MappingIterator
{
    public TransformingIterator(Collection collection, Iterator iterator, int mode)
    {
        super(iterator);
        this.mode = mode;
        this.collection = collection;
    }

    public final int mode;
    public final Collection collection;

    @Override
    public final Object transform(Object element)
    {
        // Modes 0 and 1 need Map.Entry elements and differ only in the variant passed, 1 or 2; any
        // other mode needs a WrappedCollection field, or the cast throws.
        if(mode == 0)
        {
            Map.Entry entry = (Map.Entry) element;
            return new TransformedEntry(this, entry, 1);
        }
        else if(mode == 1)
        {
            Map.Entry entry = (Map.Entry) element;
            return new TransformedEntry(this, entry, 2);
        }
        else
        {
            return CollectionWrappers.wrap((Collection) element, ((WrappedCollection) collection).owner);
        }
    }
}
