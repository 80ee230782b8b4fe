/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.controller;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** The menus and actions the user chose to hide, by id. */
public final class MenuCustomizationsHelper {
    private static final Set<String> hidden = new LinkedHashSet<String>();

    private MenuCustomizationsHelper() {
    }

    public static void hide(String id) {
        hidden.add(id);
    }

    public static Collection<String> hiddenActionAndMenuIds() {
        return Collections.unmodifiableSet(hidden);
    }

    public static boolean isHidden(String id) {
        return hidden.contains(id);
    }
}
