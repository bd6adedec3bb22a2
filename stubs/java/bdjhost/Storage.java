/*
 * Player's stand-in (host): not part of the platform. The player's storage and files: natives of
 * the persistent (PRS) and binding unit (BND) data areas, file attributes, StorageManager, DSMCC
 * loading, VFSManager, DVBTest and ContentAttribute.
 */
package bdjhost;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.dvb.application.AppID;
import org.dvb.dsmcc.InvalidPathNameException;
import org.dvb.dsmcc.NotEntitledException;
import org.dvb.dsmcc.NothingToAbortException;

/**
 * Storage paths of the natives are "/<root digest>/<org id>/...": the host keeps them under
 * dvb.persistent.root (PRS) or bluray.bindingunit.root (BND) without the digest folder, where the
 * applications see them. Owners and file attributes are kept for the run.
 */
public class Storage {

    /** Path to Object[] {AppID owner, Object[] {Long expiry, Byte permissions, Integer priority}}. */
    private static final Map owners = new HashMap();
    private static final Map attributes = new HashMap();

    static File file(String path, String rootProperty) {
        String rest = path.length() > 1 && path.indexOf('/', 1) > 0 ? path.substring(path.indexOf('/', 1)) : "";
        return new File(System.getProperty(rootProperty) + rest);
    }

    public static void initIDs() {
    }

    // PersistentDataArea: 0 is success

    public static int nCreateDir(String path, int oid, int aid, boolean flag) {
        File f = file(path, "dvb.persistent.root");
        if (oid != 0) {
            synchronized (owners) {
                owners.put(path, new AppID(oid, aid));
            }
        }
        return f.isDirectory() || f.mkdir() ? 0 : -1;
    }

    public static int nCreateFile(String path, int oid, int aid, boolean flag) throws IOException {
        File f = file(path, "dvb.persistent.root");
        if (oid != 0) {
            synchronized (owners) {
                owners.put(path, new AppID(oid, aid));
            }
        }
        return f.isFile() || f.createNewFile() ? 0 : -1;
    }

    public static boolean PersistentDataArea_nExists(String path) {
        return file(path, "dvb.persistent.root").exists();
    }

    // DvbFile

    /** The owner recorded at creation, else the org and app id of the path "/digest/org/app/...". */
    public static AppID nGetOwner(String path) {
        for (String p = path; p.lastIndexOf('/') > 0; p = p.substring(0, p.lastIndexOf('/'))) {
            synchronized (owners) {
                if (owners.containsKey(p)) {
                    return (AppID) owners.get(p);
                }
            }
        }
        String[] s = path.split("/");
        return new AppID((int) Long.parseLong(s[2], 16), Integer.parseInt(s[3], 16));
    }

    /** Kept attributes; a file without any gets no expiry, owner read and write (3), low priority (1). */
    public static Object nGetFileAttributes(String path) throws IOException {
        if (!file(path, "dvb.persistent.root").exists()) {
            throw new IOException("no file " + path);
        }
        Object[] a;
        synchronized (attributes) {
            a = (Object[]) attributes.get(path);
        }
        if (a == null) {
            a = new Object[] {new Long(0), new Byte((byte) 3), new Integer(1)};
        }
        return Host.make("org.dvb.io.persistent.FileAttributes", a);
    }

    public static void nSetFileAttributes(String path, long expiry, byte permissions, int priority) throws IOException {
        if (!file(path, "dvb.persistent.root").exists()) {
            throw new IOException("no file " + path);
        }
        synchronized (attributes) {
            attributes.put(path, new Object[] {new Long(expiry), new Byte(permissions), new Integer(priority)});
        }
        Host.out("file attributes of " + path + ": expiry " + expiry + ", permissions " + permissions + ", priority " + priority);
    }

    // BindingunitDataArea

    public static int BindingunitDataArea_nCreateDir(String path) {
        File f = file(path, "bluray.bindingunit.root");
        return f.isDirectory() || f.mkdir() ? 0 : -1;
    }

    public static boolean BindingunitDataArea_nExists(String path) {
        return file(path, "bluray.bindingunit.root").exists();
    }

    // StorageManager.Persistent, StorageManager.Bindingunit

