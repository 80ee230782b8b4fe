/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.resource;

import java.util.ResourceBundle;

/** The IDE's strings, by number. */
public final class IdeArb {
    private IdeArb() {
    }

    public static String getString(int id) {
        return ResourceBundle.getBundle("oracle.ide.resource.IdeArb").getString(String.valueOf(id));
    }
}
