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
  
  static native int nCreateDir(final String p0, final int p1, final int p2, final boolean p3);
  
  static native int nCreateFile(final String p0, final int p1, final int p2, final boolean p3);
  
  static native boolean nCheckReadAccess(final String p0, final int p1, final int p2);
  
  static native boolean nCheckWriteAccess(final String p0, final int p1, final int p2);
  
  static native boolean nExists(final String p0);
  
  /**
   * Creates /s, /s/<org hex> and /s/<org hex>/<app hex>, parents first, and only the leaf carries
   * the ids. For example, s "abc", n 0x1a and n2 5 give "/abc", "/abc/1a" and "/abc/1a/5". A
   * negative n prints as eight hex digits, so -1 becomes "ffffffff".
   */
  public static final void createDefaultDirs(final String s, final int n, final int n2) {
    final String string = File.separator + s;
    final String string2 = string + File.separator + Integer.toHexString(n).toLowerCase();
    final String string3 = string2 + File.separator + Integer.toHexString(n2).toLowerCase();
    nCreateDir(string, 0, 0, true);
    nCreateDir(string2, 0, 0, true);
    nCreateDir(string3, n, n2, true);
  }
  
  /**
   * A null or empty s2 only logs a warning. The last path element is dropped, and nothing is
   * created unless segment 1 is a valid org id.
   */
  public static final void createCredentialDirs(final String s, final String s2, final int n, final int n2) {
    if (s2 != null && s2.length() > 0) {
      // Segment 1 holds the org id, segment 2 the app id (both hex)
      final String[] dirSegments = getDirSegments(s + File.separator + s2);
      long orgId = -1L;
      int int1 = -1;
      if (dirSegments.length > 1) {
        orgId = getOrgId(dirSegments[1]);
      }
      if (dirSegments.length > 2) {
        try {
          int1 = Integer.parseInt(dirSegments[2], 16);
        }
        catch (NumberFormatException ex) {}
      }
      // For example, s "abc" and s2 "1a/5/x.dat" create "/abc" (0,0,false), "/abc/1a" (0,0,true)
      // and "/abc/1a/5" (26,5,true).
      final StringBuffer sb = new StringBuffer();
      for (int i = 0; i < dirSegments.length; ++i) {
        // orgId does not change inside the loop, so an invalid id stops it before any directory is
        // made.
        if (!isValidOrgId(orgId)) {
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
        else if (int1 < 0 || int1 > 65535) {
          Log.debug(PersistentDataArea.ENTNAME, "createCredentialDirs: calling nCreateDir - directory = " + sb + ", orgid = " + n + ", appid = " + n2 + ", " + false);
          nCreateDir(sb.toString(), n, n2, false);
        }
        else if (orgId <= 4294967295L) {
          // Org ids above 0x7fffffff become negative ints here.
          final int n3 = (int)orgId;
          Log.debug(PersistentDataArea.ENTNAME, "createCredentialDirs: calling nCreateDir - directory = " + sb + ", orgid = " + n3 + ", appid = " + int1 + ", " + true);
          nCreateDir(sb.toString(), n3, int1, true);
        }
      }
    }
    else {
      Log.warning(PersistentDataArea.ENTNAME, "credential path <= 0");
    }
  }
  
  /**
   * No separator is added between s and s2, so s2 needs a leading one: "abc" and "/x" give
   * "/abc/x".
   */
  public static int createDir(final String s, final String s2, final int n, final int n2, final boolean b) {
    return nCreateDir(File.separator + s + s2, n, n2, b);
  }
  
  public static int createFile(final String s, final String s2, final int n, final int n2, final boolean b) {
    return nCreateFile(File.separator + s + s2, n, n2, b);
  }
  
  /**
   * Parses hex. Anything unparsable or outside 0..0xffffffff yields -1: "ffffffff" gives
   * 4294967295, while "100000000" gives -1.
   */
  public static long getOrgId(final String s) {
    long long1;
    try {
      long1 = Long.parseLong(s, 16);
      if (long1 < 0L || long1 > 4294967295L) {
        long1 = -1L;
      }
    }
    catch (NumberFormatException ex) {
      long1 = -1L;
    }
    return long1;
  }
  
  public static boolean isValidOrgId(final long n) {
    return n >= 0L && n <= 4294967295L;
  }
  
  /**
   * Returns the directory names before the last "/", skipping empty ones. "a/b/c.txt" and "/a/b/"
   * both give [a, b], and a string with no "/" gives an empty array.
   */
  public static final String[] getDirSegments(String substring) {
    int lastIndex = substring.lastIndexOf("/");
    if (lastIndex < 0) {
      lastIndex = 0;
    }
    substring = substring.substring(0, lastIndex);
    final StringTokenizer stringTokenizer = new StringTokenizer(substring, "/");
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
   * check. For a stripped path "/1a/5/d/f" and n 0x1a, it checks "/1a/5/d/f", "/1a/5/d" and
   * "/1a/5", and stops before "/1a".
   */
  public static final boolean checkRead(final String s, final int n, final int n2) throws SecurityException {
    final String stripRoot = stripRoot(s);
    final String rootDigestCurrentApps = RootDigestMapper.getRootDigestCurrentApps();
    boolean nCheckReadAccess = true;
    File parentFile;
    // Walks up the parent directories until the org id directory, stopping at the first denial
    for (File file = new File(stripRoot); !File.separator.equals(stripRoot) && !isOrgIdDir(file.getPath(), n); file = parentFile) {
      final String string = File.separator + rootDigestCurrentApps + file.getPath();
      nCheckReadAccess = nCheckReadAccess(string, n, n2);
      Log.debug(PersistentDataArea.ENTNAME, "check for:" + file.getPath() + " OID=" + n + " AID =" + n2);
      Log.debug(PersistentDataArea.ENTNAME, "jbi path =" + string + ", returned = " + nCheckReadAccess);
      parentFile = file.getParentFile();
      if (!nCheckReadAccess || parentFile == null) {
        break;
      }
    }
    return nCheckReadAccess;
  }
  
  /**
   * Unlike checkRead, only the target itself is checked, not its parents. The root and the org id
   * directory pass at once.
   */
  public static final boolean checkWrite(final String s, final int n, final int n2) throws SecurityException {
    final String stripRoot = stripRoot(s);
    final String rootDigestCurrentApps = RootDigestMapper.getRootDigestCurrentApps();
    boolean nCheckWriteAccess = false;
    final File file = new File(stripRoot);
    if (File.separator.equals(stripRoot) || isOrgIdDir(file.getPath(), n)) {
      nCheckWriteAccess = true;
    }
    else {
      final String string = File.separator + rootDigestCurrentApps + file.getPath();
      nCheckWriteAccess = nCheckWriteAccess(string, n, n2);
      Log.debug(PersistentDataArea.ENTNAME, "check for:" + file.getPath() + " OID=" + n + " AID =" + n2);
      Log.debug(PersistentDataArea.ENTNAME, "jbi path =" + string + ", returned = " + nCheckWriteAccess);
      file.getParentFile();
    }
    return nCheckWriteAccess;
  }
  
  /**
   * Accepts a string when the native layer reports that the path exists.
   */
  public final boolean pass(final String s) {
    return nExists(s);
  }
}
