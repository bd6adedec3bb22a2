package com.philips.bluray.io.vfs;

import com.philips.bluray.logger.Log;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Hashtable;
import java.util.Map;

/**
 * Versions of the files seen through the virtual file system. A file has version 0 when it is
 * first asked for; each time the file at that path has changed since the last call (another
 * modification time or length, as after a VFS update that replaces it), its version goes up by
 * one.
 */
public final class VFS
{
  private static final String ENTNAME = "VFS";

  /**
   * Absolute path to <code>long[] {lastModified, length, version}</code>.
   */
  private static final Map files = new Hashtable();

  private VFS() {
  }

  /**
   * @param absVfsPath absolute path of a file under bluray.vfs.root
   * @return the version of the file as it is seen now
   */
  public static int getVersion(final String absVfsPath) {
    long[] stamp = (long[])AccessController.doPrivileged(new PrivilegedAction() {
      public Object run() {
        File f = new File(absVfsPath);
        return new long[] { f.lastModified(), f.length(), 0 };
      }
    });
    synchronized (files) {
      long[] known = (long[])files.get(absVfsPath);
      if (known != null) {
        stamp[2] = known[2];
        if (known[0] != stamp[0] || known[1] != stamp[1]) {
          stamp[2]++;
          Log.debug(ENTNAME, absVfsPath + " changed, version " + stamp[2]);
        }
      }
      files.put(absVfsPath, stamp);
    }
    return (int)stamp[2];
  }
}
