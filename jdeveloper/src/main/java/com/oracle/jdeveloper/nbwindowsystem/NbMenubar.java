/*
 * Adapts the IDE's Menubar API so that top-level NbMenu objects made here are tracked in menus,
 * and their children are held in each NbMenu's own list instead of Swing's component tree. Each
 * such change calls fs.refresh(true) on the NbMenuBarFS given to the constructor. Sorting reuses
 * the inherited sortContainer by pointing the thread-local SORT at a fresh list, so the add calls
 * made during the sort land in that list, which becomes the cached sorted order.
 * attachMenuAndPopupListeners hooks the menus of the window's JMenuBar so their selection and
 * popup events are forwarded to the listeners of the NbMenu with the same text. A debug-only pass
 * prints how shadowed actions in the Menu config folder map onto menu items.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuFilter;
import oracle.ide.controller.MenuManager;
import oracle.ide.controller.Menubar;
import oracle.ide.controls.ToggleAction;
import oracle.ideimpl.IdeMenus;
import oracle.ideimpl.extension.OldStyleMenuUtil;

import org.openide.awt.Actions;
import org.openide.awt.DynamicMenuContent;
import org.openide.awt.Mnemonics;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.loaders.DataShadow;
import org.openide.util.actions.Presenter;

/**
 * Components that are not NbMenus, and parents that are not special, fall through to the inherited
 * Menubar behaviour.
 */
final class NbMenubar extends Menubar implements PopupMenuListener, MenuListener {
    
    private static final Logger LOG = Logger.getLogger(NbMenubar.class.getName());
    /**
     * While non-null on a thread, collects the components an NbMenu receives through add during a
     * sort pass; null means normal adding. Every user saves and restores the previous value, so
     * nested uses get the outer value back.
     */
    private static final ThreadLocal<List<Component>> SORT = new ThreadLocal<>();
    /**
     * Section id given to items that oldStyleMenuShaping moves from the Window menu to the View
     * menu.
     */
    private static final float MENU_VIEW_OLD_STYLE_SECTION = 0.5f;
    
    private final NbMainWindow mw;
    private final NbMenuBarFS fs;
    /**
     * Top-level NbMenus in the order add received them; findMenu searches it by text to route
     * events.
     */
    private List<NbMenu> menus;

    public NbMenubar(NbMainWindow mw, NbMenuBarFS fs) {
        this.mw = mw;
        this.fs = fs;
        this.menus = new ArrayList<NbMenu>();
        // Hands this instance to fs during construction, so fs holds the menubar before any add or
        // refresh call.
        fs.assignMenuBar(this);
    }
    
    
    /**
     * Read-only view of the live list; it reflects later additions, but changes must go through
     * add.
     */
    final List<NbMenu> menus() {
        return Collections.unmodifiableList(menus);
    }
    
    /**
     * True only for a top-level NbMenu added earlier; children of those menus are not searched.
     */
    public boolean contains(Component c) {
        return menus.contains(c);
    }
    
    @Override
    public Container getGUI(boolean create) {
        return mw.getJMenuBar();
    }

    
    @Override
    public void add(Component item) {
        LOG.log(Level.FINE, "add: {0}", item);
        // A top-level NbMenu bypasses the superclass: init copies any existing Swing children into
        // the menu's own list, which makes it special unless it is a submenu, and then fs is
        // refreshed.
        if (item instanceof NbMenu) {
            NbMenu nbm = (NbMenu)item;
            nbm.init();
            menus.add(nbm);
            fs.refresh (true);
            return;
        }
        super.add(item);
    }
    
    @Override
    public void add(Component item, float where) {
        LOG.log(Level.FINE, "add: {0} sectionId: {1}", new Object[]{item, where});
        // Same as add(Component) for NbMenus; the section id is not used for them.
        if (item instanceof NbMenu) {
            NbMenu nbm = (NbMenu)item;
            nbm.init();
            menus.add(nbm);
            fs.refresh (true);
            return;
        }
        super.add(item, where);
    }

