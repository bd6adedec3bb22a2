/*
 * Public factory for application class loaders. newInstance builds a BDJClassLoader inside a
 * privileged block and then gives it the caller's access control context. Without an explicit
 * parent, the parent is the first BDJClassLoader found on the current call stack. The constructors
 * only run the security manager's class-loader creation check.
 */
package org.dvb.lang;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.security.BDJClassLoader;
import com.philips.bluray.security.BDJSecurityManager;

import java.net.URL;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.SecureClassLoader;

public abstract class DVBClassLoader extends SecureClassLoader {

    public DVBClassLoader(URL[] urls) {
        super();
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) {
            // Throws SecurityException when the caller may not create class loaders. When no
            // security manager is installed, no check is made.
            sm.checkCreateClassLoader();
        }
    }

    public DVBClassLoader(URL[] urls, ClassLoader parent) {
        super(parent);
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) {
            sm.checkCreateClassLoader();
        }
    }

    protected Class findClass(String name) throws ClassNotFoundException {
        return super.findClass(name);
    }

    public static DVBClassLoader newInstance(final URL[] urls) {
        // Captured before the privileged block so that it reflects the caller's permissions, not
        // the elevated ones used to build the loader.
        AccessControlContext acc = AccessController.getContext();
        BDJClassLoader classLoader = (BDJClassLoader) AccessController.doPrivileged(new PrivilegedAction() {

            public Object run() {
                BDJClassLoader cl = new BDJClassLoader(urls, AppInfo.getInstance().getAppContext(), getCallingClassLoader(), true);
                cl.setDVBLoader(true);
                return cl;
            }
        });
        // The context is attached after the loader is built, so the loader receives the context
        // captured from the requester rather than the privileged one.
        classLoader.setAccessControlContext(acc);
        return classLoader;
    }

    public static DVBClassLoader newInstance(final URL[] urls, final ClassLoader parent) {
        AccessControlContext acc = AccessController.getContext();
        BDJClassLoader cl = (BDJClassLoader) AccessController.doPrivileged(new PrivilegedAction() {

            public Object run() {
                BDJClassLoader cl = new BDJClassLoader(urls, AppInfo.getInstance().getAppContext(), parent, true);
                cl.setDVBLoader(true);
                return cl;
            }
        });
        cl.setAccessControlContext(acc);
        return cl;
    }

    /**
     * Walks the stack returned by BDJSecurityManager from index 0 and returns the loader of the
     * first class loaded by a BDJClassLoader. Returns null when another security manager or none
     * is installed, or when no such class is found; that null is then passed on as the parent.
     */
    private static ClassLoader getCallingClassLoader() {
        SecurityManager sm = System.getSecurityManager();
        ClassLoader loader = null;
        if ((sm != null) && (sm instanceof BDJSecurityManager)) {
            Class[] stack = ((BDJSecurityManager) sm).getStack();
            for (int i = 0; i < stack.length; i++) {
                loader = stack[i].getClassLoader();
                if ((loader != null) && (loader instanceof BDJClassLoader)) {
                    return loader;
                }
            }
        }
        return null;
    }
}
