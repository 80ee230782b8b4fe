/*
 * Starts one Equinox framework for the whole class, with two system properties set before startup,
 * and installs small generated bundles to see where classes and resources resolve. The cases are:
 * a class-loading dump limited to one class in one bundle, a JAXB factory class taken from the
 * bundle that exports it, XML parser classes taken from the bundle with the parser's symbolic
 * name, a jar: URL for a NativeLibLoader resource, and resource paths that are exempt from being
 * found.
 */
package com.oracle.jdeveloper.nbbridge;

import static com.oracle.jdeveloper.nbbridge.EquinoxSupport.install;
import static com.oracle.jdeveloper.nbbridge.EquinoxSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/** IdeClassLoaderDelegateHook in a real Equinox 3.9: where classes and resources come from. */
public class IdeClassLoaderDelegateHookTest {
    private static EquinoxSupport eq;
    private static BundleContext context;

    @BeforeClass
    public static void startFramework() throws Exception {
        // q.Factory is the class that jaxbContextFactoryComesFromTheBundleExportingIt expects a
        // non-importing bundle to get from the exporter.
        System.setProperty("javax.xml.bind.JAXBContext", "q.Factory");
        // This is the path that exemptedResourcePathsAreNotFound expects no bundle to find.
        System.setProperty("oracle.ide.osgi.buddy.delegate.resource.exempt.paths", "hooktest/exempt.txt");
        eq = new EquinoxSupport();
        context = eq.start();
    }

    @Test
    public void dumpsTheLoadingOfTheNamedClassInTheNamedBundle() throws Exception {
        // Both bundles contain a d.Dumped class; only the bundle whose symbolic name matches the
        // dump property should print anything.
        Bundle named = install(context, eq.bundle("named", eq.compile("d.Dumped", "named")));
        Bundle unnamed = install(context, eq.bundle("unnamed", eq.compile("d.Dumped", "unnamed")));
        // These properties are set only here, after the framework is running, and name the class
        // and the bundle to report on.
        System.setProperty("oracle.dump.classloading.info.for.class", "d.Dumped");
        System.setProperty("oracle.dump.classloading.info.for.bundle", "named");
        PrintStream out = System.out;
        ByteArrayOutputStream dump = new ByteArrayOutputStream();
        // System.out is captured and then restored in finally, so other tests keep the real
        // stream.
        System.setOut(new PrintStream(dump, true));
        try {
            unnamed.loadClass("d.Dumped");
            // Loading the class from the other bundle must write nothing.
            assertEquals("", dump.toString());
            named.loadClass("d.Dumped");
        } finally {
            System.setOut(out);
        }
        assertTrue(dump.toString().startsWith("Dumping stacktrace classloading info for class d.Dumped"));
        assertTrue(dump.toString().contains("End of stack trace"));
    }

    @Test
    public void jaxbContextFactoryComesFromTheBundleExportingIt() throws Exception {
        Bundle exporter = install(context, eq.bundle("exporter", eq.compile("q.Factory", "exporter"),
                "Export-Package", "q"));
        // The consumer neither contains nor imports q, yet it must get the exporter's very same
        // Class object.
        Bundle consumer = install(context, eq.bundle("consumer", text("x.txt", "")));
        assertEquals(exporter.loadClass("q.Factory"), consumer.loadClass("q.Factory"));
    }

    @Test
    public void xmlParserClassesComeFromTheXmlParserBundle() throws Exception {
        Bundle parser = install(context, eq.bundle("oracle.external.xmlparser",
                eq.compile("oracle.xml.jaxp.JXDocumentBuilderFactory", "parser")));
        // parseruser has no imports; only the oracle.external.xmlparser symbolic name ties the
        // class to the parser bundle.
        Bundle user = install(context, eq.bundle("parseruser", text("x.txt", "")));
        assertEquals(parser.loadClass("oracle.xml.jaxp.JXDocumentBuilderFactory"),
                user.loadClass("oracle.xml.jaxp.JXDocumentBuilderFactory"));
    }

    @Test
    public void nativeLibLoaderResourceIsResolvedByTheFileLocator() throws Exception {
        // The entry is empty, because only its name matters.
        Bundle bundle = install(context, eq.bundle("native", text("n/NativeLibLoader.class", "")));
        URL url = bundle.getResource("n/NativeLibLoader.class");
        // The resource resolves to a jar: URL whose path ends in the entry name after "!/".
        assertEquals("jar", url.getProtocol());
        assertTrue(url.getPath().endsWith("!/n/NativeLibLoader.class"));
    }

    @Test
    public void exemptedResourcePathsAreNotFound() throws Exception {
        Bundle bundle = install(context, eq.bundle("resources", text("x.txt", "")));
        // The resource exists on the test's own class path, yet the bundle must find it by neither
        // lookup, while the neighbouring path other.txt is still found.
        assertNotNull(getClass().getClassLoader().getResource("hooktest/exempt.txt"));
        assertNull(bundle.getResource("hooktest/exempt.txt"));
        // getResources may return null or an empty enumeration, and both count as not found.
        assertFalse(bundle.getResources("hooktest/exempt.txt") != null
                && bundle.getResources("hooktest/exempt.txt").hasMoreElements());
        assertNotNull(bundle.getResource("hooktest/other.txt"));
    }
}