    @Override
    public void add(Component item, JMenu parent) {
        LOG.log(Level.FINE, "add: {0} parent: {1}", new Object[]{item, parent});
        // A special parent keeps its children in its own list, so the item is appended there
        // unsorted and its order is settled later by children(); non-special parents use the
        // superclass.
        if (isSpecial(parent)) {
            NbMenu m = (NbMenu)parent;
            m.addChild(item);
            fs.refresh (true);
            return;
        }
        super.add(item, parent);
    }

    @Override
    public void add(Component item, JMenu parent, float sectionId) {
        // A null item is dropped silently, before logging or redirection.
        if (item == null) {
            return;
        }
        LOG.log(Level.FINE, "add: {0} parent: {1} sectionId: {2}", new Object[]{item, parent, sectionId});
        // When the parent is replaced by the View menu, the section id is replaced too, so all
        // redirected items share MENU_VIEW_OLD_STYLE_SECTION.
        JMenu newParent = oldStyleMenuShaping(parent, sectionId);
        if (newParent != parent) {
            parent = newParent;
            sectionId = MENU_VIEW_OLD_STYLE_SECTION;
        }
        if (isSpecial(parent)) {
            NbMenu m = (NbMenu)parent;
            // The section id travels as the client property menu-section-id; this branch casts the
            // item, so here it must be a JComponent.
            JComponent jc = (JComponent)item;
            jc.putClientProperty("menu-section-id", sectionId);
            m.addChild(item);
            fs.refresh (true);
            return;
        }
        // isSpecial(null) is false, so a null parent reaches this check; it is logged and the item
        // dropped rather than passed to the superclass.
        if (null == parent) {
            LOG.log(Level.INFO, "null parent when adding child: {0} sectionId: {1}", new Object[]{item, sectionId});
            return;
        }
        super.add(item, parent, sectionId);
    }
    
    /**
     * Exposes the protected superclass check to other classes in this package.
     */
    final boolean isMenuCmpAccepted(Component component) {
        return super.isMenuComponentAccepted(component);
    }
    
    @Override
    protected void applyGlobalFilterImpl(MenuFilter menuFilter) {
        // Filters change what the inherited logic shows, so fs is refreshed after a filter is
        // applied and also after it is cleared.
        super.applyGlobalFilterImpl(menuFilter);
        fs.refresh (true);
    }

    @Override
    protected void clearGlobalFilterImpl() {
        super.clearGlobalFilterImpl();
        fs.refresh (true);
    }
    


    /**
     * Every createMenu overload builds an NbMenu with submenu false; it becomes special once add
     * or addChild calls init on it. Weight and section id are passed as null when the overload
     * lacks them.
     */
    public JMenu createMenu(String localizedText, Integer mnemonic) {
        LOG.log(Level.FINE, "createMenu {0} mnemonic: {1}", new Object[]{localizedText, mnemonic});
        return new NbMenu(localizedText, mnemonic, null, null, false);
    }

    public JMenu createMenu(String localizedText, float menuDefaultWeight, float menuDefaultSectionId) {
        LOG.log(Level.FINE, "createMenu: {0} weight: {1} addinSectionId: {2}", new Object[]{localizedText, menuDefaultWeight, menuDefaultSectionId});
        return new NbMenu(localizedText, null, menuDefaultWeight, menuDefaultSectionId, false);
    }

    @Override
    public JMenu createMenu(String localizedText, Integer mnemonic, float menuDefaultWeight) {
        LOG.log(Level.FINE, "createMenu: {0} weight: {1} mnemonic: {2}", new Object[]{localizedText, menuDefaultWeight, mnemonic});
        return new NbMenu(localizedText, mnemonic, menuDefaultWeight, null, false);
    }

    public JMenu createMenu(String localizedText, float menuDefaultWeight) {
        LOG.log(Level.FINE, "createMenu: {0} weight: {1}", new Object[]{localizedText, menuDefaultWeight});
        return new NbMenu(localizedText, null, menuDefaultWeight, null, false);
    }

