package com.oracle.jdeveloper.nbbridge;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.ide.net.FileLocator;

import org.eclipse.osgi.baseadaptor.HookConfigurator;
import org.eclipse.osgi.baseadaptor.HookRegistry;
import org.eclipse.osgi.framework.adaptor.BundleClassLoader;
import org.eclipse.osgi.framework.adaptor.BundleData;
import org.eclipse.osgi.framework.adaptor.ClassLoaderDelegateHook;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.packageadmin.ExportedPackage;
import org.osgi.service.packageadmin.PackageAdmin;

public class IdeClassLoaderDelegateHook implements ClassLoaderDelegateHook, HookConfigurator {

  
  private static final String DUMP_CLASS = "oracle.dump.classloading.info.for.class";
  private static final String DUMP_BUNDLE = "oracle.dump.classloading.info.for.bundle";

  /**
   * Exposes the protected getClassContext so the dump can show the Class, and so the class loader,
   * of each frame on the stack.
   */
  static final class Finder extends SecurityManager {
    @Override
    public Class<?>[] getClassContext() {
      return super.getClassContext();
    }
  }

  static Finder stackTraceCatcher;

  /**
   * This is enabled optionally with 2 system properties to catch issues at classload time that isnt any more
   * discernible at runtime due to eclipse framework eaten up most of the information.
   * <ol>
   * <li> oracle.dump.classloading.info.for.class => full qualified class name that needs investigaion at classload time</li>
   * <li> oracle.dump.classloading.info.for.bundle => symbolicname of the classloader that is expected to load the class. This is optional.</li>
   * 
   * </ol>
   *
   * Enable just <i>-Doracle.dump.classloading.info.for.class=org.acme.SomeClass</i> if you are looking for any classloader
   * issues that may load(or attempt to load) the class org.acme.SomeClass
   * 
   * <p>
   * To further filter out by the name of the bundle, add it as a system property like <i>-Doracle.dump.classloading.info.for.bundle=bundle symbolic name here</i>
   * <p>
   *
   * Output will look something like below in the console.
   * 
   * <pre>
   * <code>
   * Dumping stacktrace classloading info for class org.acme.SomeClass, when attempted to load with classloader '*'
   * TCCL -> org.eclipse.osgi.internal.loader.EquinoxClassLoader@58c8fce4
   * Start of stack trace ...
   * org.eclipse.osgi.internal.baseadaptor.DevClassPathHelper.findClassInFolder(DevClassPathHelper.java:290) 
   *  [ org.eclipse.osgi.internal.baseadaptor.DevClassPathHelper ]
   * org.eclipse.osgi.internal.baseadaptor.DevClassPathHelper.findLocalClass(DevClassPathHelper.java:277) 
   *  [ org.eclipse.osgi.internal.baseadaptor.DevClassPathHelper ]
   * org.eclipse.osgi.framework.internal.core.BundleHost.findLocalClass(BundleHost.java:314) 
   *  [ org.eclipse.osgi.internal.baseadaptor.DefaultClassLoader@733ae7a9 ]
   * org.eclipse.osgi.framework.internal.core.AbstractBundle.findLocalClass(AbstractBundle.java:784) 
   *  [ org.eclipse.osgi.internal.baseadaptor.CompoundClassLoader@48de5ca0 ]
   * org.eclipse.osgi.internal.loader.BundleLoader.findLocalClass(BundleLoader.java:343) 
   *  [ org.eclipse.osgi.internal.loader.BundleLoader@255363a0 ]
   * org.eclipse.osgi.internal.loader.EquinoxClassLoader.findLocalClass(EquinoxClassLoader.java:272) 
   *  [ org.eclipse.osgi.internal.loader.EquinoxClassLoader@58c8fce4 ]
   * org.eclipse.osgi.internal.loader.EquinoxClassLoader.findClass(EquinoxClassLoader.java:257) 
   *  [ org.eclipse.osgi.internal.loader.EquinoxClassLoader@58c8fce4 ]
   * org.eclipse.osgi.internal.loader.EquinoxClassLoader.findClass(EquinoxClassLoader.java:236) 
   *  [ org.eclipse.osgi.internal.loader.EquinoxClassLoader@58c8fce4 ]
   * org.eclipse.osgi.internal.loader.EquinoxClassLoader.loadClass(EquinoxClassLoader.java:132) 
   *  [ org.eclipse.osgi.internal.loader.EquinoxClassLoader@58c8fce4 ]
   * java.lang.ClassLoader.loadClass(ClassLoader.java:503) 
   *  [ org.eclipse.osgi.internal.loader.EquinoxClassLoader@58c8fce4 ]
   * java.lang.ClassLoader.loadClass(ClassLoader.java:455) 
   *  [ org.eclipse.osgi.internal.loader.EquinoxClassLoader@58c8fce4 ]
   * oracle.ide.sqlplus.util.StartUpMessages.<init>(StartUpMessages.java:27) 
   *  [ sun.misc.Launcher$AppClassLoader@78308db1 ]
   * oracle.ide.sqlplus.util.StartUpMessages.<clinit>(StartUpMessages.java:10) 
   *  [ sun.misc.Launcher$AppClassLoader@78308db1 ]
   * java.lang.Class.forName(Class.java:348) 
   *  [ NULL class ]
   * oracle.ide.resource.ResourceManagerStartup.startup(ResourceManagerStartup.java:160) 
   *  [ NULL class ]
   * oracle.ide.resource.ResourceManagerStartup.onStartup(ResourceManagerStartup.java:131) 
   *  [ NULL class ]
   * oracle.ide.controller.IdeStartup.onStartup(IdeStartup.java:151) 
   *  [ NULL class ]
   * ... 
   * End of stack trace ...
   *
   * </code>
   * </pre>
   * 
   */
  @Override
  public Class<?> preFindClass(final String name, final BundleClassLoader classLoader, final BundleData data) throws ClassNotFoundException {
    // Both properties are read on every lookup, so they can be set while the IDE runs. Returning
    // null always leaves the normal search unchanged.
    String forClass  = System.getProperty(DUMP_CLASS);
    if(forClass != null && forClass.equals(name)) {
      String forBundle = System.getProperty(DUMP_BUNDLE);
      if(forBundle != null && !data.getSymbolicName().equals(forBundle)) {
        return null;
      }
      List<Class<?>> classesOnStack = new ArrayList<Class<?>>(Arrays.asList(stackTraceCatcher.getClassContext()));
      List<StackTraceElement> stackElements = new ArrayList<StackTraceElement>();
      for(StackTraceElement ste : Thread.currentThread().getStackTrace()) {
        // Native frames are left out of the dump.
        if(!ste.isNativeMethod()) {
          stackElements.add(ste);
        }
      }
      System.out.println("Dumping stacktrace classloading info for class " + forClass + ", when attempted to load with classloader " + (forBundle != null ? forBundle : "'*'"));
      System.out.println("TCCL -> " + Thread.currentThread().getContextClassLoader());
      System.out.println("Start of stack trace ...");
      // Drops the topmost entry of each list, which belongs to the capturing call rather than to
      // the class loading path. The two lists are then paired by index.
      classesOnStack.remove(0);
      stackElements.remove(0);
      for(int i=0; i<stackElements.size() ;i++) {
        StackTraceElement stElem = stackElements.get(i);
        // The class list can be shorter than the frame list. Frames past its end print "NULL
        // class" instead of a loader.
        Class<?> clazz = i < classesOnStack.size() ? classesOnStack.get(i) : null;
        System.out.println(stElem.toString() + "\n [ " + (clazz != null ? clazz.getClassLoader() : "NULL class") +" ]");
      }
      System.out.println("End of stack trace ...");
    }
    return null;
  }

