/*
 * Carries a file's expiry date, access permissions and priority, and reads or writes them on a
 * real file through DvbFile. Writing flattens the object to a time in milliseconds, a permissions
 * byte and the priority, where zero means no date or no permissions. The package-private
 * constructor reverses that flattening, so an instance can be rebuilt from the stored values.
 */
package org.dvb.io.persistent;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.io.dvb.DvbFile;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.dvb.application.AppID;

public class FileAttributes {

    public static final int PRIORITY_LOW = 1;

    public static final int PRIORITY_MEDIUM = 2;

    public static final int PRIORITY_HIGH = 3;

    private java.util.Date expirationDate;

    private FileAccessPermissions permissions;

    private int priority;

    public FileAttributes(java.util.Date expirationDate, FileAccessPermissions permissions, int priority) {
        this.expirationDate = expirationDate;
        this.permissions = permissions;
        this.priority = priority;
    }

    /**
     * An expiry time of zero becomes a null date, matching what setFileAttributes writes for a
     * null date. The byte is unpacked by FileAccessPermissions.buildPermissions.
     */
    FileAttributes(long expirationTime, byte permissions, int priority) {
        this(expirationTime != 0 ? new java.util.Date(expirationTime) : null, FileAccessPermissions.buildPermissions(permissions), priority);
    }

    public java.util.Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(java.util.Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public FileAccessPermissions getPermissions() {
        return permissions;
    }

    public void setPermissions(FileAccessPermissions permissions) {
        this.permissions = permissions;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public static void setFileAttributes(FileAttributes attr, File file) throws java.io.IOException {
        DvbFile xf = new DvbFile(file);
        AppID owner = xf.getOwner();
        AppID callerAppID = AppInfo.getAppId();
        // Only the owning application may change attributes. Any other caller gets a
        // SecurityException before anything is written.
        if (!callerAppID.equals(owner)) {
            throw new SecurityException(new StringBuffer().append("Caller: ").append(callerAppID).append("is not owner :").append(owner).toString());
        }
        FileAccessPermissions fperm = attr.getPermissions();
        // A null permissions object is stored as 0, which reads back as all six rights denied.
        byte permByte = fperm != null ? fperm.getPermissionsByte() : 0;
        java.util.Date expDate = attr.getExpirationDate();
        xf.setFileAttributes(expDate != null ? expDate.getTime() : 0, permByte, attr.getPriority());
    }

    public static FileAttributes getFileAttributes(File file) throws java.io.IOException {
        DvbFile xf = new DvbFile(file);
        return xf.getFileAttributes();
    }

    public String toString() {
        return new StringBuffer().append("priority = ").append(priority).append(" permissions = ").append(permissions).append(" expiry date = ").append(expirationDate).toString();
    }

    /**
     * The native initialisation runs once, when the class is first initialised, before any static
     * method can run.
     */
    private static final native void initIDs();

    static {
        initIDs();
    }
}