    public JMenu createMenu(String localizedText, Integer mnemonic, float menuDefaultWeight, float menuDefaultSectionId) {
        LOG.log(Level.FINE, "createMenu: {0} weight: {1} mnemonic {2} addinSectionId: {3}", new Object[]{localizedText, menuDefaultWeight, mnemonic, menuDefaultSectionId});
        return new NbMenu(localizedText, mnemonic, menuDefaultWeight, menuDefaultSectionId, false);
    }

    @Override
    public JMenuItem createMenuItem(ToggleAction action) {
        LOG.log(Level.FINE, "createMenuItem: {0}", action);
        return super.createMenuItem(action);
    }

    @Override
    public JMenuItem createMenuItem(ToggleAction action, float menuWeight) {
        LOG.log(Level.FINE, "createMenuItem: {0} menuWeight: {1}", new Object[]{action, menuWeight});
        return super.createMenuItem(action, menuWeight);
    }
    
    @Override
    public JMenu createSubMenu(String localizedText, Integer mnemonic) {
        LOG.log(Level.FINE, "createSubMenu: {0} mnemonic: {1}", new Object[]{localizedText, mnemonic});
        return new NbMenu(localizedText, mnemonic, null, null, true);
    }

    public JMenu createSubMenu(String localizedText, Integer mnemonic, float menuDefaultWeight) {
        LOG.log(Level.FINE, "createSubMenu: {0} mnemonic:{1} weight: {2}", new Object[]{localizedText, mnemonic, menuDefaultWeight});
        return new NbMenu(localizedText, mnemonic, menuDefaultWeight, null, true);
    }

    public JMenu createSubMenu(String localizedText, Integer mnemonic, float menuDefaultWeight, float menuDefaultSectionId) {
        LOG.log(Level.FINE, "createSubMenu: {0} mnemonic:{1} weight: {2} sectionId: {3}", new Object[]{localizedText, mnemonic, menuDefaultWeight, menuDefaultSectionId});
        return new NbMenu(localizedText, mnemonic, menuDefaultWeight, menuDefaultSectionId, true);
    }

    /**
     * These overrides, like the others that only call super, add no behaviour to the superclass.
     */
    @Override
    public Component getChildById(Container parent, int id) {
        return super.getChildById(parent, id);
    }

    @Override
    public final ContainerListener getContainerListener() {
        return super.getContainerListener();
    }

    @Override
    public int getIndexOfChild(Container parent, Component component) {
        return super.getIndexOfChild(parent, component);
    }

    @Override
    public int getIndexOfCommandId(Container parent, int commandId) {
        return super.getIndexOfCommandId(parent, commandId);
    }

    @Override
    public int getKeyboardMnemonic(String text, Integer mnemonic) {
        return super.getKeyboardMnemonic(text, mnemonic);
    }

    @Override
    public Float lookupMenuSection(String vertical, String section) {
        return super.lookupMenuSection(vertical, section);
    }

    @Override
    protected void registerFilterContainerListener(JMenu menu) {
        super.registerFilterContainerListener(menu);
    }

    @Override
    public void remove(Component item) {
        super.remove(item);
    }

    @Override
    public void removeAll(JMenu menu) {
        super.removeAll(menu);
    }

    @Override
    public void remove(Component item, JMenu parent) {
        LOG.log(Level.FINE, "remove: {0} parent: {1}", new Object[]{item, parent});
        // Mirrors add: a special parent drops the item from its own list and fs is refreshed.
        if (isSpecial(parent)) {
            NbMenu m = (NbMenu)parent;
            m.removeChild(item);
            fs.refresh (true);
            return;
        }
        super.remove(item, parent);
    }

    @Override
    public void removeMenuFilter(MenuFilter filter) {
        super.removeMenuFilter(filter);
    }

    @Override
    public void removeMenuManagerMenuListener(JMenu menu) {
        super.removeMenuManagerMenuListener(menu);
    }

    @Override
    protected void setWeight(Component item, float menuDefaultWeight, String weight) {
        super.setWeight(item, menuDefaultWeight, weight);
    }

