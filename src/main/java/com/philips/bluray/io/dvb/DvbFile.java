/*
 * Binds a file under the persistent storage root to a native path, then reads or sets its owner
 * and file attributes through native calls on that path. The constructor checks the file in turn:
 * it must not be null, must be readable, must lie under the root and must exist. Only then does it
 * build the native path from the root digest of the file's application data area. Each later call
 * uses that stored path.
 */
package com.philips.bluray.io.dvb;

import com.philips.bluray.logger.Log;
import com.philips.bluray.security.rootdigest.RootDigestMapper;

import java.io.File;
import java.io.IOException;

import org.dvb.application.AppID;
import org.dvb.io.persistent.FileAttributes;

public class DvbFile
{
  /**
   * Log tag taken from PersistentDataArea, so this class logs under that name.
   */
  private static final String ENTNAME = PersistentDataArea.class.getName();
  private final String prsPath;
  private static final String prsRoot = System.getProperty("dvb.persistent.root");
  
  private static native AppID nGetOwner(final String path);
  
  public AppID getOwner() throws IOException {
    return nGetOwner(this.prsPath);
  }
  
  static native FileAttributes nGetFileAttributes(final String path) throws IOException;
  
  public FileAttributes getFileAttributes() throws IOException {
    Log.info(DvbFile.ENTNAME, "Obtaining attrs for " + this.prsPath);
    return nGetFileAttributes(this.prsPath);
  }
  
  static native void nSetFileAttributes(final String path, final long heapUsage, final byte persistencePolicy, final int persistencePriority) throws IOException;
  
  /**
   * The three values go to native code unchanged, with no range check here.
   */
  public void setFileAttributes(final long heap_usage, final byte persistence_policy, final int persistence_priority) throws IOException {
    Log.info(DvbFile.ENTNAME, "Set attrs for " + this.prsPath);
    nSetFileAttributes(this.prsPath, heap_usage, persistence_policy, persistence_priority);
  }
  
  public DvbFile(final File f) throws IOException {
    super();
    Log.debug(DvbFile.ENTNAME, "ctor");
    if (f == null) {
      Log.warning(DvbFile.ENTNAME, "f == null");
      throw new IOException("file reference is null");
    }
    // Canonicalizing first resolves links and "..", so the root test below sees the real location.
    final String canonicalPath = f.getCanonicalPath();
    final SecurityManager securityManager = System.getSecurityManager();
    if (securityManager != null) {
      securityManager.checkRead(canonicalPath);
    }
    // Accepts the root itself or a path under the root plus a separator: with root "/prs",
    // "/prs/a" passes but "/prsx/a" fails.
    if (!(canonicalPath.equals(DvbFile.prsRoot) || canonicalPath.startsWith(
        DvbFile.prsRoot.endsWith(File.separator) ? DvbFile.prsRoot : DvbFile.prsRoot + File.separator))) {
      Log.warning(DvbFile.ENTNAME, "illegal root");
      throw new IOException("illegal PRS path");
    }
    if (!f.exists()) {
      Log.warning(DvbFile.ENTNAME, "path does not exist");
      throw new IOException("PRS path not exists");
    }
    // Path below the persistent root, prefixed with the root digest of its application data area
    final String relativePath = canonicalPath.substring(DvbFile.prsRoot.length());
    // For example, root "/prs" and path "/prs/1a/5/f" give relativePath "/1a/5/f" and prsPath
    // "/<digest>/1a/5/f".
    final String rootDigestADA = RootDigestMapper.getRootDigestADA(relativePath, false, false);
    this.prsPath = File.separator + rootDigestADA + relativePath;
  }
}
