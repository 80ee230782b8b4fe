/*
 * Adds extra classpath entries to each OSGi bundle while the framework builds its class loader,
 * and leaves every other class-loading hook step to the framework by returning null or doing
 * nothing. After addHooks registers the instance, each addClassPathEntry call prepends up to four
 * kinds of entry to the bundle's result list. These are a per-bundle patch JAR taken from a system
 * property parsed once, and JARs reached through the Class-Path manifests of an entry named in the
 * bundle's JDEVADF-Class-Path-Includes attribute. In a debug build it also adds the project's
 * built classes directory, and in a coverage run an instrumented sibling of each classes
 * directory. wildcardToRegex and substituteVars turn include patterns and $name$ paths into a
 * regex and a concrete path.
 */
package com.oracle.jdeveloper.nbbridge;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.nio.file.Path;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.osgi.baseadaptor.BaseData;
import org.eclipse.osgi.baseadaptor.HookConfigurator;
import org.eclipse.osgi.baseadaptor.HookRegistry;
import org.eclipse.osgi.baseadaptor.bundlefile.BundleEntry;
import org.eclipse.osgi.baseadaptor.bundlefile.BundleFile;
import org.eclipse.osgi.baseadaptor.hooks.ClassLoadingHook;
import org.eclipse.osgi.baseadaptor.loader.BaseClassLoader;
import org.eclipse.osgi.baseadaptor.loader.ClasspathEntry;
import org.eclipse.osgi.baseadaptor.loader.ClasspathManager;
import org.eclipse.osgi.framework.adaptor.BundleProtectionDomain;
import org.eclipse.osgi.framework.adaptor.ClassLoaderDelegate;
import org.osgi.framework.BundleException;

public class IdeClassLoadingHook implements ClassLoadingHook, HookConfigurator
{
    /**
     * System property holding patch mappings as bundleId,path pairs separated by semicolons, read
     * by parsePatches.
     */
    private static final String APPLY_PATCHES_KEY   = "oracle.ide.apply.patches";
    /**
     * System property that turns on the instrumented-classes step only when its value is exactly
     * "true".
     */
    private static final String EMMA_PROPERTY       = "ide.testcoverage.emma";

    /**
     * Bundle symbolic name to patch JAR path, filled once by parsePatches; a later pair with the
     * same name replaces an earlier one.
     */
    private final Map<String, String> m_bundleId2PatchJarPath;
    /**
     * Set after the first parse so the property is read only once, even when it is unset.
     */
    private boolean m_applyPatchesProcessed;
    private boolean m_emmaCoverageRun;
    private boolean m_isDebugBuild;
    /**
     * Prefix for the debug classes path; a tail such as /built/name/classes is appended to it as
     * plain text.
     */
    private String m_oracleHome;

    public IdeClassLoadingHook()
    {
        m_applyPatchesProcessed = false;
        m_emmaCoverageRun = false;
        m_isDebugBuild = "true".equals(System.getProperty("ide.debugbuild"));
        m_oracleHome = System.getProperty("ORACLE_HOME");
        m_bundleId2PatchJarPath = new HashMap<String, String>();
        String coverage = System.getProperty(EMMA_PROPERTY);
        if (coverage != null && "true".equals(coverage)) {
            m_emmaCoverageRun = true;
        }
    }


    /**
     * Returning null tells the framework the class bytes are not modified.
     */
    @Override
    public byte[] processClass(String name, 
                               byte[] classbytes, 
                               ClasspathEntry classpathEntry, 
                               BundleEntry entry, 
                               ClasspathManager manager)
    {
        return null;
    }

    
    /**
     * Marks the patch JAR entry, so a later call with the same result list sees it and adds no
     * second patch entry.
     */
    private static class PatchClassPathEntry extends ClasspathEntry {
        public PatchClassPathEntry(BundleFile bundlefile, ProtectionDomain domain) {
            super(bundlefile, domain);
        }
    }
    
    /**
     * Marks the debug-build classes directory; finding one in result stops the debug step from
     * adding another.
     */
    private static class ProjectClassPathEntry extends ClasspathEntry {
        public ProjectClassPathEntry(BundleFile bundlefile, ProtectionDomain domain) {
            super(bundlefile, domain);
        }
    }
    
