/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.model;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** Gives the one node of a URL, making a plain one the first time. */
public final class NodeFactory {
    private static final Map<String, Node> nodes = new HashMap<String, Node>();

    private NodeFactory() {
    }

    public static synchronized Node findOrCreate(URL url) {
        Node node = nodes.get(url.toString());
        if (node == null) {
            node = new Node(url);
            nodes.put(url.toString(), node);
        }
        return node;
    }
}
