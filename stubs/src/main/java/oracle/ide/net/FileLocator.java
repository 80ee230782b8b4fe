/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.osgi.framework.internal.core.BundleURLConnection;

/** Turns a bundle's resource URL into the URL of the file or jar entry that holds it. */
public final class FileLocator {
    private FileLocator() {
    }

    public static URL resolve(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        return connection instanceof BundleURLConnection ? ((BundleURLConnection) connection).getLocalURL() : url;
    }
}
