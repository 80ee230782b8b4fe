/*
 * Adapts the LayerCache interface to the ExtensionsFS singleton: isCacheLoaded takes the root of
 * an already loaded cache, while init wraps each in-memory XML buffer in a jdevext URL and has the
 * filesystem store those layers. The jdevext handler reads bytes from a static map that is filled
 * only while init runs.
 */
package com.oracle.jdeveloper.extcache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.ideimpl.extension.LayerCache;

import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;
import org.openide.util.URLStreamHandlerRegistration;

public class LayerCacheImpl implements LayerCache {

    /**
     * Static so the nested static handler can reach it; non-null only during init.
     */
    private static Map<String, byte[]> layersTmp;
    /**
     * Null until isCacheLoaded returns true or init finishes; getRoot returns it unchanged.
     */
    private static FileObject root;

    @Override
    public boolean isCacheLoaded() {
        boolean loaded = ExtensionsFS.getInstance().isCacheLoaded();
        if (loaded) {
            root = ExtensionsFS.getInstance().getDelegate().getRoot();
        }
        return loaded;
    }

    @Override
    public void init(List<ExtXmlBuffer> buffs) {
        layersTmp = new HashMap<String, byte[]>(buffs.size());
        List<URL> urls = new ArrayList<URL>(buffs.size());
        for (ExtXmlBuffer buff : buffs) {
            try {
                // Keyed by the URL's string form, matching the lookup in getContent; a malformed
                // URL drops only that buffer.
                URL url = new URL("jdevext", "memory/", buff.getId());
                layersTmp.put(url.toString(), buff.getContent());
                urls.add(url);
            } catch (MalformedURLException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        // Storing reads each layer through its jdevext URL, so the map must be filled before this
        // call and cleared only after it.
        ExtensionsFS.getInstance().init(urls);
        layersTmp = null;
        root = ExtensionsFS.getInstance().getDelegate().getRoot();
    }

    @Override
    public FileObject getRoot() {
        return root;
    }

    private static byte[] getContent(URL url) {
         return layersTmp.get(url.toString());
    }

    /** Serves layer XML held in memory while the cache is being built. */
    @URLStreamHandlerRegistration(protocol = "jdevext")
    public static class InMemoryURLHandler extends URLStreamHandler {

        @Override
        protected URLConnection openConnection(final URL u) throws IOException {
            return new URLConnection(u) {

                @Override
                public void connect() throws IOException {
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    return new ByteArrayInputStream(LayerCacheImpl.getContent(url));
                }
            };
        }
    }
}
