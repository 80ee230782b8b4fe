/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.model;

public class NodeEvent {
    private final Node node;

    public NodeEvent(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }
}
