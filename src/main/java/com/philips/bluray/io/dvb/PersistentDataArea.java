package com.philips.bluray.io.dvb;

import com.philips.bluray.filter.StringFilter;
import com.philips.bluray.io.PathFactory;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.rootdigest.RootDigestMapper;

import java.io.File;
import java.util.StringTokenizer;

public final class PersistentDataArea implements StringFilter
{
  public static final int ORGID_PLATFORM = 0;
  public static final int APPID_PLATFORM = 0;
  private static final String ENTNAME = PersistentDataArea.class.getName();
  
  static native int nCreateDir(final String path, final int orgId, final int appId, final boolean p3);
  
  static native int nCreateFile(final String path, final int orgId, final int appId, final boolean p3);
  
  static native boolean nCheckReadAccess(final String path, final int orgId, final int appId);
  
  static native boolean nCheckWriteAccess(final String path, final int orgId, final int appId);
  
  static native boolean nExists(final String path);
  
  /**
   * Creates /rootDigest, /rootDigest/<org hex> and /rootDigest/<org hex>/<app hex>, parents first,
   * and only the leaf carries the ids. For example, rootDigest "abc", orgId 0x1a and appId 5 give
   * "/abc", "/abc/1a" and "/abc/1a/5". A negative orgId prints as eight hex digits, so -1 becomes
   * "ffffffff".
   */
  public static final void createDefaultDirs(final String rootDigest, final int orgId, final int appId) {
    final String rootDir = File.separator + rootDigest;
    final String orgDir = rootDir + File.separator + Integer.toHexString(orgId).toLowerCase();
    final String appDir = orgDir + File.separator + Integer.toHexString(appId).toLowerCase();
    nCreateDir(rootDir, 0, 0, true);
    nCreateDir(orgDir, 0, 0, true);
    nCreateDir(appDir, orgId, appId, true);
  }
  
  /**
   * A null or empty credentialPath only logs a warning. The last path element is dropped, and
   * nothing is created unless segment 1 is a valid org id.
   */
  public static final void createCredentialDirs(final String rootDigest, final String credentialPath, final int orgId, final int appId) {
    if (credentialPath != null && credentialPath.length() > 0) {
      // Segment 1 holds the org id, segment 2 the app id (both hex)
      final String[] dirSegments = getDirSegments(rootDigest + File.separator + credentialPath);
      long pathOrgId = -1L;
      int pathAppId = -1;
      if (dirSegments.length > 1) {
        pathOrgId = getOrgId(dirSegments[1]);
      }
      if (dirSegments.length > 2) {
        try {
          pathAppId = Integer.parseInt(dirSegments[2], 16);
        }
        catch (NumberFormatException ex) {}
      }
      // For example, rootDigest "abc" and credentialPath "1a/5/x.dat" create "/abc" (0,0,false),
      // "/abc/1a" (0,0,true) and "/abc/1a/5" (26,5,true).
      final StringBuffer sb = new StringBuffer();
      for (int i = 0; i < dirSegments.length; ++i) {
        // pathOrgId does not change inside the loop, so an invalid id stops it before any directory
        // is made.
        if (!isValidOrgId(pathOrgId)) {
          break;
        }
        sb.append(File.separator);
        sb.append(dirSegments[i]);
        if (i == 0) {
          Log.debug(PersistentDataArea.ENTNAME, "createCredentialDirs: calling nCreateDir - directory = " + sb + ", orgid = " + 0 + ", appid = " + 0 + ", " + false);
          nCreateDir(sb.toString(), 0, 0, false);
        }
        else if (i == 1) {
          Log.debug(PersistentDataArea.ENTNAME, "createCredentialDirs: calling nCreateDir - directory = " + sb + ", orgid = " + 0 + ", appid = " + 0 + ", " + true);
          nCreateDir(sb.toString(), 0, 0, true);
        }
        else if (pathAppId < 0 || pathAppId > 65535) {
          Log.debug(PersistentDataArea.ENTNAME, "createCredentialDirs: calling nCreateDir - directory = " + sb + ", orgid = " + orgId + ", appid = " + appId + ", " + false);
          nCreateDir(sb.toString(), orgId, appId, false);
        }
        else if (pathOrgId <= 4294967295L) {
          // Org ids above 0x7fffffff become negative ints here.
          final int orgIdInt = (int)pathOrgId;
          Log.debug(PersistentDataArea.ENTNAME, "createCredentialDirs: calling nCreateDir - directory = " + sb + ", orgid = " + orgIdInt + ", appid = " + pathAppId + ", " + true);
          nCreateDir(sb.toString(), orgIdInt, pathAppId, true);
        }
      }
    }
    else {
      Log.warning(PersistentDataArea.ENTNAME, "credential path <= 0");
    }
  }
  
