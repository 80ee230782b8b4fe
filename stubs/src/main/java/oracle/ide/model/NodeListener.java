/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.model;

public interface NodeListener {
    default void nodeDirtyStateChanged(NodeEvent e, boolean isNowDirty) {
    }

    default void nodeClosed(NodeEvent e) {
    }
}
