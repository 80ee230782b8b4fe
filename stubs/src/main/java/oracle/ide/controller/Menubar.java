/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.controller;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import oracle.ide.controls.ToggleAction;

/**
 * The IDE's menu bar. Items carry their section ("menu-section-id") and weight ("menu-weight") as
 * client properties; a sorted menu lists them by section, then weight, with a separator between
 * sections.
 */
public class Menubar {
    private static final String BY_NAME = "menu-sections-by-name";
    private MenuFilter globalFilter;
    private final ContainerListener filterListener = new ContainerAdapter() {
        @Override
        public void componentAdded(ContainerEvent e) {
            e.getChild().setVisible(isMenuComponentAccepted(e.getChild()));
        }
    };

    public Container getGUI(boolean create) {
        return null;
    }

    public void add(Component item) {
        getGUI(true).add(item);
    }

    public void add(Component item, float sectionId) {
        ((JComponent) item).putClientProperty("menu-section-id", sectionId);
        add(item);
    }

    public void add(Component item, JMenu parent) {
        parent.add(item);
        sortContainer(parent);
    }

    public void add(Component item, JMenu parent, float sectionId) {
        ((JComponent) item).putClientProperty("menu-section-id", sectionId);
        add(item, parent);
    }

    public void remove(Component item) {
        Container parent = item.getParent();
        if (parent != null) {
            parent.remove(item);
        }
    }

    public void remove(Component item, JMenu parent) {
        parent.remove(item);
    }

    public void removeAll(JMenu menu) {
        menu.removeAll();
    }

    public JMenu createMenu(String localizedText, Integer mnemonic, float menuDefaultWeight) {
        JMenu menu = new JMenu(localizedText);
        if (mnemonic != null) {
            menu.setMnemonic(mnemonic);
        }
        menu.putClientProperty("menu-weight", menuDefaultWeight);
        addMenuManagerAsListener(menu);
        return menu;
    }

    public JMenu createSubMenu(String localizedText, Integer mnemonic) {
        JMenu menu = new JMenu(localizedText);
        if (mnemonic != null) {
            menu.setMnemonic(mnemonic);
        }
        addMenuManagerAsListener(menu);
        return menu;
    }

    public JMenuItem createMenuItem(ToggleAction action) {
        return new JMenuItem(action);
    }

    public JMenuItem createMenuItem(ToggleAction action, float menuWeight) {
        JMenuItem item = createMenuItem(action);
        setWeight(item, menuWeight, null);
        return item;
    }

    protected void setWeight(Component item, float menuDefaultWeight, String weight) {
        ((JComponent) item).putClientProperty("menu-weight",
                weight != null ? Float.parseFloat(weight) : menuDefaultWeight);
    }

    private static Component[] children(Container container) {
        return container instanceof JMenu ? ((JMenu) container).getMenuComponents() : container.getComponents();
    }

    public Component getChildById(Container parent, int id) {
        int index = getIndexOfCommandId(parent, id);
        return index < 0 ? null : children(parent)[index];
    }

    public int getIndexOfChild(Container parent, Component component) {
        Component[] children = children(parent);
        for (int i = 0; i < children.length; i++) {
            if (children[i] == component) {
                return i;
            }
        }
        return -1;
    }

    public int getIndexOfCommandId(Container parent, int commandId) {
        Component[] children = children(parent);
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JMenuItem) {
                Action a = ((JMenuItem) children[i]).getAction();
                if (a instanceof IdeAction && ((IdeAction) a).getCommandId() == commandId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public ContainerListener getContainerListener() {
        return filterListener;
    }

    /** The given mnemonic, else the character after '&' in the text, else 0. */
    public int getKeyboardMnemonic(String text, Integer mnemonic) {
        if (mnemonic != null) {
            return mnemonic;
        }
        int amp = text == null ? -1 : text.indexOf('&');
        return amp >= 0 && amp + 1 < text.length() ? Character.toUpperCase(text.charAt(amp + 1)) : 0;
    }

    /** Named sections come from the IDE's extension manifests, which this stand-in has none of. */
    public Float lookupMenuSection(String vertical, String section) {
        return null;
    }

    protected void registerFilterContainerListener(JMenu menu) {
        menu.getPopupMenu().addContainerListener(filterListener);
    }

    protected void addMenuManagerAsListener(JMenu menu) {
        MenuManager.addMenu(menu);
    }

    public void removeMenuManagerMenuListener(JMenu menu) {
        MenuManager.removeMenu(menu);
    }

    public void applyGlobalFilter(MenuFilter menuFilter) {
        applyGlobalFilterImpl(menuFilter);
    }

    protected void applyGlobalFilterImpl(MenuFilter menuFilter) {
        globalFilter = menuFilter;
    }

    public void clearGlobalFilter() {
        clearGlobalFilterImpl();
    }

    protected void clearGlobalFilterImpl() {
        globalFilter = null;
    }

    public void removeMenuFilter(MenuFilter filter) {
        if (filter == globalFilter) {
            clearGlobalFilterImpl();
        }
    }

    protected boolean isMenuComponentAccepted(Component component) {
        return globalFilter == null || globalFilter.isAccepted(component);
    }

    /** Items of this section of the menu are then ordered by their text instead of their weight. */
    @SuppressWarnings("unchecked")
    protected void sortSectionByName(JMenu menu, float sectionId) {
        Set<Float> sections = (Set<Float>) menu.getClientProperty(BY_NAME);
        if (sections == null) {
            sections = new HashSet<Float>();
            menu.putClientProperty(BY_NAME, sections);
        }
        sections.add(sectionId);
    }

    private static float number(Component c, String key) {
        Object value = c instanceof JComponent ? ((JComponent) c).getClientProperty(key) : null;
        return value instanceof Number ? ((Number) value).floatValue() : Float.MAX_VALUE;
    }

    private static String text(Component c) {
        return c instanceof JMenuItem && ((JMenuItem) c).getText() != null ? ((JMenuItem) c).getText() : "";
    }

    /** Removes the children and adds them back, one by one, in order, through the container's add. */
    @SuppressWarnings("unchecked")
    public void sortContainer(Container container) {
        Object byName = container instanceof JComponent ? ((JComponent) container).getClientProperty(BY_NAME) : null;
        final Set<Float> nameSections = byName != null ? (Set<Float>) byName : new HashSet<Float>();
        List<Component> items = new ArrayList<Component>();
        for (Component c : children(container)) {
            if (!(c instanceof JSeparator)) {
                items.add(c);
            }
        }
        items.sort(Comparator.comparingDouble((Component c) -> number(c, "menu-section-id"))
                .thenComparing((a, b) -> nameSections.contains(number(a, "menu-section-id"))
                        ? text(a).compareTo(text(b))
                        : Float.compare(number(a, "menu-weight"), number(b, "menu-weight"))));
        container.removeAll();
        Float section = null;
        for (Component c : items) {
            float s = number(c, "menu-section-id");
            if (section != null && !Objects.equals(section, s)) {
                container.add(new JSeparator());
            }
            section = s;
            container.add(c);
        }
    }
}