    /**
     * Wraps each JAR gathered from the include attribute's manifest chain.
     */
    private static class ManifestClassPathEntry extends ClasspathEntry {
        public ManifestClassPathEntry(BundleFile bundlefile, ProtectionDomain domain) {
            super(bundlefile, domain);
        }
    }

    
    
    /**
     * Handles one classpath entry name per call, inserting new entries at the front of result so
     * they are searched before the bundle's own, and returns true only if at least one entry was
     * inserted.
     */
    @Override
    public boolean addClassPathEntry(ArrayList result,
                                     String entryToAdd,
                                     ClasspathManager hostmanager,
                                     BaseData sourcedata,
                                     ProtectionDomain sourcedomain)
    {
        boolean entriesAdded = false;
        // parse patches if we have them
        if (!m_applyPatchesProcessed)
        {
            // Parsed lazily on the first call rather than in the constructor; parsePatches sets
            // the flag even when the property is missing.
            parsePatches(System.getProperty(APPLY_PATCHES_KEY));
        }
        String bundleId = sourcedata.getSymbolicName();
        // first add patch dir
        // the PatchClassPathEntry will let us eliminate duplications
        if (m_bundleId2PatchJarPath.containsKey(bundleId))
        {
            // Scanning the whole list keeps repeated calls on the same result from inserting the
            // patch JAR more than once.
            boolean containPatchesEntry = false;
            // first check if a patches did previously added
            for (ClasspathEntry entry : (ArrayList<ClasspathEntry>)result)
            {
                if (entry instanceof PatchClassPathEntry)
                {
                    containPatchesEntry = true;
                    break;
                }
            }
            if (!containPatchesEntry)
            {
                // get patch for the current bundle
                String classpathEntry = m_bundleId2PatchJarPath.get(bundleId);
                File patchesFile = new File(classpathEntry);
                // createBundleFile returns null after publishing an error, so a patch JAR that
                // can't be opened is skipped rather than added.
                BundleFile bundlefile = createBundleFile(patchesFile, sourcedata);
                if (bundlefile != null) {
                    ClasspathEntry cpEntry = new PatchClassPathEntry(bundlefile, sourcedomain);
                    // Index 0 places the patch ahead of the bundle's own entries so its classes
                    // shadow theirs.
                    result.add(0, cpEntry);
                    entriesAdded = true;
                }
            }
        }
        
        // Add entries from JDEVADF-Class-Path-Includes, ONLY if it matches
        // the entryToAdd.
        try
        {
            Dictionary dictionary = sourcedata.getManifest();
            String attributes = (String)dictionary.get("JDEVADF-Class-Path-Includes");
            if (attributes != null && !attributes.trim().isEmpty())
            {
                // i marks the start of the current item. Example: with attributes
                // x.jar=*.jar,lib/a.jar=**:0 and entryToAdd lib/a.jar, i=0 fails, the comma at 11
                // moves i to 12, which matches with = at 21, so begin is 22, the pattern is ** and
                // the depth is 0.
                int i = 0;
                for (int entryLength = entryToAdd.length();;)
                {
                    // Requiring = right after the name stops a longer item name that merely starts
                    // with entryToAdd from matching.
                    if (attributes.regionMatches(i, entryToAdd, 0, entryLength) &&
                        attributes.charAt(i + entryLength) == '=') {
                        // found the right entry
                        int begin = i + entryLength + 1;
                        // Only the first matching item is used; the break after the insertion ends
                        // the scan.
                        int end = attributes.indexOf(',', begin);
                        if (end < 0)
                            end = attributes.length();
                        String pattern = attributes.substring(begin, end);
                        // Depth 1 reads just the named file's own Class-Path. If the text after
                        // the last colon isn't a number, a warning is published, depth stays 1 and
                        // the pattern keeps that suffix.
                        int depth = 1;
                        try {
                            int colon = pattern.lastIndexOf(':');
                            if (colon >= 0) {
                                depth = Integer.valueOf(pattern.substring(colon + 1));
                                pattern = pattern.substring(0, colon);
                            }
                        } catch (NumberFormatException e) {
                            sourcedata.getAdaptor().getEventPublisher().publishFrameworkEvent(org.osgi.framework.FrameworkEvent.WARNING, sourcedata.getBundle(), e);
                        }
                        // if this is an external library, expand environment variables
                        // For "external:" paths, $name$ variables are expanded before the path is
                        // resolved.
                        File file = new File(entryToAdd.startsWith(EXTERNAL_LIB_PREFIX) ?
                                             substituteVars(entryToAdd.substring(EXTERNAL_LIB_PREFIX.length())) :
                                             entryToAdd);
                        // LinkedHashSet drops duplicates and keeps discovery order, which becomes
                        // the search order of the inserted entries.
                        Set<File> collected = new LinkedHashSet<File>();
                        // The named file itself is never collected; only files from its Class-Path
                        // chain that exist and whose whole normalised path matches the pattern are
                        // collected.
                        collectEntries(file,
                                       wildcardToRegex(pattern).matcher(""),
                                       depth,
                                       sourcedata,
                                       sourcedomain,
                                       collected,
                                       new HashSet<File>());
                        if (!collected.isEmpty()) {
                            List<ClasspathEntry> entries =
                                new ArrayList<ClasspathEntry>(collected.size());
                            for (File newEntry : collected) {
                                try {
                                    BundleFile bundleFile =
                                        sourcedata.getAdaptor().createBundleFile(newEntry, sourcedata);
                                    ProtectionDomain domain = createProtectionDomain(newEntry, sourcedomain);
                                    // A file that fails to open is published as an error and left
                                    // out, while the others are still added.
                                    entries.add(new ManifestClassPathEntry(bundleFile, domain));
                                }
                                catch (IOException e)
                                {
                                    sourcedata.getAdaptor()
                                              .getEventPublisher()
                                              .publishFrameworkEvent(org.osgi.framework.FrameworkEvent.ERROR, sourcedata.getBundle(), e);
                                }
                            }
                            if (!entries.isEmpty())
                            {
                                // Inserting the block at 0 keeps its order and puts it ahead of a
                                // patch JAR inserted earlier in this call.
                                result.addAll(0, entries);
                                entriesAdded = true;
                            }
                        }
                        break;
                    }
                    int comma = attributes.indexOf(',', i + 1);
                    if (comma < 0)
                        break;
                    i = comma + 1;
                }
            }
            
            // debugging only
            if (m_isDebugBuild)
            {
                // we worry only if this is a debug build
                // grab Oracle-ProjectName to be able to reference the built
                // directory of the project
                String projectName = (String)dictionary.get("Oracle-ProjectName");
                if (projectName != null)
                {
                    // let's determine if we should add a new entry
                    String projectType = (String)dictionary.get("Oracle-ProjectType");
                    // compute the classesPath that we should find in the classpath
                    String classesDirTail = "/built/" + projectName;
                    // Example: project name foo with type JUNIT gives the tail
                    // /built/foo/junit-classes, and any other type gives /built/foo/classes.
                    if ("JUNIT".equals(projectType)) {
                        classesDirTail += "/junit-classes";
                    } else {
                        classesDirTail += "/classes";
                    }
                    // The directory is skipped when an earlier ProjectClassPathEntry exists or any
                    // entry's path, with backslashes turned to slashes, already ends in the tail.
                    boolean addClassesDir = true;
                    // first check if the classesDirTail already exists in result
                    for (ClasspathEntry entry : (ArrayList<ClasspathEntry>)result)
                    {
                        if (entry instanceof ProjectClassPathEntry)
                        {
                            // we already added it, it's time to stop
                            addClassesDir = false;
                            break;
                        }
                        BundleFile bf = entry.getBundleFile();
                        File baseFile = bf.getBaseFile();
                        String filepath = baseFile.getAbsolutePath();
                        filepath = filepath.replace('\\', '/');
                        if (filepath.endsWith(classesDirTail))
                        {
                            // we recognized our entry, see above
                            addClassesDir = false;
                            break;
                        }
                    }
                                    
                    if (addClassesDir) {
                        // add the entry only if the directory exists
                        File classesDir = new File(m_oracleHome + classesDirTail);
                        // Only an existing directory is added, at index 0 ahead of the patch and
                        // include entries.
                        if (classesDir.exists())
                        {
                            BundleFile bundleFile =
                                createBundleFile(classesDir, sourcedata);
                            ProtectionDomain domain =
                                createProtectionDomain(classesDir, sourcedomain);
                            ClasspathEntry newEntry =
                                new ProjectClassPathEntry(bundleFile, domain);
                            result.add(0, newEntry);
                            entriesAdded = true;
                        }
                    }
                }
            }
            
        }
        catch (BundleException e)
        {
            // A manifest read failure is published as an error; it skips the include and debug
            // steps but not the coverage step below.
            sourcedata.getAdaptor()
                      .getEventPublisher()
                      .publishFrameworkEvent(org.osgi.framework.FrameworkEvent.ERROR, sourcedata.getBundle(), e);
        }

        // emma coverage indication
        // for running unittests with emma coverage report
        if (m_emmaCoverageRun)
        {
            // Additions are gathered first because adding to result inside the for-each loop over
            // it would make the iterator throw ConcurrentModificationException.
            List<ClasspathEntry> additions = new ArrayList<ClasspathEntry>();
            for (ClasspathEntry entry : (ArrayList<ClasspathEntry>)result)
            {
                BundleFile bf = entry.getBundleFile();
                File baseFile = bf.getBaseFile();
                String filepath = baseFile.getAbsolutePath();
                // A plain suffix test: /w/classes maps to /w/classes-instrumented, and
                // /w/myclasses likewise maps to /w/myclasses-instrumented.
                if (filepath.endsWith("classes"))
                {
                    String icpath = filepath.substring(0, filepath.length() - "classes".length());
                    icpath += "classes-instrumented";
                    File instrumentedDir = new File(icpath);
                    if (instrumentedDir.exists())
                    {
                        BundleFile instrumentedBundleFile =
                            createBundleFile(instrumentedDir, sourcedata);
                        // The instrumented entry reuses the bundle's own protection domain instead
                        // of one built for the directory.
                        ClasspathEntry newEntry = new ClasspathEntry(instrumentedBundleFile,
                                                                     sourcedomain);
                        additions.add(newEntry);
                        entriesAdded = true;
                    }
                }
            }
            // Placed at the front so instrumented classes are found before the plain ones.
            result.addAll(0, additions);
        }
        
        return entriesAdded;    
    }
    