    public static long Persistent_getTotalSpace() {
        return new File(System.getProperty("dvb.persistent.root")).getTotalSpace();
    }

    public static long Persistent_getFreeSpace() {
        return new File(System.getProperty("dvb.persistent.root")).getUsableSpace();
    }

    public static long Bindingunit_getTotalSpace() {
        return new File(System.getProperty("bluray.bindingunit.root")).getTotalSpace();
    }

    public static long Bindingunit_getFreeSpace() {
        return new File(System.getProperty("bluray.bindingunit.root")).getUsableSpace();
    }

    // DSMCCObject: files of the unpacked jars are read at once.

    private static final Set loading = new HashSet();
    private static final Set aborted = new HashSet();

    public static void nLoad(Object object, String path) throws Exception {
        File f = new File(path);
        if (!f.exists()) {
            throw new InvalidPathNameException(path);
        }
        if (!f.canRead()) {
            throw new NotEntitledException(path);
        }
        synchronized (loading) {
            loading.add(object);
        }
        try {
            if (f.isFile()) {
                FileInputStream in = new FileInputStream(f);
                byte[] b = new byte[8192];
                while (in.read(b) > 0) {
                    synchronized (loading) {
                        if (aborted.remove(object)) {
                            in.close();
                            throw new InterruptedIOException("loading of " + path + " aborted");
                        }
                    }
                }
                in.close();
            }
        } finally {
            synchronized (loading) {
                loading.remove(object);
            }
        }
    }

    public static void nAbort(Object object) throws NothingToAbortException {
        synchronized (loading) {
            if (!loading.contains(object)) {
                throw new NothingToAbortException();
            }
            aborted.add(object);
        }
    }

    // VFSManager: 1 stable, 2 preparing, 3 prepared, 4 updating

    private static int vfsState = 1;
    private static final Set disabledClips = new TreeSet();

    public static synchronized int nGetState() {
        return vfsState;
    }

    /** The update is accepted; the player applies it at the next title change. */
    public static synchronized boolean nRequestUpdating(String manifest, String signature, String[] credentials) {
        Host.out("VFS update requested: manifest " + manifest + ", signature " + signature + ", "
                + (credentials == null ? 0 : credentials.length) + " credentials");
        vfsState = 3;
        return true;
    }

    public static boolean nEnableClip(String clip) {
        synchronized (disabledClips) {
            disabledClips.remove(clip);
        }
        Host.out("clip " + clip + " enabled");
        return true;
    }

    public static boolean nDisableClip(String clip) {
        synchronized (disabledClips) {
            disabledClips.add(clip);
        }
        Host.out("clip " + clip + " disabled");
        return true;
    }

    public static boolean nIsEnabledClip(String clip) {
        synchronized (disabledClips) {
            return !disabledClips.contains(clip);
        }
    }

    public static String[] nGetDisabledClipIDs() {
        synchronized (disabledClips) {
            return (String[]) disabledClips.toArray(new String[0]);
        }
    }

    // DVBTest

    public static void nLogString(String app, String message) {
        Host.out("DVB test " + app + ": log " + message);
    }

    public static void nativeLogInt(String app, int message) {
        Host.out("DVB test " + app + ": log " + message);
    }

    public static void nativeTerminate(String id, String app, int result) {
        Host.out("DVB test " + app + ": terminate " + id + " result " + result);
    }

    public static void nativePrompt(String app, int number, String message) {
        Host.out("DVB test " + app + ": prompt " + number + " " + message);
    }

    // ContentAttribute: the 6-byte Content Certificate ID of the disc's AACS/Content000.cer, or null.

    public static byte[] nGetContentCertID() throws IOException {
        File f = new File(System.getProperty("bluray.vfs.root"), "AACS" + File.separator + "Content000.cer");
        if (!f.isFile()) {
            return null;
        }
        byte[] cert = new byte[20];
        FileInputStream in = new FileInputStream(f);
        int n = in.read(cert);
        in.close();
        if (n < 20) {
            return null;
        }
        byte[] id = new byte[6];
        System.arraycopy(cert, 14, id, 0, 6);
        return id;
    }
}
