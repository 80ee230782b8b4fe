/*
 * Keeps each docked Dockable in a map keyed by its ViewId; docking a second Dockable with the same
 * ViewId replaces the first. At construction it records, once, whether this module's NetBeans
 * preferences could be read.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import java.util.HashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;

import oracle.ide.docking.DockStation;
import oracle.ide.docking.Dockable;
import oracle.ide.layout.ViewId;

import org.openide.util.NbPreferences;

/**
 * The IDE's dock station while NetBeans' window system runs.
 */
public class NbDockStation extends DockStation {
    private final Map<ViewId, Dockable> dockables = new HashMap<ViewId, Dockable>();
    private final boolean preferencesBroken;

    public NbDockStation() {
        boolean broken = false;
        try {
            // keys() forces a read of the stored node; only a BackingStoreException marks the
            // preferences broken, and the flag never changes afterwards.
            NbPreferences.forModule(NbDockStation.class).keys();
        } catch (BackingStoreException ex) {
            broken = true;
        }
        preferencesBroken = broken;
    }

    /**
     * True when the stored preferences could not be read at start.
     */
    public boolean isPreferencesBroken() {
        return preferencesBroken;
    }

    @Override
    public void dock(Dockable dockable) {
        dockables.put(dockable.getViewId(), dockable);
    }

    @Override
    public Dockable getDockable(ViewId id) {
        // Null for a ViewId that was never docked.
        return dockables.get(id);
    }
}
