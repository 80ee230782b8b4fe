/*
 * Presents the docking framework's dockables to the NetBeans window system as a read-only virtual
 * file system, and places those dockables into NetBeans modes. Dockables arrive through register,
 * which records a DockableReference holding their location. initialize and dock then choose a mode
 * for each one, trying in turn its current mode, role-shaping data, its stored location and
 * fallbacks, and creating or splitting modes through WindowManagerImpl. The folder
 * Windows2/Components lists one generated .settings file per known id, whose content carries only
 * the view id. The id2reference map doubles as the lock for the known-id sets, which load and save
 * persist per active role in Preferences together with per-layout membership.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import java.awt.Rectangle;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.ide.ExtensionRegistry;
import oracle.ide.IdeMainWindow;
import oracle.ide.docking.Dockable;
import oracle.ide.docking.DockingParam;
import oracle.ide.extension.RoleManager;
import oracle.ide.layout.Layout;
import oracle.ide.layout.ViewId;
import oracle.ide.util.BitField;
import oracle.ide.view.MultiManager;
import oracle.ideimpl.docking.DockableFactoryHook;
import oracle.ideimpl.layout.RoleLayoutShapingProvider;

import org.netbeans.core.windows.Constants;
import org.netbeans.core.windows.ModeImpl;
import org.netbeans.core.windows.SplitConstraint;
import org.netbeans.core.windows.WindowManagerImpl;
import org.openide.filesystems.AbstractFileSystem;
import org.openide.util.Enumerations;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;
import org.openide.util.io.ReaderInputStream;
import org.openide.windows.TopComponent;

// <editor-fold defaultstate="collapsed" desc="Comment">
/**
 * Provides a read-only virtual file system to list all NetBeans
 * <code>TopComponents</code>s in the current IDE session.
 *
 */
