/*
 * Runs the first of two starts against a freshly wiped netbeans.user directory. First it checks
 * that a truncated layer stores nothing. Then it builds the cache from two layers that both define
 * Tools and checks the merged tree. Finally it flushes the cache to disk, which
 * LayerCache2NextStartTest reads in a JVM of its own.
 */
package com.oracle.jdeveloper.extcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import oracle.ideimpl.extension.LayerCache.ExtXmlBuffer;

import org.junit.Test;
import org.netbeans.Stamps;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/** The first start: init builds the cache from the layer buffers (LayerCache2NextStartTest reads it back). */
public class LayerCache1FirstStartTest {

    /**
     * LAYER1 and LAYER2 both declare Tools; assertTree expects readme.txt, the kind attribute and
     * Sub under the same folder.
     */
    static final String LAYER1 = "<filesystem><folder name='Tools'><attr name='kind' stringvalue='menu'/>"
            + "<file name='readme.txt'><![CDATA[hello layer]]></file></folder></filesystem>";
    static final String LAYER2 = "<filesystem><folder name='Tools'><folder name='Sub'/></folder>"
            + "<folder name='Services'/></filesystem>";

    /**
     * Shared with the next-start test, so both starts check the same tree.
     */
    static void assertTree(FileObject root) throws Exception {
        assertEquals("hello layer", root.getFileObject("Tools/readme.txt").asText());
        assertEquals("menu", root.getFileObject("Tools").getAttribute("kind"));
        assertTrue(root.getFileObject("Tools/Sub").isFolder());
        assertTrue(root.getFileObject("Services").isFolder());
    }

    @Test
    public void initBuildsTheCacheFromTheLayerBuffers() throws Exception {
        File user = new File(System.getProperty("netbeans.user"));
        // Deleting in reverse order removes children before their parents, because File.delete
        // fails on a directory that is not empty.
        if (user.exists()) {
            try (Stream<Path> old = Files.walk(user.toPath())) {
                old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        File stamp = new File(user, "config/Modules/stamp"); // the host has a module stamp
        stamp.getParentFile().mkdirs();
        stamp.createNewFile();
        FileUtil.getConfigRoot(); // and registers NetBeans' URL handlers
        LayerCacheImpl cache = new LayerCacheImpl();
        // After the wipe nothing is stored, so the cache starts unloaded.
        assertFalse(cache.isCacheLoaded());
        // The XML stops in the middle of a tag.
        cache.init(Arrays.asList(new ExtXmlBuffer("bad.xml", "<filesystem><folder".getBytes(StandardCharsets.UTF_8))));
        assertEquals(0, cache.getRoot().getChildren().length); // nothing stored, nothing shown

        // A second init on the same instance after the failed one still builds the full tree.
        cache.init(Arrays.asList(new ExtXmlBuffer("one.xml", LAYER1.getBytes(StandardCharsets.UTF_8)),
                new ExtXmlBuffer("two.xml", LAYER2.getBytes(StandardCharsets.UTF_8))));
        assertTree(cache.getRoot());

        Stamps.getModulesJARs().shutdown(); // NetBeans' flush at exit
        // This is the file the next start loads without init.
        assertTrue(new File(user, "var/cache/all-extensions.dat").isFile());
    }
}
