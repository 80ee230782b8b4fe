/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.webbrowser;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Opens URLs in the IDE's browser; the stand-in keeps the URLs it was asked to open. */
public class BrowserRunner {
    private static final BrowserRunner runner = new BrowserRunner();
    private final List<URL> opened = new ArrayList<URL>();

    public static BrowserRunner getBrowserRunner() {
        return runner;
    }

    public synchronized void runBrowserOnURL(URL url, String browser, String parameters) {
        opened.add(url);
    }

    public synchronized List<URL> getOpenedURLs() {
        return new ArrayList<URL>(opened);
    }
}
