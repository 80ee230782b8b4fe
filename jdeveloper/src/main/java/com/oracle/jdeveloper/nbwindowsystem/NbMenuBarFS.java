/*
 * Presents a JDeveloper menu bar as a read-only NetBeans virtual filesystem with two top-level
 * folders, Menu and Actions. Until assignMenuBar supplies a bar, the list, attribute and info
 * delegates point at NbEmptyFS.DEFAULT; after that this class serves all three itself. Folder
 * listings are built from the live Swing menus, and nested paths are resolved back to components
 * by find, which rebuilds the same escaped ids level by level. Attributes such as the instance,
 * position and display name are read from those components on demand. Hidden ids from
 * MenuCustomizationsHelper show up as extra entries ending in _hidden.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import oracle.ide.controller.MenuCustomizationsHelper;
import oracle.ide.controller.MenuManager;

import org.openide.filesystems.AbstractFileSystem;
import org.openide.filesystems.FileSystem;
import org.openide.util.Enumerations;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Registered under two service types, so lookup returns this filesystem both as a plain FileSystem
 * and by its own class.
 */
@ServiceProviders({@ServiceProvider(service = FileSystem.class), @ServiceProvider(service = NbMenuBarFS.class)})
public class NbMenuBarFS extends AbstractFileSystem implements AbstractFileSystem.List, AbstractFileSystem.Attr, AbstractFileSystem.Info {
    private static final Logger LOG = Logger.getLogger(NbMenuBarFS.class.getName());
    // attributes reports these names for every path, and readAttribute answers only these names.
    private static String[] SUP_ATTRS = new String[]{
        "displayName", "instanceCreate", "instanceClass", "position", "property-prefix", "jdev.resolve-section-mnemonics"
    };
    
    private NbMenubar bar;
    // Fixed time returned by lastModified for every path.
    private Date created = new Date();
    // Menu ids that are listed under another folder name; idImpl returns a menu with id
    // NbConfigureWindow as ConfigureWindow.
    private static Map<String, String> jDev2NbFolderMapping = new HashMap<>(1);
    
    static {
        jDev2NbFolderMapping.put("NbConfigureWindow", "ConfigureWindow");
    }
    
    public NbMenuBarFS() {
        // Delegates stay on NbEmptyFS.DEFAULT until assignMenuBar switches them to this instance.
        this.list = NbEmptyFS.DEFAULT;
        this.attr = NbEmptyFS.DEFAULT;
        this.info = NbEmptyFS.DEFAULT;
    }

    // Must run before the filesystem shows menu contents; refresh(true) makes existing file
    // objects pick up the new listing.
    void assignMenuBar(NbMenubar bar) {
        this.bar = bar;
        
        this.list = this;
        this.attr = this;
        this.info = this;
        this.refresh(true);
    }
    
    //
    // AbstractFileSystem
    //
    public @Override String getDisplayName () {
        return "";
    }
    
    public @Override boolean isReadOnly() {
        return true;
    }
    
    //
    // AbstractFileSystem.List
    //
    
    @Override
    public String[] children(String path) {
        // The root always lists the same two folders, even before a bar is assigned.
        if (path.equals("")) {
            return new String[] { "Menu", "Actions" };
        }
        
        if ("Menu".equals(path) && bar != null) {
            Collection<String> arr = new ArrayList<String>();
            for (NbMenubar.NbMenu m : bar.menus()) {
                // Invisible menus are left out entirely, not even as hidden entries.
                if (!m.isVisible()) {
                    continue;
                }
                // Menus the bar rejects are listed with a _hidden suffix and get no refresh
                // listener.
                if (!bar.isMenuCmpAccepted(m)) {
                    String menuId = id(m, null, true);
                    arr.add(menuId + "_hidden");
                    continue;
                }
                String id = id(m, null, true);
                arr.add(id);
                // The listener is stored as a client property keyed by its class, so repeated
                // listings attach it only once per menu.
                if (m.getClientProperty(ContainerRefresh.class) == null) {
                    ContainerRefresh refresh = new ContainerRefresh("Menu/" + id);
                    m.putClientProperty(
                            ContainerRefresh.class, refresh);
                    m.getPopupMenu().addContainerListener(refresh);
                }
            }
            // Adds hidden ids that sit directly under Menu; null means there are none.
            String[] hiddenNbMenus = hiddenNbMenus(path);
            if (hiddenNbMenus != null) 
                arr.addAll(Arrays.asList(hiddenNbMenus));
            return arr.toArray(new String[0]);
        }
        
        if (path.startsWith("Menu/") && bar != null) {
            // Strips the five characters of "Menu/" and resolves the rest; only menus have
            // children, so other components fall through and end with null.
            JComponent item = find(bar, path.substring(5));
            if (item instanceof NbMenubar.NbMenu) {
                NbMenubar.NbMenu m = (NbMenubar.NbMenu)item;
                LOG.log(Level.FINE, "Processing {0} for {1}", new Object[]{path, m.getText()});
                Collection<String> arr = new ArrayList<String>();
                sortContainer(m, arr);
                LOG.log(Level.FINE, "Returning {0} components", arr.size());
                return arr.toArray(new String[0]);
            }
        }
        
        if (path.startsWith("Actions")) {
            return hiddenNbActions(path);
        }
        
        return null;
    }
    