    /**
     * Walks Class-Path manifest chains depth-first from file, adding each existing matching JAR to
     * collected in visit order. Collected files are recursed into only while depth allows.
     */
    private void collectEntries(File file,
                                Matcher matcher,
                                int depth,
                                BaseData sourcedata,
                                ProtectionDomain sourcedomain,
                                Set<File> collected,
                                Set<File> seen) {
        // A file already visited returns at once, which ends cycles such as two JARs naming each
        // other.
        if (!seen.add(file))
        {
            return;
        }
        if (!file.exists())
            return;
        // Depth 0 never decrements and so recurses without limit; otherwise depth counts manifest
        // levels. Example: depth 2 from a.jar naming b.jar naming c.jar collects b.jar, recurses
        // with depth 1, collects c.jar there and stops.
        boolean recurse = depth == 0 || --depth > 0;
        try {
            JarFile jar = new JarFile(file);
            try {
                Manifest manifest = jar.getManifest();
                // A JAR with no manifest or no Class-Path contributes nothing; the finally block
                // still closes it.
                String paths = manifest == null ? null : manifest.getMainAttributes().getValue("Class-Path");
                if (paths == null)
                    return;
                Path directory = file.getParentFile().toPath();
                // Class-Path items are separated by runs of spaces; a leading space yields an
                // empty first item, which is skipped.
                for (String entryPath : paths.split(" +")) {
                    if (entryPath.isEmpty())
                        continue;
                    // Items resolve against the JAR's own directory and are normalised, so
                    // ../lib/x.jar listed in /a/b/y.jar becomes /a/lib/x.jar before matching.
                    File entryFile = directory.resolve(entryPath).normalize().toFile();
                    // One Matcher is reset per candidate and shared with the recursive calls;
                    // matches requires the whole path to fit the pattern.
                    matcher.reset(entryFile.toString());
                    if (!matcher.matches() || !entryFile.exists())
                        continue;
                    // Recursion happens only on first addition, so a JAR reachable by two routes
                    // is expanded once.
                    if (collected.add(entryFile) && recurse)
                        collectEntries(entryFile, matcher, depth,
                                       sourcedata, sourcedomain, collected, seen);
                }
            } finally {
                jar.close();
            }
        } catch (IOException e) {
            // Any failure opening or reading the JAR is published as an error and ends only this
            // branch of the walk.
            sourcedata.getAdaptor()
                      .getEventPublisher()
                      .publishFrameworkEvent(org.osgi.framework.FrameworkEvent.ERROR, sourcedata.getBundle(), e);
        }
    }
    
