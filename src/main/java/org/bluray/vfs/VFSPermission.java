package org.bluray.vfs;

import java.security.BasicPermission;

/**
 * Permission to use the VFSManager. The name is "*".
 */
public final class VFSPermission extends BasicPermission {

    public VFSPermission(String name) {
        super(name);
    }

    /**
     * The actions are ignored.
     */
    public VFSPermission(String name, String actions) {
        super(name);
    }
}
