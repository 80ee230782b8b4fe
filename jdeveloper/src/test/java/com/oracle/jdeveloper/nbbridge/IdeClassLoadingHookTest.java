/*
 * Prepares files, jars and system properties before starting one Equinox framework, then installs
 * bundles and checks which copy of a class or resource wins, using the WHO value or the text to
 * tell copies apart. Four sources are put ahead of a bundle's own content: a patch jar named for
 * one bundle, jars reached through JDEVADF-Class-Path-Includes up to a given depth, debug-build
 * output folders under ORACLE_HOME, and instrumented coverage classes. Framework warnings are
 * collected in a queue so that a malformed depth can be seen.
 */
package com.oracle.jdeveloper.nbbridge;

import static com.oracle.jdeveloper.nbbridge.EquinoxSupport.install;
import static com.oracle.jdeveloper.nbbridge.EquinoxSupport.read;
import static com.oracle.jdeveloper.nbbridge.EquinoxSupport.text;
import static com.oracle.jdeveloper.nbbridge.EquinoxSupport.who;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkEvent;

/** IdeClassLoadingHook in a real Equinox 3.9: what it puts ahead of a bundle's own class path. */
public class IdeClassLoadingHookTest {
    private static EquinoxSupport eq;
    private static BundleContext context;
    /**
     * Filled by a framework listener with WARNING events only, and polled by the includes test.
     */
    private static final LinkedBlockingQueue<FrameworkEvent> warnings = new LinkedBlockingQueue<FrameworkEvent>();

