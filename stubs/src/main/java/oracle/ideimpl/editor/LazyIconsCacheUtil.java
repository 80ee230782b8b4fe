/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ideimpl.editor;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The tab icons of documents whose editors are not loaded yet. Icons added with persist are also
 * kept as PNG files under netbeans.user, for the next start.
 */
public final class LazyIconsCacheUtil {
    private static final Map<String, Icon> icons = new HashMap<String, Icon>();

    private LazyIconsCacheUtil() {
    }

    private static File file(URL url) {
        return new File(System.getProperty("netbeans.user"),
                "var/cache/lazyicons/" + Integer.toHexString(String.valueOf(url).hashCode()) + ".png");
    }

    public static synchronized Icon loadIcon(URL url) {
        Icon icon = icons.get(String.valueOf(url));
        File file = file(url);
        if (icon == null && file.isFile()) {
            try {
                icon = new ImageIcon(ImageIO.read(file));
                icons.put(String.valueOf(url), icon);
            } catch (IOException ex) {
                // no icon
            }
        }
        return icon;
    }

    public static synchronized void addIcon(URL url, Icon icon, boolean persist) {
        icons.put(String.valueOf(url), icon);
        if (persist && icon != null) {
            BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics g = image.getGraphics();
            icon.paintIcon(null, g, 0, 0);
            g.dispose();
            File file = file(url);
            try {
                file.getParentFile().mkdirs();
                ImageIO.write(image, "png", file);
            } catch (IOException ex) {
                // kept for this session only
            }
        }
    }

    public static synchronized void removeIcon(URL url) {
        icons.remove(String.valueOf(url));
        file(url).delete();
    }
}