    // Keeps ids exactly one level below path. With path Menu, id Menu/Tools gives Tools_hidden and
    // Menu/Tools/Foo is skipped; the set drops duplicates, and null is returned when nothing
    // matches.
    private String[] hiddenNbMenus(String path) {
        Set<String> set = new HashSet<String>();
        for (String id : MenuCustomizationsHelper.hiddenActionAndMenuIds()) {
            if (id.startsWith(path + '/')) {
                String rest = id.substring(path.length() + 1);
                int idx = rest.indexOf('/');
                if (idx == -1 && !rest.isEmpty()) {
                    set.add(rest + "_hidden");
                }
            }
        }
        if (!set.isEmpty())
            return set.toArray(new String[0]);
        else
            return null;
    }
    
    // With path Actions, id Actions/Edit/Copy adds the folder Edit; with path Actions/Edit the
    // same id adds Copy.instance_hidden and Copy.shadow_hidden, so both file forms are listed as
    // hidden.
    private String[] hiddenNbActions(String path) {
        Set<String> set = new HashSet<String>();
        for (String id : MenuCustomizationsHelper.hiddenActionAndMenuIds()) {
            if (id.startsWith(path + '/')) {
                String rest = id.substring(path.length() + 1);
                int idx = rest.indexOf('/');
                if (idx == -1) {
                    set.add(rest + ".instance_hidden");
                    set.add(rest + ".shadow_hidden");
                }
                if (idx != -1 && rest.length() > idx) {                
                    set.add(rest.substring(0, idx));
                }
            }
        }
        if (!set.isEmpty())
            return set.toArray(new String[0]);
        else
            return null;
    }
    
    // Slashes become underscores so a label such as Input/Output cannot split the path; find
    // escapes in the same way, so listing and lookup agree.
    private static String id(Component item, int[] counter, boolean escapeSlashes) {
        String id = idImpl(item, counter);
        return escapeSlashes ? id.replace('/', '_') : id;
    }
    
    private static String idImpl(Component item, int[] counter) {        
        if (item instanceof JSeparator) {
            // Separators are numbered by the shared counter in visit order, so the first is
            // JSeparator-1.instance; counter must be non-null when item is a separator.
            return "JSeparator-" + ++counter[0] + ".instance";
        }
        String base = null;
        
        if (base == null && item instanceof NbMenubar.NbMenu) {
            NbMenubar.NbMenu m = (NbMenubar.NbMenu)item;
            // Menus are named by their MenuManager id, and ids in the mapping return the mapped
            // folder name at once.
            base = MenuManager.getMenuId(m);        
            String nbFolderName = jDev2NbFolderMapping.get(base);
            if (null != nbFolderName) {
                return nbFolderName;
            }            
        }
        
        if (base == null && item instanceof JMenuItem) {
            // Other menu items are named by their visible text.
            base = ((JMenuItem)item).getText();
        }
        // Menus for which isDirect is false become folders named by the bare id; every other
        // JMenuItem gets .instance, which folder() treats as a file.
        if (item instanceof JMenu && !NbMenubar.isDirect((JMenu)item)) {
            return base;
        }
        if (item instanceof JMenuItem) {
            return base + ".instance";
        }
        return item.toString();
    }

    // Walks the path one segment at a time, matching each segment against the escaped ids of the
    // current component list; it moves into a menu's children only when isSpecial is true. Returns
    // null if any segment is unmatched or the last match is not a JComponent.
    private static JComponent find(NbMenubar from, String name) {
        Collection<? extends Component> arr = new ArrayList<Component>(from.menus());
        Component at = null;
        
        for (String n : name.split("/")) {
            // A fresh counter per level makes separator numbers restart at each menu level.
            int[] counter = new int[1];
            boolean found = false;
            for (Component c : arr) {
                String id = id(c, counter, true);
                if (n.equals(id)) {
                    at = c;
                    found = true;
                    if (c instanceof NbMenubar.NbMenu && NbMenubar.isSpecial((NbMenubar.NbMenu) c)) {
                        NbMenubar.NbMenu m = (NbMenubar.NbMenu) c;
                        arr = new ArrayList<Component>(m.children());
                    }
                    break;
                }
            }
            if (!found) {
                return null;
            }
        }
        
        return at instanceof JComponent ? (JComponent)at : null;
    }

