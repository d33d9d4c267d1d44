package com.norbevia.asv;

import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Custom ClassLoader to load classes from the ES_WS_OBJ location.
 *
 */
public class WSClassLoader {

    /**
     * This class wraps a URLClassLoader instead of extending ClassLoader, and the factory methods
     * hand out the wrapped loader.
     */
    URLClassLoader m_cl;

    /**
     * Constructs a new loader over the files of the ES_WS_OBJS directory using the
     * given parent class loader and URL stream handler factory. The given URLs are
     * not used.
     * 
     * urls - ignored, parent - the parent class loader for delegation, factory -
     * the URLStreamHandlerFactory to use when creating URLs
     */
    public WSClassLoader(URL[] urls, ClassLoader parent, URLStreamHandlerFactory factory) {

        // The urls argument is never read. The search path is rebuilt from the folder each time an
        // instance is constructed.
        m_cl = new URLClassLoader(addUserDir(), parent, factory);
    }

    /**
     * Constructs a new loader over the files of the ES_WS_OBJS directory using the
     * class loader of this class as the parent. The given URLs are not used.
     * 
     * urls - ignored
     */
    public WSClassLoader(URL[] urls) {

        ClassLoader cl = getClass().getClassLoader();
        m_cl = new URLClassLoader(addUserDir(), cl);
    }

    /**
     * Constructs a new loader over the files of the ES_WS_OBJS directory using the
     * given parent class loader. The given URLs are not used.
     * 
     * urls - ignored, parent - the parent class loader for delegation
     */
    public WSClassLoader(URL[] urls, ClassLoader parent) {

        m_cl = new URLClassLoader(addUserDir(), parent);
    }

    /**
     * Construct a new instance of URLClassLoader over the ES_WS_OBJS directory
     * using the class loader of this class as the parent.
     * 
     * @param urls The URLs to search for classes and resources.
     * @result URLClassLoader constructed with the given URLs and parent class
     *         loader.
     */
    public static final URLClassLoader newInstance(final URL[] urls) {
        // The loader is built inside doPrivileged so that, under a security manager, it is created
        // with this code's own permissions rather than its callers'.
        return (URLClassLoader) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return new WSClassLoader(urls).m_cl;
            }
        });
    }

    /**
     * Create a new instance in a class loader for the given URLs and parent loader.
     * 
     * @param urls         The URLs to search for classes and resources
     * @param parent       The parent class loader to be used for new URLClassLoader
     * @result URLClassLoader new instance for URLClassLoader with the given URL.
     */
    public static final URLClassLoader newInstance(final URL[] urls, final ClassLoader parent) {
        return (URLClassLoader) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return new WSClassLoader(urls, parent).m_cl;
            }
        });
    }

    /**
     * This method is used by the reflection classes to reflect the classes from the
     * ES_WS_OBJS directory.
     * 
     * @param name    : contains the fully qualified name of the clas to be reflected.
     * @param resolve : not used.
     */

    public final synchronized Class loadClass(String name, boolean resolve)
            throws ClassNotFoundException {

        // The resolve flag is ignored, and loading goes through the wrapped loader, which asks its
        // parent first.
        Class obj = m_cl.loadClass(name);

        return obj;
    }

    /**
     *
     * Utility method to read the ES_WS_OBJS directory from the CRN location
     *
     */

    public static String getWSClassesFolder() {

        String result = "";

        try {
            // The default is <pwd>/../webapps/p2pd/WEB-INF/lib/es_ws_objs/ with a trailing
            // separator.
            result = CRNProperties.getInstance().getProperty("pwd") + (File.separator + ".." + File.separator)
                    + "webapps" + File.separator + "p2pd" + File.separator + "WEB-INF" + File.separator + "lib"
                    + File.separator + "es_ws_objs" + File.separator;

            String str = CRNProperties.getInstance().getProperty("ES.webservice.objs.folder");

            // A non-blank ES.webservice.objs.folder replaces the default as given, with or without
            // a trailing separator.
            if ((str != null) && (str.trim().length() > 0)) {
                result = str;
            }
        } catch (PropertiesException ex) {
            // Failures are only logged. The method then returns the default path, or the empty
            // string if reading pwd already failed.
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, ex);

        } catch (Throwable t) {
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, t);
        }

        return result;
    }

    /**
     *
     * Utility method to take all the jar files inside the ES_WS_OBJS DIR.
     *
     */

    private static URL[] addUserDir() {
        File file = null;
        URL[] urls = new URL[0];
        URL jarFile = null;
        String dirLst[] = null;

        try {

            String dirLoc = getWSClassesFolder();

            file = new File(dirLoc);

            // Every entry in the folder becomes a URL, not only jar files. A missing or empty
            // folder gives zero URLs, so only the parent loader is searched.
            dirLst = file.list();

            if (null != dirLst && dirLst.length > 0) {

                urls = new URL[dirLst.length];

                for (int i = 0; i < dirLst.length; i++) {
                    file = new File(dirLoc, dirLst[i]);
                    jarFile = file.toURL();
                    urls[i] = jarFile;
                }
            }
        } catch (IOException ex) {
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, ex);
        }
        return urls;
    }

    public static void main(String args[]) {
        // null is accepted because the constructor never reads its URLs.
        WSClassLoader wcl = new WSClassLoader(null);
        try {
            wcl.loadClass("org.tempuri.WebService4.Service1.SystemInfo", false);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        System.out.println("ok");

    }

}