  /**
   * The counter is per hook instance and shared by all threads. While one thread is inside the
   * lookup, another thread asking for the same class skips the lookup too.
   */
  private AtomicInteger stackOverFlowProtectionCounter = new AtomicInteger(0);
  private static String jaxbContextFactory;
  private static List<String> RESOURCE_EXEMPT_PATHS;

  static {
    // Constructing a SecurityManager subclass is permission checked when a security manager is
    // installed, hence the privileged block.
    AccessController.doPrivileged(new PrivilegedAction<Object>() {
      @Override
      public Object run() {
        stackTraceCatcher = new Finder();
        return null;
      }
    });

    // Cache the value of the JAXBContextFactory for later use
    jaxbContextFactory = System.getProperty("javax.xml.bind.JAXBContext");

    RESOURCE_EXEMPT_PATHS = new ArrayList<String>();

    // Read once. Entries are matched by exact string equality and are not trimmed, so "a, b"
    // exempts " b" rather than "b".
    String buddyDelegationResourceExempts = System.getProperty("oracle.ide.osgi.buddy.delegate.resource.exempt.paths");

    if (buddyDelegationResourceExempts != null) {
      // Comma-separated list of resource paths excluded from buddy delegation
      String[] exemptPaths = buddyDelegationResourceExempts.split(",");
      for (String exemptPath: exemptPaths) {
        if (exemptPaths != null) {
          RESOURCE_EXEMPT_PATHS.add(exemptPath);
        }
      }
    }
  }



  /**
   * For example "a.b.C" gives "a.b". A name without a dot gives null.
   */
  private static String getPackageFromFQN(String FQN) {
    int indexOfLastPackageDot = FQN.lastIndexOf(".");
    if (indexOfLastPackageDot != -1) {
      return FQN.substring(0, indexOfLastPackageDot);
    }
    return null;
  }

