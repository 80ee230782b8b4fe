package com.oracle.jdeveloper.extcache;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The next start, in a JVM of its own on the same netbeans.user: the cache is there without init. */
public class LayerCache2NextStartTest {

    @Test
    public void nextStartLoadsTheCache() throws Exception {
        LayerCacheImpl cache = new LayerCacheImpl();
        assertTrue(cache.isCacheLoaded());
        LayerCache1FirstStartTest.assertTree(cache.getRoot());
    }
}
