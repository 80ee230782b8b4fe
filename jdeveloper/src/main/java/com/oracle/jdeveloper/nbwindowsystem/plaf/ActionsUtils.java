package com.oracle.jdeveloper.nbwindowsystem.plaf;

import com.oracle.jdeveloper.nbwindowsystem.NbToolbarsFS;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import oracle.ide.Ide;
import oracle.ide.controller.Menubar;
import oracle.ide.resource.IdeArb;

import org.netbeans.swing.tabcontrol.plaf.TabControlButton;
import org.openide.filesystems.FileUtil;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

/**
 * Utility class containing some utility methods used in Actions for 
 * Netbeans Window System components.
 * 
 */
public final class ActionsUtils {

    /**
     * Not instantiable; every member is static.
     */
    private ActionsUtils() {
    }
    
    /**
     * Adds all menu listeners to JDev menus "View" and "Window".
     */
    public static void addMenuListeners() {
        // create listener for View, refreshing the Toolbar FS
        Ide.getMenubar();
        JMenu viewMenu = Menubar.getJMenu("View"); // view menu
        if (viewMenu != null) {
            // Refreshes the toolbars file system each time the View menu opens, so the toolbar
            // entries reflect current visibility.
            viewMenu.addMenuListener(new MenuListener() {
                @Override
                public void menuSelected(MenuEvent e) {
                    // update toolbar visibility info:
                    NbToolbarsFS fs = Lookup.getDefault().lookup(NbToolbarsFS.class);
                    fs.refresh(true);
                }

                @Override
                public void menuDeselected(MenuEvent e) {
                }

                @Override
                public void menuCanceled(MenuEvent e) {
                }
            });
        }
        // create listener for Window, updating the action label
        JMenu windowMenu = Menubar.getJMenu("Window"); // window menu
        if (windowMenu != null) {
            // Relabels the close action each time the Window menu opens, so the label names the
            // window that is active at that moment.
            windowMenu.addMenuListener(new MenuListener() {
                @Override
                public void menuSelected(MenuEvent e) {
                    updateCloseWindowActionLabel();
                }

                @Override
                public void menuDeselected(MenuEvent e) {
                }

                @Override
                public void menuCanceled(MenuEvent e) {
                }

                /**
                 * Updates the corresponding action label in the Window menu,
                 * if needed.
                 *
                 * NB action registered as instance of javax.swing.Action.
                 *
                 */
                private void updateCloseWindowActionLabel() {
                    // Looked up by its configuration path on every opening. If no action is
                    // registered there, the label is left as it is.
                    Action closeWindowAction = FileUtil.getConfigObject("/Actions/Window/org-netbeans-core-windows-actions-CloseWindowAction.instance", Action.class);
                    if (closeWindowAction == null) {
                        return;
                    }
                    TopComponent tc = TopComponent.getRegistry().getActivated();
                    String tcDisplayName = null;
                    if (tc != null) {
                        tcDisplayName = tc.getDisplayName();
                    }
                    // Trimming makes a whitespace-only name count as empty. For example, "  "
                    // takes the generic label instead of producing a blank close label.
                    if (tcDisplayName != null) {
                        tcDisplayName = tcDisplayName.trim();
                    }
                    String actionLabel;
                    if (tcDisplayName == null || tcDisplayName.length() <= 0) {
                        // Used when there is no activated component or its name is missing or
                        // blank.
                        actionLabel = IdeArb.getString(281);
                    } else {
                        // "FMT_Close" is resolved from this class's bundle, with the display name
                        // as its argument.
                        actionLabel = NbBundle.getMessage(ActionsUtils.class, "FMT_Close", tcDisplayName);
                    }
                    // Setting NAME fires a property change. Swing menu items built from this
                    // action use that change to update their text.
                    closeWindowAction.putValue(Action.NAME, actionLabel);
                }
            });
        }
    }
    
    /**
     * Gets the 'dropDownButton' (arrow icon), and clicks it programatically 
     * to display the list of opened windows.
     * 
     * Button used: "org.netbeans.swing.tabcontrol.plaf.TabControlButton"
     *
     * 
     */
    public static void showDropDownList() {
        // Without the button there is nothing to press, so the method returns silently.
        TabControlButton buttonFileList = findFileListButton(); // find button fail > return
        if (buttonFileList == null) {
            return;
        }

        if (buttonFileList != null) { // simulate mouse press> show popup
            // Invokes the button's action directly with command "pressed", rather than posting a
            // mouse event.
            buttonFileList.getAction().actionPerformed(new ActionEvent(buttonFileList, ActionEvent.ACTION_PERFORMED, "pressed"));
        }

    }

    /**
     * Finds the drop down button among all tab control buttons of the
     * main window, by its class name.
     *
     * @return the drop down button or null if none was found
     */
    private static TabControlButton findFileListButton() {
        Collection<TabControlButton> buttons = findAllComponentsByType(Ide.getMainWindow(), TabControlButton.class);
        // Matched by name suffix because the drop-down button is a nested class with no public
        // type. Candidates come from a HashSet, so if several match, which one is returned is not
        // defined.
        TabControlButton button = findObjectByClassName(buttons, "TabControlButtonFactory$DropDownButton");
        return button;
    }

    /**
     * Searches for an object whose class name ends with the specified String.
     *
     * @return the matching object or null
     */
    private static <T> T findObjectByClassName(Collection<T> objects, String className) {
        for (T o : objects) {
            // Null elements are skipped. The test runs against the fully qualified binary name,
            // including any "$".
            if (o != null && o.getClass().getName().endsWith(className)) {
                return o;
            }
        }
        return null;
    }
    

    /**
     * Searches for all components (children) of given type within specified
     * container.
     *
     * @param root container where to search for the component.
     * @param searchType type of component to search for.
     * @return collection of the matching components found or an empty collection.
     */
    @SuppressWarnings("unchecked")
    private static <T> Collection<T> findAllComponentsByType(Container root, Class searchType) {
        // A set stores each component once; its iteration order is unspecified.
        Collection<T> components = new HashSet<T>();
        searchForAllComponentsByType(root, components, searchType);
        return components;
    }

    /**
     * Helper method called from findAllComponentsByType(Container, Class),
     * adds found components to the allComponents collection.
     * @param root the container to start search from.
     * @param allComponents the result collection
     * @param searchType the type of component to search for
     */
    @SuppressWarnings("unchecked")
    private static <T> void searchForAllComponentsByType(Container root, Collection<T> allComponents, Class searchType) {
        // The root itself is included when it matches. The search still descends into matching
        // components, so nested matches are collected too.
        if (searchType.isInstance(root)) {
            allComponents.add((T) root);
        }
        for (Component c : root.getComponents()) {
            if (c instanceof Container) {
                searchForAllComponentsByType((Container) c, allComponents, searchType);
            }
        }
    }
}