    @Override
    public void sortContainer(Container container) {
        // Menus of this class, matched by class name, are returned unsorted.
        if (container.getClass().getName().equals("org.openide.awt.MenuBar$LazyMenu")) { // NOI18N
            return;
        }
        // The outer SORT value is saved and cleared, so sorting a plain container adds its
        // components to the container rather than to an enclosing NbMenu's collecting list;
        // finally restores it.
        List<Component> prev = SORT.get();
        try {
            SORT.set(null);
            if (isSpecial(container)) {
                NbMenu nb = (NbMenu)container;
                // For a special menu, sorting means computing and caching children(); the returned
                // collection is not needed here.
                nb.children();
                return;
            }
            sortContainerOld(container);
        } finally {
            SORT.set(prev);
        }
    }
        
    /**
     * Lets NbMenu.children reach the inherited sort, bypassing the override above and its reset of
     * SORT.
     */
    final void sortContainerOld(Container container) {
        super.sortContainer(container);
    }

    /**
     * Special means an NbMenu that is not a submenu and whose children list exists, which only
     * init creates. A menu from createMenu is not special until add or addChild initialises it;
     * one from createSubMenu never is.
     */
    static boolean isSpecial(Component jm) {
        if (jm instanceof NbMenu) {
            if (isDirect((JMenu)jm)) {
                return false;
            }
            return ((NbMenu) jm).children != null;
        } else {
            return false;
        }
    }
    
    /**
     * Any JMenu that is not an NbMenu counts as direct.
     */
    static boolean isDirect(JMenu m) {
        if (m instanceof NbMenu) {
            NbMenu nb = (NbMenu) m;
            return nb.submenu;
        } else {
            return true;
        }
    }


    /**
     * Once initialised and not a submenu, this menu holds its children in children instead of
     * Swing's tree, and sorted caches the order computed by children() until any change clears it.
     * It is an inner class so removeAll and setVisible can reach fs.
     */
    final class NbMenu extends JMenu {
        final boolean submenu;
        private List<Component> children;
        private List<Component> sorted;
        
        private NbMenu(String caption, Integer mnemo, Float menuDefaultWeight, Float menuDefaultSectionId, boolean submenu) {
            this.submenu = submenu;
            // A mnemonic above the space character is used as given, with the ampersand marker
            // removed from the caption; otherwise the ampersand marker in the caption chooses the
            // mnemonic.
            if (mnemo != null && mnemo > ' ') {
            setText(Actions.cutAmpersand(caption));
                setMnemonic(mnemo);
            } else {
                Mnemonics.setLocalizedText(this, caption);
            }
            MenuManager.CustomMenu.updateMnemonic(this, mnemo);
            // Absent weight or section id is stored as a null client property.
            putClientProperty("menu-section-id", menuDefaultSectionId);
            putClientProperty("menu-weight", menuDefaultWeight);
            addMenuManagerAsListener(this);
            
        }

        final void init() {
            // Idempotent: a second call keeps the existing list.
            if (children != null) return;
            // Copies the Swing children present before init, so items added earlier are not lost
            // when lookups switch to the list.
            List<Component> arr = Arrays.asList(super.getMenuComponents());
            children = new ArrayList<Component>();
            children.addAll(arr);
            if (!arr.isEmpty()) {
                clearSorted();
            }
        }
        
        final void addChild(Component mi) {
            // Requires init to have run; children is null before that.
            this.children.add(mi);
            clearSorted();
            // A nested NbMenu is initialised so it also becomes special, unless it is a submenu.
            if (mi instanceof NbMenu) {
                ((NbMenu) mi).init();
            }
        }

        private void removeChild(Component child) {
            children.remove(child);
            clearSorted();
        }

        @Override
        public Component[] getMenuComponents() {
            // A new array on each call, in insertion order, not the sorted order.
            if (isSpecial(this)) {
                return children.toArray(new Component[0]);
            } else {
                return super.getMenuComponents();
            }
        }

        @Override
        public int getMenuComponentCount() {
            // Derived from getMenuComponents, so for special menus it counts the list, not Swing
            // children.
            return getMenuComponents().length;
        }

        @Override
        public Component getMenuComponent(int index) {
            // An index out of range gives null instead of an exception.
            if (index < 0) {
                return null;
            }
            Component[] arr = getMenuComponents();
            if (index >= arr.length) {
                return null;
            } else {
                return arr[index];
            }
        }