    public static Pattern wildcardToRegex(String... wildcards) {
        final char SEPARATOR = File.separatorChar;
        // On a backslash system the separator must itself be escaped for the regex, giving two
        // backslashes; / is used as is.
        final String ESCAPED_SEPARATOR = (SEPARATOR == '\\' ? "\\" : "") + SEPARATOR;
        StringBuilder builder = new StringBuilder(wildcards.length * 24);
        for (String wildcard : wildcards) {
            int length = wildcard.length();
            if (length == 0)
                continue;
            if (builder.length() > 0)
                builder.append('|');
            boolean endsWithSeparator = false;
            for (int i = 0; i < length; i++) {
                char c = wildcard.charAt(i);
                // Reset on every character so that only a final separator counts.
                endsWithSeparator = false;
                switch (c) {
                case '/':
                case '\\':
                    endsWithSeparator = true;
                    builder.append(ESCAPED_SEPARATOR);
                    break;
                        
                case '$':
                case '(':
                case ')':
                case '[':
                case ']':
                case '{':
                case '}':
                case '^':
                case '+':
                case '.':
                case '|':
                    // These characters are regex syntax, so they are escaped to match literally.
                    builder.append('\\').append(c);
                        break;
                        
                case '?':
                    // ? matches any single character, including a separator.
                    builder.append('.');
                        break;
                        
                case '*':
                    if (i + 1 < length && wildcard.charAt(i + 1) == '*') {
                        // Two stars are consumed together and may
                        // cross path separator boundaries.
                        builder.append(".*");
                        i++;
                    } else {
                        // A single star does not cross
                        // path separator boundaries.
                        builder.append("[^" + ESCAPED_SEPARATOR + "]*");
                    }
                    break;
                        
                default:
                    builder.append(c);
                    break;
                }
            }
            // A wildcard ending in a separator matches everything under that directory, so lib/
            // becomes lib/.*.
            if (endsWithSeparator)
                builder.append(".*");
        }
        return Pattern.compile(builder.toString());
    }

    
    /**
     * Returning null leaves native library lookup to the framework.
     */
    @Override
    public String findLibrary(BaseData data, String libName)
    {
        return null;
    }