// </editor-fold>
public class NbWindowSystemFS extends AbstractFileSystem
        implements
        AbstractFileSystem.List,
        AbstractFileSystem.Attr,
        AbstractFileSystem.Info {

    /**
     * Shared logger, used when a requested mode or docking location cannot be found.
     */
    private final static Logger LOG = Logger.getLogger(NbWindowSystemFS.class.getName());
    
    // <editor-fold defaultstate="collapsed" desc="Comment">
    /**
     * Retrieves the <code>NbWindowSystemFs</code> instance.
     *
     * @return the instance of the <code>NbWindowSystemFs</code>.
     */
    // </editor-fold>
    static NbWindowSystemFS getDefault() {
        // Returns the instance registered in the global Lookup, so static helpers such as isGlobal
        // work on that shared instance; the result is null when no instance is registered.
        return Lookup.getDefault().lookup(NbWindowSystemFS.class);
    }

    /**
     * Reported as the modification time of every path, since nothing in this file system is ever
     * written.
     */
    private Date created = new Date();
    /**
     * Maps a view id, without the NBDC_ prefix, to its reference. Its monitor also guards
     * knownDockableIds, knownGlobalDockableIds and most layout state.
     */
    private final Map<String, DockableReference> id2reference = new HashMap<>(50);
    /**
     * Ids listed as settings files. It may hold ids loaded from preferences whose dockables have
     * not registered yet.
     */
    private final Set<String> knownDockableIds = new HashSet<>(50);
    /**
     * Subset of known ids flagged global; isGlobal falls back to it when no live reference exists.
     */
    private final Set<String> knownGlobalDockableIds = new HashSet<>(50);
    /**
     * Prefix that turns a view id into a TopComponent id; for example, view id Foo becomes
     * NBDC_Foo.
     */
    public static final String ID_PREFIX = "NBDC_";

    /**
     * The only folder with file content; children and inputStream both key on this path.
     */
    private static final String PATH_COMPONENTS = "Windows2/Components";
    private static final String EXT_TC_SETTINGS = ".settings";
    /**
     * Names of preference child nodes under the active role's node: one holds the id-to-global
     * flags, the other holds layout membership entries.
     */
    private static final String PREFS_KNOWN_DOCKABLES = "knownDockables";
    private static final String PREFS_KNOWN_DOCKABLES_IN_LAYOUT = "knownDockablesInLayout";

    /**
     * Built on first use by getLayoutManager and dropped by reset, so the next use reads the node
     * of the role active at that time.
     */
    private LayoutGroupManager _layoutManager = null;
    /**
     * TopComponent ids recorded as clones; removeAllClonedDockables consumes and empties this set.
     */
    private Collection<String> clonedDockables = new HashSet<>();
    /**
     * Joins a layout name and a dockable id into one preference key, e.g. Default_SEPARATOR_Foo;
     * load and canMigrate split it back apart.
     */
    private static final String SEPARATOR = "_SEPARATOR_";
    /**
     * Maps a layout name to the ids of dockables known in that layout; loaded from and saved to
     * preferences.
     */
    private Map<String, Collection<String>> knownDockablesInLayout = new HashMap<>(20);

    public NbWindowSystemFS() {
        // AbstractFileSystem delegates listing, attribute and info queries to these strategy
        // fields, so all three point back at this object.
        this.list = this;
        this.attr = this;
        this.info = this;
    }

    /**
     * Returns human presentable name of the filesystem. This name should
     * represent the filesystem, it can for example contain the path to root of
     * the filesystem etc.
     *
     * @return name that can be presented to the user
     */
    @Override
    public String getDisplayName() {
        // An empty name: nothing identifies this file system to the user.
        return "";
    }

    /**
     * Tests whether the filesystem is read only or not.
     *
     * @return <CODE>true</CODE> if is read only
     */
    @Override
    public boolean isReadOnly() {
        return true;
    }

    /**
     * Serves a fixed tree. The root holds Windows2, Windows2 holds Components, and Components
     * holds one settings file per known id; any other path returns null, meaning no children. For
     * known ids Foo and Bar the result is NBDC_Foo.settings and NBDC_Bar.settings.
     */
    @Override
    public String[] children(String path) {
        if (path.equals("")) {
            return new String[]{"Windows2"};
        }
        if (path.equals("Windows2")) {
            return new String[]{"Components"};
        }
        if (PATH_COMPONENTS.equals(path)) {
            // Copy the known ids and release the lock on id2reference map
            Collection<String> ids = null;
            synchronized (id2reference) {
                ids = new ArrayList<>(knownDockableIds);
            }
            String res[] = new String[ids.size()];
            int index = 0;
            for (String id : ids) {
                if (isValidFileName(id)) {
                    res[index++] = toSettingsFileName(id);
                }
            }
            return res;
        }
        return null;
    }

    /**
     * No attributes are stored: reads return null, the attribute list is empty, and renames and
     * deletes have nothing to do.
     */
    @Override
    public Object readAttribute(String path, String attr) {
        return null;
    }

    @Override
    public void writeAttribute(String path, String attr, Object value) throws IOException {
        // Writing an attribute is refused with an IOException, consistent with isReadOnly.
        throw new IOException();
    }

    @Override
    public Enumeration<String> attributes(String path) {
        return Enumerations.empty();
    }

    @Override
    public void renameAttributes(String oldPath, String newPath) {
    }

    @Override
    public void deleteAttributes(String path) {
    }

    @Override
    public Date lastModified(String path) {
        return created;
    }

    /**
     * Any path not ending in .settings counts as a folder, which covers the root, Windows2 and
     * Components.
     */
    @Override
    public boolean folder(String path) {
        return !path.endsWith(EXT_TC_SETTINGS);
    }

    @Override
    public boolean readOnly(String path) {
        return true;
    }

    @Override
    public String mimeType(String path) {
        return null;
    }

    /**
     * Size is reported as zero, since the content is generated only when inputStream is called.
     */
    @Override
    public long size(String path) {
        return 0;
    }

    /**
     * Generates the settings content on each read. The TopComponent id is taken from the last path
     * segment, the prefix is stripped to get the view id, and that id is written into the XML. For
     * Windows2/Components/NBDC_Foo.settings the content carries viewId Foo; any other path throws
     * FileNotFoundException.
     */
    @Override
    public InputStream inputStream(String path) throws FileNotFoundException {
        if (path.startsWith(PATH_COMPONENTS) && path.endsWith(EXT_TC_SETTINGS)) {
            String tcId = idFromPath(path, EXT_TC_SETTINGS);
            String viewId = toViewId(tcId);
            String tcSettings = createWindowSettings(viewId);
            return createStream(tcSettings);
        }
        throw new FileNotFoundException();
    }

    /**
     * Writes always fail, since this file system is read only.
     */
    @Override
    public OutputStream outputStream(String path) throws IOException {
        throw new IOException();
    }

    /**
     * Locking, unlocking and marking are no-ops because nothing can be modified.
     */
    @Override
    public void lock(String path) throws IOException {
    }

    @Override
    public void unlock(String path) {
    }

    @Override
    public void markUnimportant(String path) {
    }

// <editor-fold defaultstate="collapsed" desc="Comment">
    /**
     * Associates a {@link oracle.ide.docking.Dockable} with a
     * {@link oracle.ide.docking.DockingParam}.
     *
     * @param dockable the <CODE>oracle.ide.docking.Dockable</CODE> to register.
     * @param dockingParam the <CODE>oracle.ide.docking.DockingParam</CODE>
     * associated with the <code>Dockable</code>.
     */
// </editor-fold>
    void register(Dockable dockable, DockingParam dockingParam) {
        // The reference is created on first registration only, so the global flag is taken then
        // from mask 32 of the dockable type via BitField; later registrations keep that flag,
        // though dock may still change it from role-shaping data. Every call replaces the location
        // from the new DockingParam. The id joins knownDockableIds, and the global set when
        // flagged, so the Components listing includes it after the next refresh.
        NbDockStation.printDockableInfo(dockable, null, null);
        synchronized (id2reference) {
            DockableReference ref = id2reference.get(NbDockStation.getId(dockable));
            if (null == ref) {
                ref = new DockableReference(NbDockStation.getId(dockable));
                id2reference.put(NbDockStation.getId(dockable), ref);
                int dockableType = dockable.getType();
                ref.setGlobalDockable(BitField.isSet(dockableType, 32));
            }
            String dockableId = NbDockStation.getId(dockable);
            this.knownDockableIds.add(dockableId);
            if (ref.isGlobalDockable()) {
                this.knownGlobalDockableIds.add(dockableId);
            }
            DockableLocation location = DockableLocation.fromDockingParam(dockingParam, dockable);
            ref.setLocation(location);
        }
    }

    /**
     * Reads a reference under the id2reference lock; the result is null when the id was never
     * registered or has been unregistered.
     */
    private DockableReference getDockableReference(String dockableId) {
        DockableReference reference = null;
        synchronized (id2reference) {
            reference = id2reference.get(dockableId);
        }
        return reference;
    }

    /**
     * Inverse of toViewId: prepends the prefix.
     */
    static String toTopComponentId(String viewId) {
        return ID_PREFIX + viewId;
    }

    /**
     * Strips the prefix by length, so callers must pass an id built by toTopComponentId; NBDC_Foo
     * gives Foo.
     */
    static String toViewId(String tcId) {
        return tcId.substring(ID_PREFIX.length());
    }

    /**
     * Builds the name listed under Components, e.g. view id Foo gives NBDC_Foo.settings;
     * idFromPath and toViewId reverse it when the file is read.
     */
    private static String toSettingsFileName(String viewId) {
        isValidFileName(viewId);
        return toTopComponentId(viewId) + EXT_TC_SETTINGS;
    }

    /**
     * Places every registered dockable into a mode over several passes. References are copied and
     * sorted under the lock, then each is docked without alternate orientations. Docking fails
     * when a dockable's reference dockable is not yet in any mode, so failed ones are retried
     * until all succeed or a pass docks none. Finally, what remains is docked with alternate
     * orientations allowed.
     */
    void initialize() {
        ArrayList<DockableReference> references = null;
        synchronized (id2reference) {
            references = new ArrayList<>(id2reference.values());
            Collections.sort(references);
        }
        ArrayList<DockableReference> undocked = new ArrayList<>(references.size());
        for (DockableReference ref : references) {
            if (!dock(ref, false)) {
                undocked.add(ref);
            }
        }
        // Try to dock again uncovered dockables.
        int size;
        // The loop ends when the list empties or a full pass removes nothing; e.g. with 3 undocked
        // entries, where one pass docks 2 and the next docks 0, it runs twice and leaves 1.
        do {
            size = undocked.size();
            Iterator<DockableReference> it = undocked.iterator();
            while (it.hasNext()) {
                DockableReference ref = it.next();
                if (dock(ref, false)) {
                    it.remove();
                }
            }
        } while (!undocked.isEmpty() && size != undocked.size());
        // The navigator gets a fixed fallback. If it is still undocked and a west mode exists, its
        // id is added there directly, so dockables anchored on it can be placed in the next retry
        // round. It stays in the undocked list, and that round finds it already in the west mode
        // and removes it.
        DockableReference navigatorRef = this.id2reference.get("ApplicationNavigatorWindow.ApplicationNavigatorName");
        if (null != navigatorRef && undocked.contains(navigatorRef)) {
            WindowManagerImpl wm = WindowManagerImpl.getInstance();
            String dockableId = navigatorRef.getViewId();
            String tcId = toTopComponentId(dockableId);
            ModeImpl mode = (ModeImpl) wm.findMode("west");
            if (null != mode) {
                navigatorRef.setModeName(mode.getName());
                mode.addUnloadedTopComponent(tcId);
            }
        }
        // Try to dock again uncovered dockables.
        int size1;
        do {
            size1 = undocked.size();
            Iterator<DockableReference> it = undocked.iterator();
            while (it.hasNext()) {
                DockableReference ref = it.next();
                if (dock(ref, false)) {
                    it.remove();
                }
            }
        } while (!undocked.isEmpty() && size1 != undocked.size());
        // Last chance to dock these dockables
        for (DockableReference ref : undocked) {
            dock(ref, true);
        }
        // Registered ids are merged into the persisted sets so the listing covers both.
        synchronized (id2reference) {
            knownDockableIds.addAll(id2reference.keySet());
            for (Map.Entry<String, DockableReference> e : id2reference.entrySet()) {
                if (e.getValue().isGlobalDockable()) {
                    knownGlobalDockableIds.add(e.getKey());
                }
            }
        }
        // Rescans the file system so that listeners see the updated Components folder.
        this.refresh(true);
    }

    /**
     * Forgets layout placement. Layout membership and each reference's mode name are cleared, the
     * layout manager is dropped, and every child node of the active role's preferences is removed.
     * References, their locations and the known ids stay, so a later initialize can place
     * dockables again.
     */
    void reset() {
        synchronized (id2reference) {
            this.knownDockablesInLayout.clear();
            for (DockableReference ref : id2reference.values()) {
                ref.setModeName(null);
            }
            this._layoutManager = null;
            // Clear preferences
            clearPrefs(getPreferences());
        }
    }

    /**
     * Works depth first: descendants are cleared and removed before their parent. A failure to
     * remove one node is printed without stopping the others, and the node passed in is kept.
     */
    private void clearPrefs(Preferences parent) {
        try {
            for (String childName : parent.childrenNames()) {
                Preferences child = parent.node(childName);
                clearPrefs(child);
                child.clear();
                try {
                    child.removeNode();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (BackingStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Docks one registered dockable at once with alternate orientation allowed, then refreshes the
     * tree. The dockable must have been registered first; the assertion checks this when
     * assertions are enabled.
     */
    void dock(Dockable dockable) {
        NbDockStation.printDockableInfo(dockable, null, null);
        DockableReference ref = null;
        synchronized (id2reference) {
            ref = id2reference.get(NbDockStation.getId(dockable));
        }
        assert null != ref;
        dock(ref, true);
        // Update component
        refresh(true);
    }

    /**
     * Chooses a mode in order of priority, records it on the reference and registers the
     * TopComponent id with that mode; returns false only when no mode is found. A dockable already
     * inside a mode keeps it. Otherwise role-shaping data is consulted: its global flag overrides
     * the reference's, then a named docking zone, then a role reference and orientation. After
     * that, the stored location is tried through findOrCreateMode, and last, when allowed, the
     * alternate orientation.
     */
    private boolean dock(DockableReference reference, boolean canUseAlternateOrientation) {
        DockableLocation location = reference.getLocation();
        assert null != location;
        WindowManagerImpl wm = WindowManagerImpl.getInstance();
        String dockableId = reference.getViewId();
        String tcId = toTopComponentId(dockableId);
        ModeImpl mode = null;

        // Test if the Dockable has been already docked previously
        for (ModeImpl m : wm.getModes()) {
            // Scanning by id matters on retries: a dockable already placed, such as the navigator
            // added directly by initialize, is recognised here.
            if (m.getTopComponentsIDs().contains(tcId)) {
                mode = m;
                break;
            }
        }
        if (null == mode) {
            RoleLayoutShapingProvider roleLayout = RoleLayoutShapingProvider.getInstance();
            NbDockStation.printDockableInfo(null, dockableId, null);
            // get global flag
            String global = roleLayout.getGlobal(dockableId);

            if (global != null) {
                Boolean booleanGlobal = Boolean.valueOf(global);
                if (booleanGlobal != null) {
                    // update the reference with the real dockable type
                    reference.setGlobalDockable(booleanGlobal.booleanValue());
                }
            }

            // Test if the dockable has been affected to a docking zone by the role manager
            String roleModeName = roleLayout.getDockingZone(reference.getViewId());
            // A zone name that no mode matches is logged and falls through to the next rule rather
            // than failing.
            if (null != roleModeName) {
                mode = (ModeImpl) wm.findMode(roleModeName);
                if (null == mode) {
                    LOG.log(Level.INFO, "Cannot find docking location: {0}", roleModeName);
                }
            }

            // Get the reference and the orientation from the role file
            if (mode == null) {
                String dockableReference = roleLayout.getReference(dockableId);
                String orientation = roleLayout.getOrientation(dockableId);
                // This also rewrites the stored location with the role's values, so later
                // placements reuse them.
                mode = updateRoleShapingReferenceOrientation(reference, dockableReference, orientation);
            }

            // Try to find a NB mode
            if (null == mode) {
                mode = findOrCreateMode(location, reference.getViewId());
            }
            // Try to use an alternative orientation
            if (null == mode && canUseAlternateOrientation) {
                LOG.log(Level.INFO, "Cannot find the default docking location for dockable: {0}", dockableId);
                mode = findMode(location.getAlternatOrientation(), dockableId, location.isFloating(), location.getFloatingCoordinates());
            }
            // No way to dock the Dockable
            if (null == mode) {
                return false;
            }
        }
        reference.setModeName(mode.getName());
        mode.addUnloadedTopComponent(toTopComponentId(reference.getViewId()));
        return true;
    }

    void unregister(Dockable dockable) {
        unregister(NbDockStation.getId(dockable));
    }

    /**
     * Removes the id and undocks its TopComponent on the event dispatch thread; a null id is
     * ignored. The tree is refreshed only if the id was registered or known, so a repeated call
     * fires nothing.
     */
    void unregister(final String dockableId) {
        if (dockableId == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            public void run() {
                boolean refresh = false;
                synchronized (id2reference) {
                    refresh = null != id2reference.remove(dockableId);
                    refresh |= knownDockableIds.remove(dockableId);
                    knownGlobalDockableIds.remove(dockableId);
                    String tcId = toTopComponentId(dockableId);
                    WindowManagerImpl wm = WindowManagerImpl.getInstance();
                    undock(wm.findTopComponent(tcId));
                }
                if (refresh) {
                    // Fire change only when register is effective
                    refresh(true);
                }
            }
        };
        NbDockStation.runOnEDT(runnable);
    }

    /**
     * A null TopComponent, or one not found in any mode, is ignored.
     */
    private void undock(TopComponent tc) {
        if (null != tc) {
            ModeImpl mode = (ModeImpl) WindowManagerImpl.getInstance().findMode(tc);
            if (null != mode) {
                mode.removeTopComponent(tc);
            }
        }
    }

    /**
     * Resolves a stored location to a mode. Without a reference id, it takes the default mode for
     * the orientation and, unless the dockable should be tabbed, appends a fresh mode after that
     * mode's last sibling. With a reference id, it finds the mode holding the reference's
     * TopComponent. If the reference is not docked the result is null, which makes dock report
     * failure and lets initialize retry later.
     */
    private ModeImpl findOrCreateMode(DockableLocation location, String dockableId) {
        WindowManagerImpl wm = WindowManagerImpl.getInstance();
        if (null == location.getReferenceId()) {
            ModeImpl mode = findMode(location.getOrientation(), dockableId, location.isFloating(), location.getFloatingCoordinates());
            if (!mode.isEmpty() && location.getOrientation() != DockableOrientation.Tabbed
                && !location.isTabbedForced()) {
                mode = appendMode(mode);
            }
            return mode;
        } else {
            // Find the reference
            String refTCid = toTopComponentId(location.getReferenceId());
            ModeImpl refMode = null;
            for (ModeImpl m : wm.getModes()) {
                if (m.getTopComponentsIDs().contains(refTCid)) {
                    refMode = m;
                    break;
                }
            }
            // Use the previous mode when the reference is in a sliding mode
            if (null != refMode && refMode.getKind() == Constants.MODE_KIND_SLIDING) {
                refMode = wm.getPreviousModeForTopComponent(refTCid, refMode);
            }
            // Reuse the reference mode when tabbing or when it is a separated mode
            if (null != refMode && (location.getOrientation() == DockableOrientation.Tabbed
                    || refMode.getState() == Constants.MODE_STATE_SEPARATED)) {
                return refMode;
            }

            // Select/Create the new mode
            ModeImpl target = null;
            // An existing adjacent mode in the requested direction is preferred; a new one is
            // created beside the reference only if none exists.
            if (null != refMode) {
                target = findMode(refMode, location.getOrientation(), location.getExtent());
                if (null == target) {
                    target = createMode(refMode, location.getOrientation(), location.getExtent());
                }
                // An occupied target gets a new mode appended after its last sibling, unless the
                // location asks for tabs.
                if (!target.isEmpty() && location.getOrientation() != DockableOrientation.Tabbed) {
                    target = appendMode(target);
                }
            }
            return target;
        }
    }

    /**
     * Appends a new mode after the sibling with the highest last split index: below it when the
     * split is vertical, to its right otherwise. A registered reference mode matches its own
     * constraints, so it is always among the neighbors.
     */
    private ModeImpl appendMode(ModeImpl referenceMode) {
        SplitConstraint[] constraints = referenceMode.getConstraints();
        // Select last siblings
        ArrayList<ModeImpl> neighbors = findNeighbors(constraints);

        ModeImpl lastMode = neighbors.get(0);
        SplitConstraint[] lastConstraints = lastMode.getConstraints();
        // Keeps the sibling with the largest last index; e.g. indices 0, 20 and 40 pick the one at
        // 40, so the new mode lands after the whole row.
        for (ModeImpl m : neighbors) {
            if (m == lastMode) {
                continue;
            }
            SplitConstraint[] sc = m.getConstraints();
            if (sc[sc.length - 1].index > lastConstraints[lastConstraints.length - 1].index) {
                lastMode = m;
                lastConstraints = sc;
            }
        }
        WindowManagerImpl wm = WindowManagerImpl.getInstance();
        // The side follows the last split's orientation, so the new mode is attached after the
        // last sibling along that split's direction.
        String side = constraints[constraints.length - 1].orientation == Constants.VERTICAL ? "bottom"
                : "right";
        ModeImpl res = wm.attachModeToSide(lastMode, side, null, Constants.MODE_KIND_VIEW, true);
        return res;
    }

    /**
     * Finds an existing mode next to referenceMode in the requested direction, or null. For extent
     * below 2, only siblings at the same split level count, sorted by depth and then last index.
     * The direction must agree with the split orientation: horizontal for West and East, vertical
     * for North and South. For larger extents, a mismatching orientation moves the search one
     * level up to the parent split.
     */
    private ModeImpl findMode(ModeImpl referenceMode, DockableOrientation orientation, int extent) {
        SplitConstraint[] constraints = referenceMode.getConstraints();
        if (extent < 2) {
            ArrayList<ModeImpl> neighbors = findNeighbors(constraints);
            Collections.sort(neighbors, new Comparator<ModeImpl>() {
                public int compare(ModeImpl m1, ModeImpl m2) {
                    SplitConstraint[] sc1 = m1.getConstraints();
                    SplitConstraint[] sc2 = m2.getConstraints();
                    if (sc1.length != sc2.length) {
                        return sc1.length - sc2.length;
                    }
                    return sc1[sc1.length - 1].index - sc2[sc2.length - 1].index;
                }
            });
            // Example: sorted last indices 0, 20 and 40 with the reference at 20 give index 1.
            // West or North then returns the mode at 0, and East or South the mode at 40, provided
            // the split orientation agrees; Tabbed returns null.
            int index = neighbors.indexOf(referenceMode);
            switch (orientation) {
                case West:
                    if (constraints[constraints.length - 1].orientation == Constants.HORIZONTAL
                            && index > 0) {
                        return neighbors.get(index - 1);
                    }
                    break;
                case East:
                    if (constraints[constraints.length - 1].orientation == Constants.HORIZONTAL
                            && index < neighbors.size() - 1) {
                        return neighbors.get(index + 1);
                    }
                    break;
                case North:
                    if (constraints[constraints.length - 1].orientation == Constants.VERTICAL
                            && index > 0) {
                        return neighbors.get(index - 1);
                    }
                    break;
                case South:
                    if (constraints[constraints.length - 1].orientation == Constants.VERTICAL
                            && index < neighbors.size() - 1) {
                        return neighbors.get(index + 1);
                    }
                    break;
            }
            return null;
        } else {
            ArrayList<ModeImpl> neighbors = findNeighbors(constraints);
            // With only the reference itself sharing this split, null is returned without trying
            // the parent level.
            if (neighbors.size() < 2) {
                return null;
            }
            // The window manager's modes come unordered; siblings go by their last split index.
            neighbors.sort(Comparator.comparingInt(m -> m.getConstraints()[constraints.length - 1].index));

            // The comparator above reads the index at the reference's depth, which is valid
            // because neighbors share its constraint length.
            int index = neighbors.indexOf(referenceMode);
            switch (orientation) {
                case West:
                    if (constraints[constraints.length - 1].orientation == Constants.HORIZONTAL
                            && index > 0) {
                        return neighbors.get(index - 1);
                    } else if (constraints[constraints.length - 1].orientation == Constants.VERTICAL
                            && constraints.length > 1) {
                        // When the direction crosses the split, the search moves to the parent
                        // level. For example, West from a mode whose parent path ends at index 30
                        // looks for the parent-level sibling with the largest index below 30.
                        SplitConstraint[] parentConstraints = getParentConstraints(constraints);
                        return findMode(parentConstraints, true);
                    }
                    break;
                case East:
                    if (constraints[constraints.length - 1].orientation == Constants.HORIZONTAL
                            && index < neighbors.size() - 1) {
                        return neighbors.get(index + 1);
                    } else if (constraints[constraints.length - 1].orientation == Constants.VERTICAL
                            && constraints.length > 1) {
                        SplitConstraint[] parentConstraints = getParentConstraints(constraints);
                        return findMode(parentConstraints, false);
                    }
                    break;
                case North:
                    if (constraints[constraints.length - 1].orientation == Constants.VERTICAL
                            && index > 0) {
                        return neighbors.get(index - 1);
                    } else if (constraints[constraints.length - 1].orientation == Constants.HORIZONTAL
                            && constraints.length > 1) {
                        SplitConstraint[] parentConstraints = getParentConstraints(constraints);
                        return findMode(parentConstraints, true);
                    }
                    break;
                case South:
                    if (constraints[constraints.length - 1].orientation == Constants.VERTICAL
                            && index < neighbors.size() - 1) {
                        return neighbors.get(index + 1);
                    } else if (constraints[constraints.length - 1].orientation == Constants.HORIZONTAL
                            && constraints.length > 1) {
                        SplitConstraint[] parentConstraints = getParentConstraints(constraints);
                        return findMode(parentConstraints, false);
                    }
                    break;
            }
            return null;
        }
    }

    /**
     * Returns the sibling of the given path whose last index is nearest on the chosen side of the
     * path's own last index, or null if there is none. Siblings are the modes whose path has this
     * same length and prefix. With sibling indices 10, 30 and 50 and reference 30, searching left
     * returns the mode at 10 and searching right returns the mode at 50.
     */
    private ModeImpl findMode(SplitConstraint[] sc, boolean searchLeft) {
        ArrayList<ModeImpl> neighbors = findNeighbors(sc);
        int refIndex = sc[sc.length - 1].index;
        int currentIndex = (searchLeft) ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        ModeImpl res = null;
        for (ModeImpl m : neighbors) {
            SplitConstraint[] modeConstraints = m.getConstraints();
            int modeIndex = modeConstraints[modeConstraints.length - 1].index;
            if (searchLeft) {
                if (currentIndex < modeIndex && modeIndex < refIndex) {
                    res = m;
                    currentIndex = modeIndex;
                }
            } else {
                if (currentIndex > modeIndex && modeIndex > refIndex) {
                    res = m;
                    currentIndex = modeIndex;
                }
            }
        }
        return res;
    }

    /**
     * Drops the last split level, e.g. a path of three constraints becomes its first two. Callers
     * reach it only when the path has at least two levels.
     */
    private static SplitConstraint[] getParentConstraints(SplitConstraint[] childConstraints) {
        SplitConstraint[] res = new SplitConstraint[childConstraints.length - 1];
        System.arraycopy(childConstraints, 0, res, 0, res.length);
        return res;
    }

    /**
     * Creates a mode beside referenceMode. For extent below 2 it always attaches directly to the
     * reference, and East or any other orientation goes right. For larger extents, a matching
     * split orientation, or a reference with no parent split, still attaches directly. Otherwise a
     * mode is created one level up with a fresh split index and weight 0.5, so it spans the parent
     * split.
     */
    private ModeImpl createMode(ModeImpl referenceMode, DockableOrientation orientation, int extent) {
        // Example for the parent-level branch: the parent path ends at index 40 with parent-level
        // siblings at 20 and 60. West and North place the new mode at index 30, while South and
        // other orientations place it at 50, each as the parent path plus one constraint with
        // weight 0.5.
        WindowManagerImpl wm = WindowManagerImpl.getInstance();
        ModeImpl res = null;
        if (extent < 2) {
            String side;
            switch (orientation) {
                case West:
                    side = "left";
                    break;
                case North:
                    side = "top";
                    break;
                case South:
                    side = "bottom";
                    break;
                default:
                    side = "right";
            }
            res = wm.attachModeToSide(referenceMode, side, null, Constants.MODE_KIND_VIEW, true);
        } else {
            SplitConstraint[] constraints = referenceMode.getConstraints();
            int modeOrientation = constraints[constraints.length - 1].orientation;
            switch (orientation) {
                case West:
                    if (modeOrientation == Constants.HORIZONTAL || constraints.length == 1) {
                        res = wm.attachModeToSide(referenceMode, "left", null, Constants.MODE_KIND_VIEW, true);
                    } else {
                        SplitConstraint[] parentConstraints = getParentConstraints(constraints);
                        int newIndex = findAvailableSplitIndex(parentConstraints, true);
                        SplitConstraint sc = new SplitConstraint(Constants.VERTICAL, newIndex, 0.5);
                        res = wm.createMode(null, Constants.MODE_KIND_VIEW, Constants.MODE_STATE_JOINED, true, appendChild(parentConstraints, sc));
                    }
                    break;
                case North:
                    if (modeOrientation == Constants.VERTICAL || constraints.length == 1) {
                        res = wm.attachModeToSide(referenceMode, "top", null, Constants.MODE_KIND_VIEW, true);
                    } else {
                        SplitConstraint[] parentConstraints = getParentConstraints(constraints);
                        int newIndex = findAvailableSplitIndex(parentConstraints, true);
                        SplitConstraint sc = new SplitConstraint(Constants.HORIZONTAL, newIndex, 0.5);
                        res = wm.createMode(null, Constants.MODE_KIND_VIEW, Constants.MODE_STATE_JOINED, true, appendChild(parentConstraints, sc));
                    }
                    break;
                case South:
                    if (modeOrientation == Constants.VERTICAL || constraints.length == 1) {
                        res = wm.attachModeToSide(referenceMode, "bottom", null, Constants.MODE_KIND_VIEW, true);
                    } else {
                        SplitConstraint[] parentConstraints = getParentConstraints(constraints);
                        int newIndex = findAvailableSplitIndex(parentConstraints, false);
                        SplitConstraint sc = new SplitConstraint(Constants.HORIZONTAL, newIndex, 0.5);
                        res = wm.createMode(null, Constants.MODE_KIND_VIEW, Constants.MODE_STATE_JOINED, true, appendChild(parentConstraints, sc));
                    }
                    break;
                default:
                    if (modeOrientation == Constants.HORIZONTAL || constraints.length == 1) {
                        res = wm.attachModeToSide(referenceMode, "right", null, Constants.MODE_KIND_VIEW, true);
                    } else {
                        SplitConstraint[] parentConstraints = getParentConstraints(constraints);
                        int newIndex = findAvailableSplitIndex(parentConstraints, false);
                        SplitConstraint sc = new SplitConstraint(Constants.VERTICAL, newIndex, 0.5);
                        res = wm.createMode(null, Constants.MODE_KIND_VIEW, Constants.MODE_STATE_JOINED, true, appendChild(parentConstraints, sc));
                    }
                    break;
            }
        }
        return res;
    }

    /**
     * Picks an unused split index beside the path's last index at its level. It finds the nearest
     * sibling index on the chosen side and takes the midpoint, or steps 20 past the reference when
     * there is none. With reference 40 and siblings at 20 and 60, left gives 20 + 20/2 = 30 and
     * right gives 40 + 20/2 = 50. With no siblings, left gives max(40 - 20, 0) = 20 and right
     * gives 60; a reference of 10 with nothing on its left gives 0.
     */
    private int findAvailableSplitIndex(SplitConstraint[] sc, boolean searchLeft) {
        ArrayList<ModeImpl> neighbors = findNeighbors(sc);
        int refIndex = sc[sc.length - 1].index;
        int currentIndex = (searchLeft) ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        for (ModeImpl m : neighbors) {
            SplitConstraint[] modeConstraints = m.getConstraints();
            int modeIndex = modeConstraints[modeConstraints.length - 1].index;
            if (searchLeft) {
                if (currentIndex < modeIndex && modeIndex < refIndex) {
                    currentIndex = modeIndex;
                }
            } else {
                if (currentIndex > modeIndex && modeIndex > refIndex) {
                    currentIndex = modeIndex;
                }
            }
        }
        int res = -1;
        if (searchLeft) {
            if (currentIndex == Integer.MIN_VALUE) {
                res = Math.max(refIndex - 20, 0);
            } else {
                res = currentIndex + (refIndex - currentIndex) / 2;
            }

        } else {
            if (currentIndex == Integer.MAX_VALUE) {
                res = refIndex + 20;
            } else {
                res = refIndex + (currentIndex - refIndex) / 2;
            }
        }
        return res;
    }

    /**
     * Returns a new path one level deeper than the parent; the parent array is left as it was.
     */
    private SplitConstraint[] appendChild(SplitConstraint[] parent, SplitConstraint child) {
        SplitConstraint[] res = new SplitConstraint[parent.length + 1];
        System.arraycopy(parent, 0, res, 0, parent.length);
        res[res.length - 1] = child;
        return res;
    }

// <editor-fold defaultstate="collapsed" desc="Comment">
    /**
     * A neighbor is a mode with the same split constraints except for the last
     * constraint.
     */
// </editor-fold>
    private ArrayList<ModeImpl> findNeighbors(SplitConstraint[] constraints) {
        // The candidate's own last index is free, but every level, the last included, must have
        // the same orientation. For example, [H0, V1] matches [H0, V3] but neither [H2, V1] nor
        // [H0, H1]; the mode whose constraints were passed in also matches itself.
        ArrayList<ModeImpl> res = new ArrayList<>(10);
        WindowManagerImpl wm = WindowManagerImpl.getInstance();
        for (ModeImpl m : wm.getModes()) {
            SplitConstraint[] sc = m.getConstraints();
            if (sc.length != constraints.length) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < sc.length; i++) {
                if (sc[i].orientation != constraints[i].orientation
                        || (i < sc.length - 1 && sc[i].index != constraints[i].index)) {
                    match = false;
                    break;
                }
            }
            if (match) {
                res.add(m);
            }
        }
        return res;
    }

    /**
     * Fallback chain for a location without a usable reference. It tries the default mode named
     * for the orientation, then a new floating mode at the saved bounds if the location floats,
     * then the west mode, and last the first mode the window manager lists.
     */
    private ModeImpl findMode(DockableOrientation orientation, String dockableId,
            boolean floating, Rectangle floatedCoordinates) {
        // Try to find a NB mode
        WindowManagerImpl wm = WindowManagerImpl.getInstance();
        String modeName = orientation.toDefaultModeName();
        ModeImpl res = null;
        if (modeName != null) {
            res = (ModeImpl) wm.findMode(modeName);
            if (null == res) {
                LOG.log(Level.INFO, "Mode {0} not available.", modeName);
            }
        }
        if (res == null) {
            // give a chance to float a dockable
            if (floating) {
                res = createFloatingMode(floatedCoordinates, Constants.MODE_KIND_VIEW);
            }
        }
        if (null == res) {
            res = (ModeImpl) wm.findMode("west");
            if (null == res) {
                res = (ModeImpl) wm.getModes().iterator().next();
            }
        }

        return res;
    }

    /**
     * Builds the settings XML returned for each Components file; the only variable part is the
     * viewId property, filled by replacing the %VIEWID% marker.
     */
    private static String createWindowSettings(String viewId) {
        String res
                = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE properties PUBLIC \"-//com.oracle.jdeveloper.nbwindowsystem//DockableContainer//EN\" \"http://www.netbeans.org/dtds/properties-1_0.dtd\">\n"
                + "<properties>\n"
                + "    <property name=\"viewId\" value=\"%VIEWID%\"/>\n"
                + "    <property name=\"version\" value=\"1.0\"/>\n"
                + "</properties>\n";
        res = res.replace("%VIEWID%", viewId);
        return res;
    }

    /**
     * ReaderInputStream's constructor declares IOException, which is rethrown as a
     * FileNotFoundException with the cause attached, so inputStream keeps its declared exception.
     */
    private static InputStream createStream(String content) throws FileNotFoundException {
        try {
            return new ReaderInputStream(new StringReader(content));
        } catch (IOException ex) {
            FileNotFoundException fnfE = new FileNotFoundException();
            fnfE.initCause(ex);
            throw fnfE;
        }
    }

    /**
     * Takes the last path segment and cuts the suffix off by length, so the suffix is assumed
     * present; e.g. Windows2/Components/NBDC_Foo.settings with .settings gives NBDC_Foo. A null
     * suffix returns the whole segment.
     */
    private String idFromPath(String path, String suffix) {
        int index = path.lastIndexOf('/');
        String res = path.substring(index + 1);
        if (null != suffix) {
            res = res.substring(0, res.length() - suffix.length());
        }
        return res;
    }

    /**
     * Under the lock, closes the old layout group while keeping open the TopComponents in the new
     * group's opening set, then opens the new group. Closing first with that set keeps shared
     * windows open across the switch. A null layout on either side skips that side, and a new
     * group that is already open is left as it is.
     */
    void switchLayout(Layout oldLayout, Layout newLayout) {
        NbDockStation.printDockableInfo(null, null, newLayout);
        synchronized (id2reference) {
            LayoutGroup newGroup = null;
            Collection<String> keepOpened = Collections.emptySet();
            if (null != newLayout) {
                newGroup = getLayoutManager().getLayout(newLayout);
                keepOpened = newGroup.getOpeningSet();
            }
            LayoutGroup oldGroup = null;
            if (null != oldLayout) {
                oldGroup = getLayoutManager().getLayout(oldLayout);
                if (oldGroup.isOpened()) {
                    oldGroup.close(keepOpened);
                }
            }
            if (null != newGroup && !newGroup.isOpened()) {
                newGroup.open();
            }
        }
    }

    /**
     * Persists this layout's group through the lazily built layout manager, under the same lock as
     * switchLayout.
     */
    void saveLayout(Layout layout) {
        synchronized (id2reference) {
            LayoutGroup group = getLayoutManager().getLayout(layout);
            group.save();
        }
    }

// <editor-fold defaultstate="collapsed" desc="Comment">
    /**
     * Return <code>true</code> if this <code>Dockable.view</code> is global. <p>
     *
     * @param dockableId identifier of the <code>Dockable</code>.
     * @return <code>true</code> if this <code>Dockable</code> is global.
     */
// </editor-fold>
    static boolean isGlobal(String dockableId) {
        // A live reference's flag takes precedence, since dock may have updated it from
        // role-shaping data. Otherwise the flag recorded by load, register or initialize answers,
        // and an unknown id counts as not global.
        NbWindowSystemFS fs = getDefault();
        DockableReference ref = fs.getDockableReference(dockableId);
        if (null != ref) {
            return ref.isGlobalDockable();
        } else {
            return fs.knownGlobalDockableIds.contains(dockableId);
        }
    }

    /**
     * Same lookup as isGlobal(String), keyed by the id of the ViewId.
     */
    static boolean isGlobal(ViewId id) {
        NbWindowSystemFS fs = getDefault();
        String dockableId = id.getId();
        DockableReference ref = fs.getDockableReference(dockableId);
        if (null != ref) {
            return ref.isGlobalDockable();
        } else {
            return fs.knownGlobalDockableIds.contains(dockableId);
        }
    }

// <editor-fold defaultstate="collapsed" desc="Comment">
    /**
     * Returns the user preferences node.
     *
     * @return the user preferences node.
     */
// </editor-fold>
    private Preferences getPreferences() {
        // Preferences are scoped by the active role's id under this module's node, so known ids,
        // layout membership and layouts are kept per role. The role is read again on each call.
        RoleManager rm = ExtensionRegistry.getExtensionRegistry().getRoleManager();
        String role = rm.getActiveRole().getId();
        return NbPreferences.forModule(NbWindowSystemFS.class).node(role);
    }

// <editor-fold defaultstate="collapsed" desc="Comment">
    /**
     * Load known dockable Ids.
     *
     * @see #save()
     */
// </editor-fold>
    void load() {
        // Replaces the known-id sets from the role's preferences, skipping ids that canMigrate
        // rejects; each key's boolean value is its global flag. Layout keys take the form
        // layout_SEPARATOR_id, e.g. Default_SEPARATOR_Foo adds Foo to layout Default. These are
        // merged into the existing map, which is not cleared. A key without the separator fails on
        // the second split element and is reported and skipped.
        synchronized (id2reference) {
            knownDockableIds.clear();
            knownGlobalDockableIds.clear();
            Preferences prefs = getPreferences().node(PREFS_KNOWN_DOCKABLES);
            Preferences prefsDocksInLayout = getPreferences().node(PREFS_KNOWN_DOCKABLES_IN_LAYOUT);
            try {
                for (String key : prefs.keys()) {
                    if (canMigrate(key)) {
                        this.knownDockableIds.add(key);
                        if (prefs.getBoolean(key, false)) {
                            this.knownGlobalDockableIds.add(key);
                        }
                    }
                }
                for (String key : prefsDocksInLayout.keys()) {
                    if (canMigrate(key)) {
                        String layoutName = null;
                        String dockableId = null;
                        try {
                            layoutName = key.split(SEPARATOR)[0];
                            dockableId = key.split(SEPARATOR)[1];
                            if (layoutName != null && dockableId != null) {
                                Collection<String> dockablesInLayout = this.knownDockablesInLayout.get(layoutName);
                                if (dockablesInLayout == null) {
                                    dockablesInLayout = new HashSet<>();
                                }
                                dockablesInLayout.add(dockableId);
                                this.knownDockablesInLayout.put(layoutName, dockablesInLayout);
                            }

                        } catch (Exception ex) {
                            System.out.println("Problem with deserialization of property: " + PREFS_KNOWN_DOCKABLES_IN_LAYOUT);
                            ex.printStackTrace();
                        }
                    }
                }
            } catch (BackingStoreException ex) {
                Logger.getLogger(NbWindowSystemFS.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Refresh so the Components folder lists the loaded ids.
        this.refresh(true);
    }

// <editor-fold defaultstate="collapsed" desc="Comment">
    /**
     * Save known dockable Ids.
     *
     * @see #load()
     */
// </editor-fold>
    void save() {
        // Rewrites the id node from scratch, mapping each known id to its global flag. Layout
        // entries are written with the joined key as both name and value; that node is not cleared
        // first.
        synchronized (id2reference) {
            Preferences prefs = getPreferences().node(PREFS_KNOWN_DOCKABLES);
            Preferences prefsDocksInLayout = getPreferences().node(PREFS_KNOWN_DOCKABLES_IN_LAYOUT);
            try {
                prefs.clear();
                for (String key : this.knownDockableIds) {
                    prefs.putBoolean(key, this.knownGlobalDockableIds.contains(key));
                }
                for (String layoutName : this.knownDockablesInLayout.keySet()) {
                    Collection<String> dockablesInLayout = this.knownDockablesInLayout.get(layoutName);
                    if (dockablesInLayout == null) {
                        continue;
                    }
                    for (String dockableId : dockablesInLayout) {
                        prefsDocksInLayout.put(
                                layoutName + SEPARATOR + dockableId,
                                layoutName + SEPARATOR + dockableId);
                    }
                }
            } catch (BackingStoreException ex) {
                Logger.getLogger(NbWindowSystemFS.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

// <editor-fold defaultstate="collapsed" desc="Comment">
    /**
     * Get a copy of the set of known dockable IDs.
     *
     * @return a copy of the set of known dockable IDs.
     */
// </editor-fold>
    Set<String> getKnownDockableIds() {
        // Returns a fresh copy that joins persisted and registered ids, so callers can iterate
        // without holding the lock.
        HashSet<String> res = new HashSet<>(50);
        synchronized (id2reference) {
            res.addAll(knownDockableIds);
            res.addAll(id2reference.keySet());
        }
        return res;
    }

    /**
     * Adds a dockable to layout groups of the matching kind: a dockable whose isGlobal result
     * equals the layout's isTaskLayout result is accepted, and any other is ignored. In the given
     * layout's group the dockable is made visible if it was newly added. Other groups of the same
     * kind take it without opening and are saved when changed. A null layout does nothing.
     */
    void addToLayout(Dockable dockable, Layout layout) {
        NbDockStation.printDockableInfo(dockable, null, layout);
        if (null == layout) {
            return;
        }
        // Check layout compatibility
        ViewId viewId = new ViewId(NbDockStation.getId(dockable));
        if (isGlobal(viewId) != NbDockStation.isTaskLayout(layout)) {
            return;
        }
        // Existing layout is now the current layout
        LayoutGroup current = getLayoutManager().getLayout(layout);
        if (current.add(dockable)) {
            NbDockStation.getDockStation().setDockableVisible(dockable, true);
        }
        // check compatiblity with layouts that support this dockable
        for (LayoutGroup group : getLayoutManager().list(NbDockStation.isTaskLayout(layout))) {
            if (group.equals(current)) {
                continue;
            }
            // Add without open
            if (group.add(dockable)) {
                // Changes where done in this group
                group.save();
            }
        }
    }

    /**
     * A separated mode is created with an empty constraint path because it sits outside the split
     * tree; the saved bounds set its window position and size.
     */
    private ModeImpl createFloatingMode(Rectangle bounds, int modeKind) {
        WindowManagerImpl wmi = WindowManagerImpl.getInstance();
        ModeImpl newMode = wmi.createMode(null, modeKind, Constants.MODE_STATE_SEPARATED, false,
                new SplitConstraint[0]);
        newMode.setBounds(bounds);
        return newMode;
    }

    /**
     * Created on first call from the role's layouts node and reused afterwards; reset clears it so
     * the next call follows the role active then.
     */
    private LayoutGroupManager getLayoutManager() {

        if (null == _layoutManager) {
            // Get preferences node from the current role.
            _layoutManager = new LayoutGroupManager(getPreferences().node("layouts"));
        }
        return _layoutManager;
    }

    /**
     * Accepts names usable as file names. A name may not contain any of <>:"/\|?* or a control
     * character, may not end in a space or dot, and may not be a reserved device name such as CON
     * or LPT1, with or without an extension. Matching is case-insensitive, and an empty name fails
     * because a last character is required.
     */
    private static Pattern pattern = Pattern.compile("^(?!(?:CON|PRN|AUX|NUL|COM[1-9]|LPT[1-9])(?:\\.[^.]*)?$)[^<>:\"/\\\\|?*\\x00-\\x1F]*[^<>:\"/\\\\|?*\\x00-\\x1F\\ .]$",
            Pattern.CASE_INSENSITIVE | Pattern.COMMENTS | Pattern.UNICODE_CASE);

    /**
     * Logs and returns false for null or for names the pattern rejects; it only reports and never
     * alters the name.
     */
    static boolean isValidFileName(String fileName) {
        if (fileName == null) {
            Logger.getAnonymousLogger().severe("The viewId is null");
            return false;
        }
        Matcher matcher = pattern.matcher(fileName);
        boolean isvalid = matcher.matches();

        if (!isvalid) {
            Logger.getAnonymousLogger().severe("The viewId " + fileName + " contains illegal characters ");
        }
        return isvalid;
    }

    /**
     * Closes and forgets every clone. Ids recorded here are merged with MultiManager's clone ids,
     * and every occurrence of the prefix is removed to get the view id. Each dockable that still
     * has a container and is confirmed as a clone is closed, undocked, and dropped from the dock
     * station cache, the map and the known sets. The recorded set is emptied afterwards.
     */
    void removeAllClonedDockables() {
        NbDockStation dockStation = (NbDockStation) NbDockStation.getDockStation();
        clonedDockables.addAll(MultiManager.getClonesIDs());
        for (String dockableUniqueName : clonedDockables) {
            dockableUniqueName = dockableUniqueName.replace(ID_PREFIX, "");
            Dockable dockable = dockStation.getDockable(new ViewId(dockableUniqueName));
            NbDockableContainer nbDockableContainer = NbDockableContainer.find(dockable);
            if (nbDockableContainer != null) {
                if (isClone(ID_PREFIX + dockable.getUniqueName())) {
                    nbDockableContainer.close();
                    id2reference.remove(dockableUniqueName);
                    dockStation.undock(dockable);
                    dockStation.removeFromCache(dockable);
                    knownDockableIds.remove(dockableUniqueName);
                    knownGlobalDockableIds.remove(dockableUniqueName);
                }
            }
        }

        clonedDockables.clear();
    }

    /**
     * Records a TopComponent id, prefix included, so that isClone and removeAllClonedDockables
     * treat it as a clone.
     */
    void addClonedDockable(String tcId) {
        clonedDockables.add(tcId);
    }

    /**
     * Takes the prefixed TopComponent id: the recorded set is checked with it directly, while
     * MultiManager is asked with the prefix removed.
     */
    boolean isClone(String tcId) {
        if (clonedDockables.contains(tcId) || MultiManager.isClone(tcId.replace(ID_PREFIX, ""))) {
            return true;
        }
        return false;
    }

    /**
     * Creates the layout's set on first use, and the set absorbs duplicates. Only memory changes
     * here; save writes it to preferences.
     */
    void addKnownDockableInLayout(String dockableId, String layoutName) {
        Collection<String> dockablesInLayout = this.knownDockablesInLayout.get(layoutName);
        if (dockablesInLayout == null) {
            dockablesInLayout = new HashSet<>();
        }
        dockablesInLayout.add(dockableId);
        this.knownDockablesInLayout.put(layoutName, dockablesInLayout);
    }

    /**
     * A layout with no recorded set reports false.
     */
    boolean isDockableKnownInLayout(String dockableId, String layoutName) {
        Collection<String> dockablesInLayout = this.knownDockablesInLayout.get(layoutName);
        if (dockablesInLayout == null) {
            return false;
        } else {
            return dockablesInLayout.contains(dockableId);
        }
    }

    /**
     * A null layout gives null instead of creating a group.
     */
    LayoutGroup getLayoutGroup(Layout layout) {
        return (layout == null) ? null : getLayoutManager().getLayout(layout);
    }

    /**
     * Decides whether a persisted id is restored. Null is rejected. If migration is disabled in
     * the main window and the system property window.manager.not.migrate.dock.status is true,
     * every id is accepted. Otherwise a layout key keeps only its id part, e.g.
     * Default_SEPARATOR_NBDC_Foo becomes NBDC_Foo. The id is rejected when it equals a
     * don't-migrate view id, either bare or with the prefix, so NBDC_Foo is rejected for view id
     * Foo.
     */
    static boolean canMigrate(String dockableId) {
        // ignore if <code>dockableId</code> is null
        if (dockableId == null) {
            return false;
        }
        Boolean migrationEnabled = !IdeMainWindow.isWindowManagerMigrationDisabled();
        Boolean doMigration = Boolean.getBoolean("window.manager.not.migrate.dock.status");
        if (!migrationEnabled && doMigration) {
            return true;
        }
        if (dockableId.contains(SEPARATOR)) {
            String[] parts = dockableId.split(SEPARATOR);
            if (parts.length > 1) {
                dockableId = parts[1];
            }
        }
        Collection<ViewId> dontMigrateDockables = DockableFactoryHook.get().getDontMigrateDockables();
        for (ViewId viewId : dontMigrateDockables) {
            String dontMigrateDockableId = viewId.getId();
            if (dontMigrateDockableId.equals(dockableId) || dockableId.equals(ID_PREFIX + dontMigrateDockableId)) {
                return false;
            }
        }
        return true;
    }

    // Applies the reference and orientation from role shaping, then finds or creates the mode
    private ModeImpl updateRoleShapingReferenceOrientation(DockableReference reference,
            String dockableReference, String orientation) {
        if (reference == null) {
            return null;
        } else {
            // The location is changed in place, so the role's orientation and reference stay on
            // the reference for later placements.
            DockableLocation location = reference.getLocation();
            if (orientation != null) {
                DockableOrientation dockableOrientation = DockableOrientation.fromString(orientation);
                reference.getLocation().setOrientation(dockableOrientation);
            }
            if (dockableReference != null) {
                reference.getLocation().setReferencesId(dockableReference);
            }
            // With neither value given, null is returned and dock falls back to the stored
            // location; with only a reference given, the orientation becomes the one parsed from
            // center.
            if (orientation == null && dockableReference == null) {
                return null;
            }
            if (orientation == null) {
                DockableOrientation dockableOrientation = DockableOrientation.fromString("center");
                reference.getLocation().setOrientation(dockableOrientation);
            }
            return findOrCreateMode(location, reference.getViewId());
        }
    }

}
