/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ideimpl.extension;

/** Whether the user chose the old style of menus. */
public final class OldStyleMenuUtil {
    private static final OldStyleMenuUtil instance = new OldStyleMenuUtil();
    private boolean oldStyleMenu;

    public static OldStyleMenuUtil getInstance() {
        return instance;
    }

    public boolean isOldStyleMenu() {
        return oldStyleMenu;
    }

    public void setOldStyleMenu(boolean oldStyle) {
        oldStyleMenu = oldStyle;
    }
}
