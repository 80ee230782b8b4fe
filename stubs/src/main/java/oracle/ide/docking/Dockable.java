/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.docking;

import oracle.ide.layout.ViewId;

/** A window that the IDE docks. */
public interface Dockable {
    ViewId getViewId();
}