  @Override
  public Class<?> postFindClass(String name, BundleClassLoader classLoader,
                                BundleData data) throws ClassNotFoundException {
    // When the class named by the javax.xml.bind.JAXBContext property is requested, load it
    // from the bundle exporting its package; the counter guards against recursive lookups.
    if(name.equals(jaxbContextFactory)) {
      // Only the outermost request does the lookup, because the nested bundle.loadClass can come
      // back here for the same name. Nested calls see a non-zero count and skip it. Every path
      // undoes its increment exactly once, in the finally or in the else.
      if(stackOverFlowProtectionCounter.getAndIncrement() == 0) {
        try {
          Bundle br = classLoader.getBundle();
          // Starting the bundle makes its BundleContext available for the service lookup.
          br.start();
          BundleContext bundleContext = br.getBundleContext();
          ServiceReference<PackageAdmin> ref = bundleContext.getServiceReference(PackageAdmin.class);
          PackageAdmin admin = classLoader.getBundle().getBundleContext().getService(ref);
          String packageOfJAXBFactoryValue = getPackageFromFQN(IdeClassLoaderDelegateHook.jaxbContextFactory);
          ExportedPackage exportedPackage = admin.getExportedPackage(packageOfJAXBFactoryValue);
          if (exportedPackage!=null ) {
            Bundle bundle = exportedPackage.getExportingBundle();
            return bundle.loadClass(name);
          }
        }
        catch (BundleException e) {
          //do nothing
        } finally {
          stackOverFlowProtectionCounter.getAndDecrement();
        }
      } else {
        stackOverFlowProtectionCounter.getAndDecrement();
      }
    }

    if (name.startsWith("oracle.xml.jaxp.")) {
      // Classes of the oracle.xml.jaxp package are loaded from the xmlparser bundle
      final String xmlparserBundleName = "oracle.external.xmlparser";
      Bundle br = classLoader.getBundle();
      BundleContext bundleContext = br.getBundleContext();
      // The context is null until the bundle is started, so the bundle is started first.
      if (bundleContext == null) {
        try {
          br.start();
          bundleContext = br.getBundleContext();
        }
        catch (BundleException e) {
          //do nothing
        }
      }
      // The xmlparser bundle itself is excluded so its own lookups are not delegated back to it.
      if(bundleContext != null && !xmlparserBundleName.equals(br.getSymbolicName())) {
        for (Bundle bundle : bundleContext.getBundles()) {
          if (bundle.getSymbolicName().equals(xmlparserBundleName)) {
            // The first bundle whose symbolic name matches is used; returning a class ends the
            // search.
            return bundle.loadClass(name);
          }
        }
      }
    }
    return null;
  }

  @Override
  public URL preFindResource(String name, final BundleClassLoader classLoader, 
      BundleData data) throws FileNotFoundException {
    // Return the resolved URL of the bundle-local NativeLibLoader.class resource
    // instead of the untranslated bundle URL.
    if (name != null && name.endsWith("NativeLibLoader.class")) {
      try {
        URL untranslatedURL = classLoader.findLocalResource(name);
        // A null local resource is returned as null, so the normal search continues.
        return untranslatedURL != null ? FileLocator.resolve(untranslatedURL) : untranslatedURL;
      } catch (IOException e) {
        // resolving failed; fall through and return null
      }
    }
    return null;
  }

  @Override
  public URL postFindResource(String name, BundleClassLoader classLoader,
                              BundleData data) throws FileNotFoundException {

   // Runs only after the normal search found nothing; an exempted name then ends the lookup with
   // an exception.
   checkIfResPathIsExempted(name);

   return null;
  }


  private static void checkIfResPathIsExempted(String name) throws FileNotFoundException {
    // Throwing stops the lookup of exempted resource paths from being delegated further
    for(String resourceExemptPath : RESOURCE_EXEMPT_PATHS) {
      if (resourceExemptPath.equals(name)) {
        throw new FileNotFoundException("not an error: this is used as flow control to skip buddy loading of resources");
      }
    }
  }

  @Override
  public Enumeration<URL> preFindResources(String name, BundleClassLoader classLoader, 
      BundleData data) throws FileNotFoundException {
    return null;
  }

  @Override
  public Enumeration<URL> postFindResources(String name, BundleClassLoader classLoader, 
      BundleData data) throws FileNotFoundException {
    checkIfResPathIsExempted(name);

    return null;
  }

  @Override
  public String preFindLibrary(String name, BundleClassLoader classLoader, 
      BundleData data) throws FileNotFoundException {
    return null;
  }

  @Override
  public String postFindLibrary(String name, BundleClassLoader classLoader, BundleData data) {
    return null;
  }

  @Override
  public void addHooks(HookRegistry hookRegistry) {
    // Registers this single instance, so the recursion counter is shared by all class loaders.
    hookRegistry.addClassLoaderDelegateHook(this);
  }
}