        @Override
        public Component add(Component c) {
            // A non-null SORT means children() is running the inherited sort on this thread. The
            // component is only appended to that list and given a position of 100 times its
            // 1-based index plus 37, e.g. 137 for the first and 237 for the second; it is not
            // added to the menu.
            List<Component> arr = SORT.get();
            if (arr != null) {
                arr.add(c);
                if (c instanceof JComponent) {
                    JComponent jc = (JComponent)c;
                    jc.putClientProperty("position", 100 * arr.size() + 37);
                }
                return c;
            }
            // Outside a sort pass, a special menu appends to its own list and drops the cached
            // order.
            if (isSpecial(this)) {
                children.add(c);
                clearSorted();
                return c;
            } else {
                return super.add(c);
            }
        }

        @Override
        public void remove(Component menuItem) {
            if (isSpecial(this)) {
                children.remove(menuItem);
                clearSorted();
            } else {
                super.remove(menuItem);
            }
        }

        @Override
        public void remove(int pos) {
            if (isSpecial(this)) {
                // Removes by index from the list, so pos must be valid for children, not for
                // Swing's tree.
                children.remove(pos);
                clearSorted();
            } else {
                super.remove(pos);
            }
        }

        @Override
        public void removeAll() {
            // Ignored during a sort pass, so the sort can clear neither the children list nor the
            // Swing components.
            if (SORT.get() != null) {
                return;
            }
            if (isSpecial(this)) {
                children.clear();
                clearSorted();
                // Only the special branch refreshes fs; the plain branch just clears Swing's
                // children.
                fs.refresh(true);
            } else {
                super.removeAll();
            }
        }

        @Override
        public void setVisible(boolean b) {
            super.setVisible(b);
            // Visibility changes of a special menu are passed on to fs; other menus only change
            // their Swing state.
            if (isSpecial(this)) {
                fs.refresh (true);
            }
        }


        @Override
        public void validate() {
            // Layout is skipped during a sort pass.
            if (SORT.get() != null) {
                return;
            }
            super.validate();
        }
        
        /**
         * Reads the menu-weight client property; null when it is unset or when c is not a
         * JComponent.
         */
        Float weight(Component c) {
            if (c instanceof JComponent) {
                JComponent jc = (JComponent)c;
                return (Float)jc.getClientProperty("menu-weight");
            } else {
                return null;
            }
        }
        
        /**
         * Shares the instance lock with children(), so a clear waits for a running computation and
         * then discards its result.
         */
        private synchronized void clearSorted() {
            this.sorted = null;
        }
        
        /**
         * Returns the cached order or computes it: SORT is pointed at a fresh list, the inherited
         * sort runs on this menu, and the components it adds become the order, wrapped read-only
         * and cached until the next change.
         */
        synchronized Collection<? extends Component> children() {
            if (sorted != null) {
                return sorted;
            }
            List<Component> prev = SORT.get();
            try {
                List<Component> arr = new ArrayList<Component>();
                SORT.set(arr);
                sortContainerOld(this);
                // The assertions check that nothing during the sort stored a result for this menu
                // or replaced the collecting list.
                assert sorted == null;
                assert arr == SORT.get();
                sorted = Collections.unmodifiableList(arr);
            } finally {
                SORT.set(prev);
            }
            return sorted;
        }
    }


    /**
     * If default "Window" menu used with old style menu docking, then
     * push new menu items under "View" menu.
     */
    private JMenu oldStyleMenuShaping(JMenu parent, float sectionId) {
        // Applies only when old-style menus are reported and the parent is the Window menu with
        // section exactly 2.0; the View menu's section 0.5 is then sorted by name.
        OldStyleMenuUtil osmu = OldStyleMenuUtil.getInstance();
        if (osmu != null && osmu.isOldStyleMenu() &&
                parent == IdeMenus.findOrCreateJMenu("Window") && sectionId == 2.0f) {
            parent = IdeMenus.findOrCreateJMenu("View");
            sortSectionByName(parent, MENU_VIEW_OLD_STYLE_SECTION);
        }
        return parent;
    }

