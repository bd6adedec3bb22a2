package com.philips.bluray.security;

import com.philips.bluray.io.dsmcc.JarInfo;

import java.io.File;
import java.io.FilePermission;
import java.security.Permission;
import java.security.Permissions;
import java.util.Iterator;
import java.util.List;

/**
 * The file access table of the BDJO of the current title: the jars of its application cache list
 * (and their mount points) and the files and directories it opens to its xlets. BDJPolicy grants
 * every xlet read access to them.
 */
public class BDJOPermissions {

    private static BDJOPermissions instance = null;

    private Permissions permissions = new Permissions();

    BDJOPermissions() {
    }

    public static synchronized BDJOPermissions getInstance() {
        if (instance == null) {
            instance = new BDJOPermissions();
        }
        return instance;
    }

    /**
     * Replaces the table with the one of a new title.
     * 
     * @param jars
     *            absolute paths of the jar files
     * @param filesAndDirs
     *            absolute paths of the other files and of the directories, whose content is
     *            included
     */
    public synchronized void setAccessibleFilesAndDirs(List jars, List filesAndDirs) {
        Permissions p = new Permissions();
        for (Iterator it = jars.iterator(); it.hasNext();) {
            String jar = (String) it.next();
            p.add(new FilePermission(jar, "read"));
            // and its mount point, where the platform unpacks it and xlets read its files
            String id = new File(jar).getName();
            String dir = JarInfo.resolveBaseDir(id.substring(0, id.length() - 4));
            p.add(new FilePermission(dir, "read"));
            p.add(new FilePermission(dir + File.separator + "-", "read"));
        }
        for (Iterator it = filesAndDirs.iterator(); it.hasNext();) {
            String path = (String) it.next();
            p.add(new FilePermission(path, "read"));
            p.add(new FilePermission(path + File.separator + "-", "read"));
        }
        permissions = p;
    }

    public synchronized boolean implies(Permission permission) {
        return permissions.implies(permission);
    }
}
