/*
 * A Set view whose behaviour is chosen by mode, which the constructor sets. In mode 0, backing is
 * a NodeGraph and the set holds the edges that touch node. In mode 1, backing is a Map and members
 * are keys whose value equals node. contains and remove switch on mode; iterator always casts
 * backing to Map, and size always casts it to a graph.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.graph.EndpointPair;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class GraphEdgeSet extends AbstractSet {
    public final Object backing;
    public final Object node;
    public final int mode;

    public GraphEdgeSet(NodeGraph backing, Object node) {
        this.mode = 0;
        this.backing = (NodeGraph) backing;
        this.node = node;
    }

    public GraphEdgeSet(Map backingMap, Object node) {
        this.mode = 1;
        this.backing = Preconditions.checkNotNull(backingMap);
        this.node = Preconditions.checkNotNull(node);
    }

    @Override
    public Iterator iterator() {
        // Iterates the backing map's entries.
        return new MultiModeIterator(this, ((Map) this.backing).entrySet().iterator(), 5);
    }

    @Override
    public final boolean contains(Object obj) {
        EndpointPair pair;
        switch (this.mode) {
            case 0:
                // Only EndpointPair values can be edges; anything else is rejected at once.
                boolean equals = obj instanceof EndpointPair;
                if (!equals) {
                    return false;
                }
                pair = (EndpointPair) obj;
                GraphBase graph = (NodeGraph) this.backing;
                boolean isDirected = graph.isDirected();
                Object node = this.node;
                // A directed graph accepts only ordered pairs, where node is the source with
                // target among its successors, or node is the target with source among its
                // predecessors.
                if (isDirected) {
                    boolean isOrdered = pair.isOrdered();
                    if (!isOrdered) {
                        return false;
                    }
                    Object source = pair.source();
                    Object target = pair.target();
                    return (node.equals(source) && graph.successors(node).contains(target)) || (node.equals(target) && graph.predecessors(node).contains(source));
                } else if (pair.isOrdered()) {
                    return false;
                } else {
                    Set adjacentNodes = graph.adjacentNodes(node);
                    Object nodeU = pair.nodeU();
                    Object nodeV = pair.nodeV();
                    return (node.equals(nodeV) && adjacentNodes.contains(nodeU)) || (node.equals(nodeU) && adjacentNodes.contains(nodeV));
                }
            default:
                // A missing key yields null, and node was null-checked in the constructor, so
                // absent keys never match.
                return this.node.equals(((Map) this.backing).get((Object) obj));
        }
    }

    @Override
    public boolean remove(Object obj) {
        switch (this.mode) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                return super.remove(obj);
        }
    }

    @Override
    public int size() {
        GraphBase graph = (NodeGraph) this.backing;
        boolean isDirected = graph.isDirected();
        Object node = this.node;
        if (isDirected) {
            // A self-loop is counted once in outDegree and once in inDegree. Example: successors
            // {node, A}, predecessors {node} gives 2 + 1 - 1 = 2 edges.
            return (graph.outDegree(node) + graph.inDegree(node)) - (graph.successors(node).contains(node) ? 1 : 0);
        }
        // Each adjacent node stands for exactly one undirected edge.
        return graph.adjacentNodes(node).size();
    }
}
