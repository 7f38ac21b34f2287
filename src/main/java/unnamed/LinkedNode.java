/*
 * Node contract with a readable and writable forward link and a write-only backward link.
 */
package unnamed;

public interface LinkedNode {
    LinkedNode getNext();

    void setNext(LinkedNode linkedNode);

    void setPrevious(LinkedNode linkedNode);
}