    public @Override Object readAttribute(String path, String attr) {
        // Returns the live component; an unresolved separator path still yields a new JSeparator.
        if (attr.equals("instanceCreate") && path.startsWith("Menu/") && path.endsWith(".instance")) {
            JComponent item = find(bar, path.substring(5));
            if (item == null) {
                if (path.contains("JSeparator-")) {
                    return new JSeparator();
                }
                return null;
            }
            return item;
        }
        // Anything that is not a JMenuItem, including an unresolved path, reports JSeparator.
        if (attr.equals("instanceClass") && path.startsWith("Menu/") && path.endsWith(".instance")) {
            JComponent item = find(bar, path.substring(5));
            if (item instanceof JMenuItem) {
                return JMenuItem.class.getName();
            }
            return JSeparator.class.getName();            
        }
        if (attr.equals("position") && path.startsWith("Menu/")) {
            JComponent item = find(bar, path.substring(5));
            if (item == null) {
                return null;
            }
            // An explicit position property wins; otherwise menu-weight is scaled, so a weight of
            // 2.5 becomes 250.0 and Float.MAX_VALUE is multiplied by 1000, the result being a
            // double.
            Object pos = item.getClientProperty("position");
            if (pos != null) {
                return pos;
            }
            Object obj = item.getClientProperty("menu-weight");
            if (!(obj instanceof Number)) {
                return null;
            }
            float f = ((Number)obj).floatValue();
            if (f == Float.MAX_VALUE) {
                return f * 1000.0;
            } else {
                return f * 100.0;
            }            
        }
        if (attr.equals("displayName") && path.startsWith("Menu/")) {
            JComponent item = find(bar, path.substring(5));
            // For menus the text gets an ampersand before the displayed mnemonic index, so File
            // with index 0 becomes &File.
            String ret = item instanceof JMenuItem ? ((JMenuItem)item).getText() : null;
            if (ret != null && item instanceof NbMenubar.NbMenu) {
                NbMenubar.NbMenu m = (NbMenubar.NbMenu) item;
                int p = m.getDisplayedMnemonicIndex();
                if (p >= 0) {
                    StringBuilder sb = new StringBuilder(ret);
                    sb.insert(p, '&');
                    ret = sb.toString();
                }
            }
            return ret;            
        }
        if (attr.equals("property-prefix")) {
            // The same prefix is returned for every path.
            return "jdev.";
        }        
        if (attr.equals("jdev.resolve-section-mnemonics") && path.startsWith("Menu/")) {
            JComponent item = find(bar, path.substring(5));
            return item == null ? null : item.getClientProperty("resolve-section-mnemonics");
        }
        return null;
    }

    public @Override void writeAttribute(String path, String attr, Object value) throws IOException {
        // Every write fails, matching the read-only flags.
        throw new IOException();
    }

    public @Override Enumeration<String> attributes(String path) {
        return Enumerations.array(SUP_ATTRS);
    }

    public @Override void renameAttributes(String oldPath, String newPath) {
    }

    public @Override void deleteAttributes(String path) {
    }

    public @Override Date lastModified(String path) {
        return created;
    }

    public @Override boolean folder(String path) {
        // Any path not ending in .instance counts as a folder, including the _hidden entries.
        return !path.endsWith(".instance");
    }

    public @Override boolean readOnly(String path) {
        return true;
    }

    public @Override String mimeType(String path) {
        return null;
    }

    public @Override long size(String path) {
        return 0L;
    }

    public @Override InputStream inputStream(String path) throws FileNotFoundException {
        // Entries have no content; size always reports zero.
        throw new FileNotFoundException();
    }

    public @Override OutputStream outputStream(String path) throws IOException {
        throw new IOException();
    }

    public @Override void lock(String path) throws IOException {
        throw new IOException();
    }

    public @Override void unlock(String path) {
    }

    public @Override void markUnimportant(String path) {
    }

    // Refreshes its Menu folder whenever a popup menu gains or loses a component, so listings
    // follow the live menu.
    private class ContainerRefresh implements ContainerListener {
        private final String path;
        
        public ContainerRefresh(String path) {
            this.path = path;
        }
        
        @Override
        public void componentAdded(ContainerEvent e) {
            NbMenuBarFS.this.refreshResource(path, true);
        }

        @Override
        public void componentRemoved(ContainerEvent e) {
            NbMenuBarFS.this.refreshResource(path, true);
        }
        
    }    

    // Keeps the order of the menu's children; rejected components are skipped before naming, so
    // they do not advance the separator counter.
    private void sortContainer(NbMenubar.NbMenu container, Collection<String> arr) {
        int[] cnt = {0};
        for (Component c : container.children()) {
            if (!bar.isMenuCmpAccepted(c)) continue;
            String id = id(c, cnt, true);
            arr.add(id);
        }
    }
    
}