    /**
     * Writes a UTF-8 text file under the shared temporary directory, creating its folders.
     */
    private static void file(String path, String content) throws Exception {
        File f = new File(eq.dir, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    @BeforeClass
    public static void startFramework() throws Exception {
        eq = new EquinoxSupport();
        // The patch jar holds its own p.C and also p.Only, which the patched bundle lacks.
        Map<String, byte[]> patch = eq.compile("p.C", "patch");
        patch.putAll(eq.compile("p.Only", "only"));
        // The value pairs a bundle symbolic name with a jar path, separated by a comma.
        System.setProperty("oracle.ide.apply.patches", "patched," + eq.jar("patch/patch.jar", patch).getPath());

        eq.jar("lib/dep2.jar", text("r/deep.txt", "dep2"));
        // Class-Path headers chain entry.jar to dep1.jar and dep1.jar to dep2.jar, so the include
        // depth decides how far along the chain lookups reach.
        eq.jar("lib/dep1.jar", text("r/which.txt", "dep1"), "Class-Path", "dep2.jar");
        eq.jar("lib/entry.jar", text("r/entry.txt", "entry"), "Class-Path", "dep1.jar");
        // Bundle headers refer to this folder as $libdir$.
        System.setProperty("libdir", new File(eq.dir, "lib").getPath());

        // Build output for project proj and JUnit output for project tests live under home/built,
        // which is used because ide.debugbuild is set.
        file("home/built/proj/classes/r/which.txt", "built");
        file("home/built/tests/junit-classes/r/which.txt", "junit");
        System.setProperty("ide.debugbuild", "true");
        System.setProperty("ORACLE_HOME", new File(eq.dir, "home").getPath());

        // Both a plain and an instrumented copy exist under cov, so the result shows which folder
        // was chosen.
        file("cov/classes/r/which.txt", "plain");
        file("cov/classes-instrumented/r/which.txt", "instrumented");
        System.setProperty("ide.testcoverage.emma", "true");
        System.setProperty("covdir", new File(eq.dir, "cov").getPath());

        context = eq.start();
        // The listener is added after startup and keeps only WARNING events.
        context.addFrameworkListener(e -> {
            if (e.getType() == FrameworkEvent.WARNING) {
                warnings.add(e);
            }
        });
    }

    private static Bundle includes(String name, String depth) throws Exception {
        String entry = "external:$libdir$/entry.jar";
        // The includes value has the form path=pattern:depth, with the path written exactly as on
        // Bundle-ClassPath.
        return install(context, eq.bundle(name, text("r/which.txt", "bundle"), "Bundle-ClassPath", ".," + entry,
                "JDEVADF-Class-Path-Includes", entry + "=**/dep*.jar:" + depth));
    }

    @Test
    public void patchJarComesFirstForItsBundleOnly() throws Exception {
        Bundle patched = install(context, eq.bundle("patched", eq.compile("p.C", "bundle")));
        Bundle other = install(context, eq.bundle("other", eq.compile("p.C", "bundle")));
        // The patch's copy beats the bundle's own p.C and also supplies p.Only, while the other
        // bundle keeps its own class.
        assertEquals("patch", who(patched.loadClass("p.C")));
        assertEquals("only", who(patched.loadClass("p.Only")));
        assertEquals("bundle", who(other.loadClass("p.C")));
    }

    @Test
    public void classPathIncludesComeFirstAsDeepAsTheDepthSays() throws Exception {
        Bundle depth1 = includes("depth1", "1");
        // At depth 1, dep1's which.txt beats the bundle's own copy, and dep2's deep.txt stays out
        // of reach until depth 2.
        assertEquals("dep1", read(depth1.getResource("r/which.txt")));
        assertNull(depth1.getResource("r/deep.txt"));
        assertEquals("dep2", read(includes("depth2", "2").getResource("r/deep.txt")));

        String plain = "external:$libdir$/plain.jar";
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(new File(eq.dir, "lib/plain.jar")))) {
            // A jar with no manifest, and so no Class-Path, whose empty entry is still read.
            out.putNextEntry(new JarEntry("r/plain.txt")); // and no manifest
        }
        // This entry leaves out the :depth part.
        Bundle noManifest = install(context, eq.bundle("nomanifest", text("r/which.txt", "bundle"),
                "Bundle-ClassPath", ".," + plain, "JDEVADF-Class-Path-Includes", plain + "=**/dep*.jar"));
        assertEquals("", read(noManifest.getResource("r/plain.txt")));

        // A non-numeric depth raises a WARNING that carries a NumberFormatException; the lookup
        // triggers it, and the test waits up to 10 seconds for it.
        includes("nodepth", "x").getResource("r/which.txt");
        FrameworkEvent warning = warnings.poll(10, TimeUnit.SECONDS);
        assertTrue(warning != null && warning.getThrowable() instanceof NumberFormatException);
    }

    @Test
    public void debugBuildClassesComeFirstOnce() throws Exception {
        Map<String, byte[]> content = text("r/which.txt", "bundle");
        // inner becomes a second Bundle-ClassPath entry.
        content.put("inner/x.txt", new byte[0]);
        Bundle project = install(context, eq.bundle("project", content, "Oracle-ProjectName", "proj",
                "Bundle-ClassPath", ".,inner"));
        // Although the bundle has two class path entries, the build folder adds only one copy, so
        // two are found: built plus the bundle's own.
        assertEquals("built", read(project.getResource("r/which.txt")));
        assertEquals(2, Collections.list(project.getResources("r/which.txt")).size());
        Bundle tests = install(context, eq.bundle("tests", text("r/which.txt", "bundle"),
                "Oracle-ProjectName", "tests", "Oracle-ProjectType", "JUNIT"));
        // The JUNIT project type selects the tests/junit-classes folder.
        assertEquals("junit", read(tests.getResource("r/which.txt")));
    }

    @Test
    public void instrumentedClassesComeFirst() throws Exception {
        Bundle covered = install(context, eq.bundle("covered", text("x.txt", ""),
                "Bundle-ClassPath", ".,external:$covdir$/classes"));
        // Bundle-ClassPath names cov/classes, yet the copy from the instrumented folder is the one
        // read.
        assertEquals("instrumented", read(covered.getResource("r/which.txt")));
    }
}
