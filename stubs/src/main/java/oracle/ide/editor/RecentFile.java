/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.editor;

import java.net.URL;

import oracle.ide.model.Node;

public class RecentFile {
    private final Node node;

    public RecentFile(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }

    public URL getNodeURL() {
        return node.getURL();
    }
}
