/*
 * Test helper that generates everything under one temporary directory. It compiles tiny classes
 * whose static WHO string names their origin, packs maps of entry path to bytes into jars with
 * chosen manifest headers, and wraps those jars as OSGi bundles. It then starts Equinox with its
 * install and configuration areas in the same directory. compile and text produce entry maps, jar
 * and bundle consume them, and install hands a bundle jar to the running framework. who and read
 * fetch a WHO value or a resource's text so that tests can tell which copy was loaded.
 */
package com.oracle.jdeveloper.nbbridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/** Builds classes, jars and bundles for the hook tests and starts Equinox on them. */
final class EquinoxSupport {
    /**
     * Root of every generated file and of the framework's install and configuration areas.
     */
    final File dir;

    EquinoxSupport() throws IOException {
        dir = Files.createTempDirectory("equinox").toFile();
    }

    /** A class whose static field WHO holds the given value. */
    Map<String, byte[]> compile(String className, String who) throws IOException {
        // The nanoTime suffix keeps repeated compiles of the same class name in separate source
        // folders.
        File src = new File(dir, "src" + System.nanoTime());
        // The class name must contain a dot, and the package is everything before the last dot:
        // "p.C" gives package p and class C.
        int dot = className.lastIndexOf('.');
        File java = new File(src, className.replace('.', '/') + ".java");
        java.getParentFile().mkdirs();
        Files.write(java.toPath(), ("package " + className.substring(0, dot) + "; public class "
                + className.substring(dot + 1) + " { public static final String WHO = \"" + who + "\"; }")
                .getBytes(StandardCharsets.UTF_8));
        File out = new File(src, "out");
        out.mkdirs();
        // Uses the JDK's system compiler and writes the class files into out, whose contents
        // become the returned entries.
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(), java.getPath());
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        try (Stream<Path> files = Files.walk(out.toPath())) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Entry names are paths relative to out with '/' separators, such as p/C.class, as
                // a jar expects.
                entries.put(out.toPath().relativize(p).toString().replace(File.separatorChar, '/'), Files.readAllBytes(p));
            }
        }
        return entries;
    }

    /**
     * Returns a mutable one-entry map holding the UTF-8 bytes of content under path, so callers
     * can add more entries.
     */
    static Map<String, byte[]> text(String path, String content) {
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        entries.put(path, content.getBytes(StandardCharsets.UTF_8));
        return entries;
    }

    /** A jar with the given manifest headers (name, value, ...) and entries. */
    File jar(String name, Map<String, byte[]> entries, String... headers) throws IOException {
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // headers alternate name and value, so the array needs an even length.
        for (int i = 0; i < headers.length; i += 2) {
            mf.getMainAttributes().putValue(headers[i], headers[i + 1]);
        }
        File jar = new File(dir, name);
        // Creating the parent folders lets a name such as patch/patch.jar place the jar in a
        // subfolder of dir.
        jar.getParentFile().mkdirs();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                out.putNextEntry(new JarEntry(e.getKey()));
                out.write(e.getValue());
            }
        }
        return jar;
    }

    /** A bundle jar with the given symbolic name. */
    File bundle(String symbolicName, Map<String, byte[]> entries, String... headers) throws IOException {
        // Bundle-ManifestVersion 2 and the symbolic name come first, followed by the caller's
        // pairs; the jar is named after the symbolic name.
        String[] all = new String[headers.length + 4];
        all[0] = "Bundle-ManifestVersion";
        all[1] = "2";
        all[2] = "Bundle-SymbolicName";
        all[3] = symbolicName;
        System.arraycopy(headers, 0, all, 4, headers.length);
        return jar(symbolicName + ".jar", entries, all);
    }

    /** Starts Equinox, whose hooks are read from hookconfigurators.properties on the class path. */
    BundleContext start() throws Exception {
        Map<String, String> props = new HashMap<String, String>();
        // Configuration and install areas both sit under dir, and osgi.clean discards any cached
        // framework state.
        props.put("osgi.configuration.area", new File(dir, "configuration").toURI().toString());
        props.put("osgi.install.area", dir.toURI().toString());
        props.put("osgi.clean", "true");
        // noShutdown keeps the framework running after startup returns, and ignoreApp stops it
        // from launching an application.
        props.put("osgi.noShutdown", "true");
        props.put("eclipse.ignoreApp", "true");
        props.put("osgi.java.profile", "JavaSE-1.7.profile");
        // Makes the application class loader the parent of the bundle class loaders.
        props.put("osgi.parentClassloader", "app");
        EclipseStarter.setInitialProperties(props);
        return EclipseStarter.startup(new String[0], null);
    }

    static Bundle install(BundleContext context, File jar) throws Exception {
        return context.installBundle(jar.toURI().toString());
    }

    static String who(Class<?> c) throws Exception {
        // The field is static, so it is read with a null receiver.
        return (String) c.getField("WHO").get(null);
    }

    static String read(java.net.URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
