/*
 * Iterable over a tree from root using traverser. Each iterator() call builds a fresh iterator, so
 * the iterable can be walked any number of times. mode picks the iterator class: 0 and 1 each have
 * their own, and any other value falls back to TreeNodeIterator.
 */
package unnamed;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.TreeTraverser;

import java.util.Iterator;

public final class TreeIterable extends FluentIterable {
    public final int mode;
    public final TreeTraverser traverser;
    public final Object root;

    public TreeIterable(TreeTraverser treeTraverser, Object obj, int i) {
        this.mode = i;
        this.traverser = treeTraverser;
        this.root = obj;
    }

    @Override
    public final Iterator iterator() {
        switch (this.mode) {
            case 0:
                return new TreeTraversalIterator(this.traverser, this.root);
            case 1:
                return new MultiModeIterator(this.traverser, this.root);
            default:
                return new TreeNodeIterator(this.traverser, this.root);
        }
    }
}
