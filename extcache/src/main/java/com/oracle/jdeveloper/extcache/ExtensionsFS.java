package com.oracle.jdeveloper.extcache;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.core.startup.layers.LayerCacheManager;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.MultiFileSystem;

/**
 * Singleton filesystem whose only delegate is the cached layer filesystem. It has no delegate
 * until a cache is loaded or init runs.
 */
public final class ExtensionsFS extends MultiFileSystem {

    private static final LayerCacheManager manager = LayerCacheManager.create("all-extensions.dat");
    private static ExtensionsFS INSTANCE;
    static final Logger LOG = Logger.getLogger(ExtensionsFS.class.getPackage().getName());
    private boolean cacheLoaded;

    public ExtensionsFS() {
        LOG.fine("Creating extensions filesystem");
        setPropagateMasks(true);
        try {
            FileSystem fs = manager.loadCache();
            // No cache yet: no delegate is set and cacheLoaded stays false, so callers must build
            // it through init.
            if (fs == null) {
                return;
            }
            LOG.fine("Extension cache loaded");
            setDelegates(new FileSystem[]{fs});
            cacheLoaded = true;
        } catch (IOException ex) {
            LOG.log(Level.WARNING, "Cannot read cache", ex);
        }
    }

    /**
     * Lazily created under the class lock, so the cache file is read at most once.
     */
    static synchronized ExtensionsFS getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ExtensionsFS();
        }
        return INSTANCE;
    }

    boolean isCacheLoaded() {
        return cacheLoaded;
    }

    void init(List<URL> urls) {
        LOG.fine("Storing layers");
        try {
            // Stores into the loaded cache filesystem when present, otherwise into a fresh empty
            // one, which is the delegate from here on. On IOException that delegate stays.
            FileSystem fs = (getDelegates().length == 0) ? manager.createEmptyFileSystem() : getDelegates()[0];
            setDelegates(new FileSystem[]{fs});
            fs = manager.store(fs, urls);
            setDelegates(new FileSystem[]{fs});
        } catch (IOException ex) {
            LOG.log(Level.WARNING, "Cannot save cache", ex);
        }
        LOG.fine("Storing layers done");
    }

    /**
     * Requires a delegate, which exists after a load or an init.
     */
    FileSystem getDelegate() {
        return getDelegates()[0];
    }

}