    @Override
    public ClassLoader getBundleClassLoaderParent()
    {
        // Returning null leaves the choice of parent loader to the framework.
        return null;
    }

    @Override
    public BaseClassLoader createClassLoader(ClassLoader parent, 
                                             ClassLoaderDelegate delegate, 
                                             BundleProtectionDomain domain, 
                                             BaseData data, 
                                             String[] bundleclasspath)
    {
        // Returning null lets the framework create its own class loader.
        return null;
    }

    @Override
    public void initializedClassLoader(BaseClassLoader baseClassLoader, 
                                       BaseData data)
    {
    }
    
    /**
     * Implementation of HookConfigurator's addHooks method.  This method
     * will be called by the framework to pass the hook registry for
     * our add our hook.
     * @param hookRegistry the registry we need to add the hook to
     */
    @Override
    public void addHooks(HookRegistry hookRegistry)
    {
        hookRegistry.addClassLoadingHook(this);
    }
    
    /**
     * Publishes an IOException from the adaptor as an error event and returns null instead of
     * throwing.
     */
    private static BundleFile createBundleFile
        (Object content, BaseData sourcedata) {
        try {
            return sourcedata.getAdaptor().createBundleFile(content, sourcedata);
        } catch (IOException e) {
            sourcedata.getAdaptor().getEventPublisher().publishFrameworkEvent(org.osgi.framework.FrameworkEvent.ERROR, sourcedata.getBundle(), e);
            return null;
        }
    }
    