  /**
   * No separator is added between rootDigest and path, so path needs a leading one: "abc" and "/x"
   * give "/abc/x".
   */
  public static int createDir(final String rootDigest, final String path, final int orgId, final int appId, final boolean b) {
    return nCreateDir(File.separator + rootDigest + path, orgId, appId, b);
  }
  
  public static int createFile(final String rootDigest, final String path, final int orgId, final int appId, final boolean b) {
    return nCreateFile(File.separator + rootDigest + path, orgId, appId, b);
  }
  
  /**
   * Parses hex. Anything unparsable or outside 0..0xffffffff yields -1: "ffffffff" gives
   * 4294967295, while "100000000" gives -1.
   */
  public static long getOrgId(final String s) {
    long orgId;
    try {
      orgId = Long.parseLong(s, 16);
      if (orgId < 0L || orgId > 4294967295L) {
        orgId = -1L;
      }
    }
    catch (NumberFormatException ex) {
      orgId = -1L;
    }
    return orgId;
  }
  
  public static boolean isValidOrgId(final long n) {
    return n >= 0L && n <= 4294967295L;
  }
  
  /**
   * Returns the directory names before the last "/", skipping empty ones. "a/b/c.txt" and "/a/b/"
   * both give [a, b], and a string with no "/" gives an empty array.
   */
  public static final String[] getDirSegments(String path) {
    int lastIndex = path.lastIndexOf("/");
    if (lastIndex < 0) {
      lastIndex = 0;
    }
    path = path.substring(0, lastIndex);
    final StringTokenizer stringTokenizer = new StringTokenizer(path, "/");
    final String[] array = new String[stringTokenizer.countTokens()];
    for (int i = 0; i < array.length; ++i) {
      array[i] = stringTokenizer.nextToken();
    }
    return array;
  }
  
  private static String stripRoot(final String s) {
    return PathFactory.stripRoot(s, PathFactory.getRootPrs(), false);
  }
  
  private static boolean isOrgIdDir(final String s, final int n) {
    final String string = File.separator + Integer.toHexString(n).toLowerCase();
    return s.equals(string) || s.equals(string + File.separator);
  }
  
  /**
   * Starts at true, so the stripped root or the org id directory itself passes with no native
   * check. For a stripped path "/1a/5/d/f" and orgId 0x1a, it checks "/1a/5/d/f", "/1a/5/d" and
   * "/1a/5", and stops before "/1a".
   */
  public static final boolean checkRead(final String s, final int orgId, final int appId) throws SecurityException {
    final String relativePath = stripRoot(s);
    final String rootDigestCurrentApps = RootDigestMapper.getRootDigestCurrentApps();
    boolean readAllowed = true;
    File parentFile;
    // Walks up the parent directories until the org id directory, stopping at the first denial
    for (File file = new File(relativePath); !File.separator.equals(relativePath) && !isOrgIdDir(file.getPath(), orgId); file = parentFile) {
      final String nativePath = File.separator + rootDigestCurrentApps + file.getPath();
      readAllowed = nCheckReadAccess(nativePath, orgId, appId);
      Log.debug(PersistentDataArea.ENTNAME, "check for:" + file.getPath() + " OID=" + orgId + " AID =" + appId);
      Log.debug(PersistentDataArea.ENTNAME, "jbi path =" + nativePath + ", returned = " + readAllowed);
      parentFile = file.getParentFile();
      if (!readAllowed || parentFile == null) {
        break;
      }
    }
    return readAllowed;
  }
  
  /**
   * Unlike checkRead, only the target itself is checked, not its parents. The root and the org id
   * directory pass at once.
   */
  public static final boolean checkWrite(final String s, final int orgId, final int appId) throws SecurityException {
    final String relativePath = stripRoot(s);
    final String rootDigestCurrentApps = RootDigestMapper.getRootDigestCurrentApps();
    boolean writeAllowed = false;
    final File file = new File(relativePath);
    if (File.separator.equals(relativePath) || isOrgIdDir(file.getPath(), orgId)) {
      writeAllowed = true;
    }
    else {
      final String nativePath = File.separator + rootDigestCurrentApps + file.getPath();
      writeAllowed = nCheckWriteAccess(nativePath, orgId, appId);
      Log.debug(PersistentDataArea.ENTNAME, "check for:" + file.getPath() + " OID=" + orgId + " AID =" + appId);
      Log.debug(PersistentDataArea.ENTNAME, "jbi path =" + nativePath + ", returned = " + writeAllowed);
      file.getParentFile();
    }
    return writeAllowed;
  }
  
  /**
   * Accepts a string when the native layer reports that the path exists.
   */
  public final boolean pass(final String s) {
    return nExists(s);
  }
}