    /**
     * Debug aid started from menuSelected: walks the Menu config folder named after the menu,
     * prints each shadowed action's menu path and action id, and sets that id as the tooltip of a
     * matching item that has none.
     */
    private static void processNetBeansActionsDebugInfo(Object source) {
        if (!IdeAction.DEBUG)
            return;
        if (!(source instanceof JMenu)) { // probably a JPopupMenu

            return;
        }
        JMenu menu = (JMenu)source;
        String menuFolderName = menu.getName();
        // The folder name falls back from the component name to the menu text; if both are null or
        // empty, nothing is done.
        if (menuFolderName == null) {
            menuFolderName = menu.getText();
        }
        if (menuFolderName == null || menuFolderName.equals("")) {
            return;
        }

        final FileObject menuFolder = FileUtil.getSystemConfigFile("Menu/"+menuFolderName);
        if (menuFolder == null)
            return;

        // Subfolders are inserted at the front in listed order, so the walk is depth-first: with
        // subfolders A and B, A and all of its descendants are handled before B.
        List<FileObject> folders = new LinkedList<FileObject>();
        folders.add(menuFolder);
        while (!folders.isEmpty()) {
            FileObject fo = folders.remove(0);
            int subIdx = 0;
            for (FileObject child : fo.getChildren()) {
                if (child.isFolder()) {
                    folders.add(subIdx++, child);
                } else {
                    String menuPath = child.getPath();
                    if (menuPath.endsWith(".shadow")) {
                        DataObject actionShadow = null;
                        // A shadow file is reported only if it resolves to an Action and its data
                        // object is a DataShadow; a failed lookup leaves actionShadow null and the
                        // file is skipped.
                        Action action = FileUtil.getSystemConfigObject(menuPath, Action.class);
                        if (action != null) {
                            try {
                                actionShadow = DataObject.find(child);
                            } catch (DataObjectNotFoundException dataObjectNotFoundException) {
                            }
                        }
                        if (actionShadow instanceof DataShadow) {
                            StringBuilder menuAppearance = new StringBuilder();
                            // Builds the folder part of the path, e.g. File > Recent, and finds
                            // the matching JMenu, or null.
                            JMenu parentMenu = findMenuAndAppendName(menu, child.getParent(), menuAppearance);
                            menuAppearance.append(" > ");

                            // Try to get menu item name too:
                            String menuText = null;
                            // The item text comes from the action's menu presenter; for
                            // DynamicMenuContent, the first JMenuItem among its presenters is
                            // used.
                            if (action instanceof Presenter.Menu) {
                                JMenuItem m = ((Presenter.Menu)action).getMenuPresenter();
                                menuText = m.getText();
                            } else if (action instanceof DynamicMenuContent) {
                                JComponent[] menus = ((DynamicMenuContent)action).getMenuPresenters();
                                if (menus != null) {
                                    for (JComponent m : menus) {
                                        if (m instanceof JMenuItem) {
                                            menuText = ((JMenuItem)m).getText(); // just take first menu item as a guess
                                            break;
                                        }
                                    }
                                }
                            }
                            // Fallback when no presenter text was found: the action name without
                            // ampersands, or the file name when the action has no name.
                            if (menuText == null) {
                                String name = (String)action.getValue(Action.NAME);
                                if (name == null) {
                                    name = child.getName();
                                } else {
                                    name = name.replace("&", "");
                                }
                                menuText = name;
                            }
                            menuAppearance.append(menuText);
                            String actionPath = ((DataShadow)actionShadow).getOriginal().getPrimaryFile().getPath();
                            // Strips the 9-character .instance suffix, so x.instance becomes x.
                            if (actionPath.endsWith(".instance")) { // NOI18N
                                actionPath = actionPath.substring(0, actionPath.length() - 9);
                            }
                            System.out.println("NetBeans menu: "+menuAppearance.toString()+
                                               "\n  - action ID: "+actionPath);
                                                               
                            // Only the first item with equal text is tagged, and a tooltip already
                            // set is kept.
                            if (parentMenu != null && menuText != null) {
                                for (Component c : parentMenu.getMenuComponents()) {
                                    if (c instanceof JMenuItem) {
                                        JMenuItem menuItem = (JMenuItem)c;
                                        if (menuText.equals(menuItem.getText())) {
                                            if (menuItem.getToolTipText() == null) {
                                                menuItem.setToolTipText(actionPath);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Recurses up to the folder just below Menu and appends display names on the way back, so the
     * path reads from the top. For Menu/File/Recent it appends File > Recent and looks for a JMenu
     * titled Recent in rootMenu. Returns rootMenu for the top folder and null when a level has no
     * data object or no match.
     */
    private static JMenu findMenuAndAppendName(JMenu rootMenu, FileObject menuFolder, StringBuilder sb) {
        JMenu menu;
        FileObject parent = menuFolder.getParent();
        boolean atRoot;
        // A folder with no parent is also treated as the top.
        if (parent == null || "Menu".equals(parent.getName())) { // this folder is the root
            atRoot = true;
            menu = null;
        } else { // not the root
            menu = findMenuAndAppendName(rootMenu, parent, sb);
            sb.append(" > ");
            atRoot = false;
        }
        try {
            DataObject dobj = DataObject.find(menuFolder);
            String menuText = dobj.getNodeDelegate().getDisplayName().replace("&", "");
            sb.append(menuText);
            if (atRoot) {
                return rootMenu;
            } else {
                if (menu != null && menuText != null) {
                    for (Component m : menu.getMenuComponents()) {
                        if ((m instanceof JMenu) && menuText.equals(((JMenu)m).getText())) {
                            return (JMenu)m;
                        }
                    }
                }
                return null;
            }
        } catch (DataObjectNotFoundException ex) {
            return null;
        }
    }

    void attachMenuAndPopupListeners(JMenuBar mb) {
        // Only menus present in mb at call time are hooked; getMenu returns null for components
        // that are not JMenus, and those are skipped.
        int cnt = mb.getMenuCount();
        for (int i = 0; i < cnt; i++) {
            JMenu m = mb.getMenu(i);
            if (m != null) {
                m.addMenuListener(this);
                m.getPopupMenu().addPopupMenuListener(this);
            }
        }
    }

    /**
     * Events come from a menu or from its popup, whose invoker is taken as the menu. The match is
     * by equal text or by the oide.menu.id client property; the first match in menus wins, and no
     * match throws IllegalStateException.
     */
    private NbMenu findMenu(Object source) {
        JMenu menu;
        if (source instanceof JPopupMenu) {
            JPopupMenu pm = (JPopupMenu)source;
            menu = (JMenu)pm.getInvoker();
        } else {
            menu = (JMenu)source;
        }
        for (NbMenu nbMenu : menus) {
            if (nbMenu.getText().equals(menu.getText())) {
                return nbMenu;
            }
            if (menu.getText().equals(nbMenu.getClientProperty("oide.menu.id"))) {
                return nbMenu;
            }
        }
        throw new IllegalStateException("Cannot find menu for " + source); // NOI18N
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // Forwards the event unchanged, with its original source, to the listeners registered on
        // the matching NbMenu's popup.
        for (PopupMenuListener l : findMenu(e.getSource()).getPopupMenu().getPopupMenuListeners()) {
            l.popupMenuWillBecomeVisible(e);
        }
    }
    /**
     * Only the will-become-visible and selected events are forwarded; the others are ignored.
     */
    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        // do nothing
    }
    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
        // do nothing
    }


    @Override
    public void menuSelected(final MenuEvent e) {
        // The debug dump runs later on the event thread, after this selection event has been
        // handled.
        if(IdeAction.DEBUG) {SwingUtilities.invokeLater(new Runnable() { public void run() {processNetBeansActionsDebugInfo(e.getSource()); }});}
        // The NbMenu's listeners receive an event whose source is the menu from the bar, not the
        // NbMenu.
        for (MenuListener l : findMenu(e.getSource()).getMenuListeners()) {
            l.menuSelected(e);
        }
    }
    @Override
    public void menuDeselected(MenuEvent e) {
        // do nothing
    }
    @Override
    public void menuCanceled(MenuEvent e) {
        // do nothing
    }

}
