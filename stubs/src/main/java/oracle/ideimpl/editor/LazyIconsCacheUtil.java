/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ideimpl.editor;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

/** The tab icons of documents whose editors are not loaded yet. */
public final class LazyIconsCacheUtil {
    private static final Map<String, Icon> icons = new HashMap<String, Icon>();

    private LazyIconsCacheUtil() {
    }

    public static synchronized Icon loadIcon(URL url) {
        return icons.get(String.valueOf(url));
    }

    public static synchronized void addIcon(URL url, Icon icon, boolean persist) {
        icons.put(String.valueOf(url), icon);
    }

    public static synchronized void removeIcon(URL url) {
        icons.remove(String.valueOf(url));
    }
}
