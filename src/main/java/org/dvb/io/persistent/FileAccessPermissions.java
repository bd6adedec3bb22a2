/*
 * Holds six read/write flags for world, organisation and application access, and converts them to
 * and from one packed byte with one bit per flag. FileAttributes stores permissions with
 * getPermissionsByte and rebuilds them with buildPermissions, so both methods must use the same
 * bit constants.
 */
package org.dvb.io.persistent;

public class FileAccessPermissions {

    /**
     * Bit masks for the packed byte: world read and write use bits 5 and 4, organisation read and
     * write use bits 3 and 2, and application read and write use bits 1 and 0.
     */
    static final byte WR = 32;

    static final byte WW = 16;

    static final byte OR = 8;

    static final byte OW = 4;

    static final byte AR = 2;

    static final byte AW = 1;

    private boolean wr = false;

    private boolean ww = false;

    private boolean or = false;

    private boolean ow = false;

    private boolean ar = false;

    private boolean aw = false;

    public FileAccessPermissions(boolean wr, boolean ww, boolean or, boolean ow, boolean ar, boolean aw) {
        this.wr = wr;
        this.ww = ww;
        this.or = or;
        this.ow = ow;
        this.ar = ar;
        this.aw = aw;
    }

    public boolean hasReadWorldAccessRight() {
        return wr;
    }

    public boolean hasWriteWorldAccessRight() {
        return ww;
    }

    public boolean hasReadOrganisationAccessRight() {
        return or;
    }

    public boolean hasWriteOrganisationAccessRight() {
        return ow;
    }

    public boolean hasReadApplicationAccessRight() {
        return ar;
    }

    public boolean hasWriteApplicationAccessRight() {
        return aw;
    }

    /**
     * Replaces all six flags at once; no method changes a single flag.
     */
    public void setPermissions(boolean wr, boolean ww, boolean or, boolean ow, boolean ar, boolean aw) {
        this.wr = wr;
        this.ww = ww;
        this.or = or;
        this.ow = ow;
        this.ar = ar;
        this.aw = aw;
    }

    /**
     * ORs in the mask of each flag that is set. For example, world read, application read and
     * application write give 32 | 2 | 1 = 35.
     */
    final byte getPermissionsByte() {
        byte permissionsByte = 0;
        if (wr) {
            permissionsByte |= WR;
        }
        if (ww) {
            permissionsByte |= WW;
        }
        if (or) {
            permissionsByte |= OR;
        }
        if (ow) {
            permissionsByte |= OW;
        }
        if (ar) {
            permissionsByte |= AR;
        }
        if (aw) {
            permissionsByte |= AW;
        }
        return permissionsByte;
    }

    /**
     * Reverses getPermissionsByte: each flag is true when its bit is set, so 35 gives world read,
     * application read and application write. Bits 6 and 7 are ignored.
     */
    static final FileAccessPermissions buildPermissions(byte permissionsByte) {
        return new FileAccessPermissions((permissionsByte & WR) != 0, (permissionsByte & WW) != 0, (permissionsByte & OR) != 0, (permissionsByte & OW) != 0, (permissionsByte & AR) != 0, (permissionsByte & AW) != 0);
    }
}
