/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.controller;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;

/** Knows every menu that the menu bar made. */
public final class MenuManager {
    private static final List<JMenu> menus = new ArrayList<JMenu>();

    private MenuManager() {
    }

    static void addMenu(JMenu menu) {
        menus.add(menu);
    }

    static void removeMenu(JMenu menu) {
        menus.remove(menu);
    }

    public static List<JMenu> getMenus() {
        return new ArrayList<JMenu>(menus);
    }

    /** The id the IDE gave the menu ("oide.menu.id"), else its text. */
    public static String getMenuId(JMenu menu) {
        Object id = menu.getClientProperty("oide.menu.id");
        return id != null ? id.toString() : menu.getText();
    }

    public static final class CustomMenu {
        private CustomMenu() {
        }

        /** The mnemonic is already on the menu; the stand-in has no platform rules to apply. */
        public static void updateMnemonic(JMenu menu, Integer mnemonic) {
        }
    }
}
