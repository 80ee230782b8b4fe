/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ideimpl;

import javax.swing.JMenu;

import oracle.ide.Ide;
import oracle.ide.controller.MenuManager;

public final class IdeMenus {
    private IdeMenus() {
    }

    /** The menu bar's menu with this id; made and added to the bar when there is none. */
    public static JMenu findOrCreateJMenu(String id) {
        for (JMenu menu : MenuManager.getMenus()) {
            if (id.equals(MenuManager.getMenuId(menu))) {
                return menu;
            }
        }
        JMenu menu = Ide.getMenubar().createMenu(id, null, Float.MAX_VALUE);
        menu.putClientProperty("oide.menu.id", id);
        Ide.getMenubar().add(menu);
        return menu;
    }
}
