/*
 * Builds menus through Ide.getMenubar() both before and after NetBeans' main window is shown, then
 * reads NetBeans' menu bar back on the EDT. It checks mnemonics, item order by section and weight
 * with a "-" separator between sections, submenus, and NetBeans' own menus. A menu hidden before
 * the window is created stays out. Items added later appear asynchronously, which is why waitFor
 * is used. Listeners on the IDE's menu are heard when NetBeans' menu opens, and in old-style mode
 * an item added to Window shows up in View.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.items;
import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.menu;
import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.onEdt;
import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import oracle.ide.Ide;
import oracle.ide.controller.MenuCustomizationsHelper;
import oracle.ide.controller.Menubar;
import oracle.ide.controls.ToggleAction;
import oracle.ideimpl.IdeMenus;
import oracle.ideimpl.extension.OldStyleMenuUtil;

import org.junit.Test;

/** The IDE's menus, made through Ide.getMenubar(), in the menu bar of NetBeans' main window. */
public class MenusTest {

    @Test
    public void idesMenusShowInNetBeansMainWindow() throws Exception {
        // Hidden before createMainWindow, so Tools never reaches the bar; GoTo, which also comes
        // from NetBeans, stays.
        MenuCustomizationsHelper.hide("Menu/Tools"); // a menu of NetBeans' own layers
        NbMainWindow mw = WindowSystemSupport.createMainWindow();
        Menubar bar = Ide.getMenubar();
        // The weights 1 and 2 order File before View.
        JMenu file = bar.createMenu("File", Integer.valueOf('F'), 1f);
        bar.add(file);
        JMenu view = bar.createMenu("View", Integer.valueOf('V'), 2f);
        bar.add(view);
        // Section 1 sorts by weight, so New (1) comes before Open (2) and then Recent (3). Exit
        // sits alone in section 9 after a separator, giving New, Open, Recent, -, Exit.
        bar.add(bar.createMenuItem(new ToggleAction("Open"), 2f), file, 1f);
        bar.add(bar.createMenuItem(new ToggleAction("New"), 1f), file, 1f);
        bar.add(bar.createMenuItem(new ToggleAction("Exit"), 1f), file, 9f);
        JMenu recent = bar.createSubMenu("Recent", Integer.valueOf('R'));
        // createSubMenu takes no weight, so Recent's weight is given through the "menu-weight"
        // client property.
        recent.putClientProperty("menu-weight", 3f);
        bar.add(recent, file, 1f);
        bar.add(bar.createMenuItem(new ToggleAction("a.txt"), 1f), recent, 1f);
        List<String> heard = new ArrayList<String>();
        // The listeners are registered on the IDE's View menu, but the test opens NetBeans' View
        // menu and expects both events, in this order.
        view.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                heard.add("menuSelected");
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
        view.getPopupMenu().addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                heard.add("popupMenuWillBecomeVisible");
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        WindowSystemSupport.show(mw);

        JMenuBar nb = onEdt(() -> mw.getJMenuBar());
        JMenu nbFile = onEdt(() -> menu(nb, "File"));
        assertEquals('F', nbFile.getMnemonic());
        assertEquals('V', onEdt(() -> menu(nb, "View")).getMnemonic());
        assertEquals(Arrays.asList("New", "Open", "Recent", "-", "Exit"), onEdt(() -> items(nbFile)));
        // Index 2 of File is the Recent submenu.
        assertEquals(Arrays.asList("a.txt"), onEdt(() -> items((JMenu) nbFile.getMenuComponent(2))));
        assertNotNull(onEdt(() -> menu(nb, "GoTo")));
        assertNull(onEdt(() -> menu(nb, "Tools")));

        onEdt(() -> {
            // Added after the window is shown; weight 1.5 places Save between New (1) and Open
            // (2).
            bar.add(bar.createMenuItem(new ToggleAction("Save"), 1.5f), file, 1f);
            return null;
        });
        waitFor(() -> items(nbFile).equals(Arrays.asList("New", "Save", "Open", "Recent", "-", "Exit")));

        onEdt(() -> {
            JMenu nbView = menu(nb, "View");
            nbView.setSelected(true);
            nbView.setPopupMenuVisible(true);
            nbView.setPopupMenuVisible(false);
            return null;
        });
        assertEquals(Arrays.asList("menuSelected", "popupMenuWillBecomeVisible"), heard);

        // With old-style menus on, an item added to the Window menu is expected under View and not
        // under Window.
        OldStyleMenuUtil.getInstance().setOldStyleMenu(true);
        onEdt(() -> {
            bar.add(bar.createMenuItem(new ToggleAction("Projects"), 1f), IdeMenus.findOrCreateJMenu("Window"), 2.0f);
            return null;
        });
        waitFor(() -> items(menu(nb, "View")).contains("Projects"));
        assertTrue(onEdt(() -> !items(menu(nb, "Window")).contains("Projects")));
    }
}
