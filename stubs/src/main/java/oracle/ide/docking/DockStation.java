/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.docking;

import oracle.ide.layout.ViewId;

/** Where the IDE docks its windows; the one in use is handed in by the IDE. */
public abstract class DockStation {
    private static DockStation dockStation;

    public static DockStation getDockStation() {
        return dockStation;
    }

    public static void setDockStation(DockStation station) {
        dockStation = station;
    }

    public abstract void dock(Dockable dockable);

    public abstract Dockable getDockable(ViewId id);
}