    /**
     * The code source is the file's URL, with no certificates. Permissions come from the base
     * domain, or are all permissions when it is null, and the result is null if the file can't be
     * made into a URL.
     */
    private ProtectionDomain createProtectionDomain(File file, ProtectionDomain baseDomain) {
        BundleProtectionDomain domain;
        try {
            PermissionCollection permissions;
            if (baseDomain != null) {
                permissions = baseDomain.getPermissions();
            } else {
                java.security.Permission allPerm = new AllPermission();
                permissions = allPerm.newPermissionCollection();
                permissions.add(allPerm);
            }
            domain = new BundleProtectionDomain(permissions, new CodeSource(file.toURI().toURL(), (Certificate[])null), null);
        } catch (MalformedURLException e) {
            domain = null;
        }
        return domain;
    }

    /**
     * Example: a.b,/p/x.jar;c.d,/p/y.jar maps a.b to /p/x.jar and c.d to /p/y.jar; an item without
     * exactly one comma, such as a.b or a,b,c, is ignored.
     */
    private void parsePatches(String applyPatchesValue)
    {
        if (applyPatchesValue != null)
        {
            String[] patchInfos = applyPatchesValue.split(";");
            for (String patchInfo : patchInfos)
            {
                String[] tuple = patchInfo.split(",");
                if (tuple.length == 2)
                {
                    m_bundleId2PatchJarPath.put(tuple[0], tuple[1]);
                }
            }
        }
        m_applyPatchesProcessed = true;
    }

    /**
     * Prefix marking a library path as an external JAR
     */
    public static final String EXTERNAL_LIB_PREFIX = "external:";
    /**
     * Start/End delimiter for variables in a path
     */
    public static final String  VARIABLE_DELIM_STRING  = "$";
    /**
     * Character form of VARIABLE_DELIM_STRING
     */
    public static final char    VARIABLE_DELIM_CHAR    = '$';

    /**
     * Replaces each $name$ with the system property name, else the environment variable name, else
     * the bare name without dollars. Example: with property h=/opt, $h$/lib gives /opt/lib, an
     * unknown $zz$/lib gives zz/lib, and a$b stays a$b.
     */
    public static String substituteVars(String path)
    {
        StringBuffer buf = new StringBuffer(path.length());
        StringTokenizer st = new StringTokenizer(path, VARIABLE_DELIM_STRING, true);
        boolean varStarted = false; // indicates we are processing a var subtitute
        String var = null; // the current var key
        while (st.hasMoreElements())
        {
            String tok = st.nextToken();
            if (VARIABLE_DELIM_STRING.equals(tok))
            {
                // start or end of a var key
                if (!varStarted)
                {
                    // starting a new key
                    varStarted = true;
                    var = "";
                    continue;
                }
                // ending a new key, substitute the var
                String prop = null;
                if (var != null && var.length() > 0)
                {
                    // The system property is checked first, so it takes precedence over an
                    // environment variable of the same name.
                    prop = System.getProperty(var);
                }
                if (prop == null)
                {
                    // nope maybe it's in the env
                    try
                    {
                        // getenv is looked up and called reflectively; any exception from this is
                        // swallowed and leaves prop null.
                        final Method getenv = System.class
                                .getMethod("getenv", new Class[] { String.class });
                        prop = (String)getenv.invoke(null, new Object[] { var });
                    }
                    catch (Throwable e)
                    {
                        // doesn't exist, but no problem, simply ignore it
                    }
                }
                if (prop != null)
                {
                    buf.append(prop);
                }
                else
                {
                    // not found, just append the key
                    buf.append(var == null ? "" : var);
                }
                // Clearing the state lets the next $ open a new variable.
                varStarted = false;
                var = null;
                continue;
            }
      
            if (!varStarted)
            {
                // just some random token, simply append
                buf.append(tok);
                continue;
            }
            // startiing new var
            var = tok;
            continue;
        }
      
        // at this point if var != null, we ran out of string space before
        // the closing delimiter, simply append what we got
        if (var != null)
        {
            buf.append(VARIABLE_DELIM_CHAR).append(var);
        }
        return buf.toString();
    }

}
