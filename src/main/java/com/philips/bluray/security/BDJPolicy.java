package com.philips.bluray.security;

import com.philips.bluray.application.lifecycle.Application;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.permission.PermissionHandler;

import java.io.File;
import java.security.AccessController;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;
import java.util.PropertyPermission;

import javax.tv.media.MediaSelectPermission;

import org.dvb.application.AppID;
import org.dvb.application.AppsDatabase;

/**
 * The security policy of the platform. Code of the platform has every permission. Code of an
 * xlet (defined by a BDJClassLoader with a BDJCodeSource) gets what the permission request file of
 * the xlet asks for, as PermissionHandler grants it, read access to the files the BDJO of the
 * current title opens (BDJOPermissions), read access to the platform's public system
 * properties and media selection.
 */
public class BDJPolicy extends Policy {

    private static final String ENTNAME = "com.philips.bluray.security.BDJPolicy";

    /** System properties every xlet may read. */
    private static final String[] PUBLIC_PROPERTIES = { "dvb.*", "mhp.*", "havi.*", "bluray.*", "org.havi.*",
            "java.version", "java.vendor", "java.vendor.url", "java.class.version", "java.specification.*",
            "java.vm.*", "os.name", "os.version", "os.arch", "file.separator", "path.separator", "line.separator" };

    /**
     * Installs the policy and a BDJSecurityManager. The JVM must be started with
     * -Djava.security.manager=allow for the latter.
     */
    public static void init() {
        Policy policy = new BDJPolicy();
        // Answers once for platform code, so the classes it needs are loaded before checks start.
        policy.implies(BDJPolicy.class.getProtectionDomain(), new AllPermission());
        Policy.setPolicy(policy);
        System.setSecurityManager(new BDJSecurityManager());
        Log.info(ENTNAME, "Security policy and manager installed");
    }

    public PermissionCollection getPermissions(CodeSource cs) {
        if (cs instanceof BDJCodeSource) {
            return getXletPermissions((BDJCodeSource) cs, null);
        }
        Permissions all = new Permissions();
        all.add(new AllPermission());
        return all;
    }

    public boolean implies(ProtectionDomain domain, Permission permission) {
        CodeSource cs = domain.getCodeSource();
        if (!(cs instanceof BDJCodeSource)) {
            return true;
        }
        return getXletPermissions((BDJCodeSource) cs, domain.getClassLoader()).implies(permission)
                || BDJOPermissions.getInstance().implies(permission);
    }

    /**
     * Works out the permissions of xlet code on first use and keeps them in its code source.
     */
    private static PermissionCollection getXletPermissions(final BDJCodeSource cs, final ClassLoader loader) {
        synchronized (cs) {
            if (cs.permissions == null && loader instanceof BDJClassLoader) {
                cs.permissions = (PermissionCollection) AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        AppID id = ((BDJClassLoader) loader).getCtx().getAppId();
                        String permissionRequestFile = getPermissionRequestFile(cs, id);
                        Log.info(ENTNAME, "Permissions of " + id + " from " + permissionRequestFile);
                        Permissions p = new PermissionHandler(id, cs).getPermissions(permissionRequestFile);
                        for (int i = 0; i < PUBLIC_PROPERTIES.length; i++) {
                            p.add(new PropertyPermission(PUBLIC_PROPERTIES[i], "read"));
                        }
                        // No request file element asks for it: every xlet may select media.
                        p.add(new MediaSelectPermission("*", ""));
                        return p;
                    }
                });
            }
            return (cs.permissions != null) ? cs.permissions : new Permissions();
        }
    }

    /**
     * The permission request file of an xlet: bd.&lt;initial class name&gt;.perm beside the initial
     * class in the directory the main jar is unpacked in, e.g. &lt;dir&gt;/com/foo/bd.MyXlet.perm
     * for com.foo.MyXlet.
     */
    private static String getPermissionRequestFile(BDJCodeSource cs, AppID id) {
        Application app = (Application) AppsDatabase.getAppsDatabase().getAppProxy(id);
        String cls = (app == null) ? "" : app.getClassName();
        int dot = cls.lastIndexOf('.');
        StringBuffer path = new StringBuffer(String.valueOf(cs.getMainClassPath())).append(File.separatorChar);
        path.append(cls.substring(0, dot + 1).replace('.', File.separatorChar));
        return path.append("bd.").append(cls.substring(dot + 1)).append(".perm").toString();
    }
}
