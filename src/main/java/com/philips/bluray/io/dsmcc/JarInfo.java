package com.philips.bluray.io.dsmcc;

import com.philips.bluray.application.util.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.dvb.application.AppID;

/**
 * Knows the mount point, manifest, version and mounting applications of a *.jar-file.
 * Two features make things harder:
 *
 * <ol>
 * <li>Base Jar file feature. A <code>*.jar</code> that is provided by the Base Application
 * may be mounted by the <code>AppID</code>s given as base application ids.
 * <li>Version Jars feature. A <code>*.jar</code> may be replaced by a newer version.
 * </ol>
 */
public final class JarInfo
{

    // The disc the jar file belongs to
    private final String discId;
    private int jarFileId = 0;

    private int version = 0;

    private String jarFileIdString = null;

    // absolute path to the Jar_File mount point, ending with a separator
    private String mountPoint = null;

    private BDManifest manifest = null;

    private Collection appIdList = new ArrayList();

    /**
     * Null means no base application may use this jar.
     */
    private Collection baseJarAppIds = null;

    /**
     * For example, with jar root "/r" and disc "d" this is "/r/d/", to which the five-digit jar id
     * is appended.
     */
    public final String getMountPointExJarId() {
        return MOUNT_POINT_PREFIX + discId + File.separator;
    }

    public final String getMountPointUrlExJarId() {
        return MOUNT_POINT_PREFIX_URL + discId + File.separator;
    }

    public static final String MOUNT_POINT_PREFIX = System.getProperty("bluray.jar.root") + File.separator;

    public static final String MOUNT_POINT_PREFIX_URL = System.getProperty("bluray.jar.root") + File.separator;

    // Each of the mount point directories for the JAR files will always
    // have a 5 character numbers preceded by zeroes
    public static final int MOUNT_POINT_JAR_FILE_ID_LENGTH = 5;

    /**
     * Helper method to turn a <code>String</code> (usually
     * provided by an <code>Xlet</code>) into an absolute mount path
     *
     * @return a properly resolved path to an archived *.jar-file
     */
    public static final String resolveBaseDir(final String dir_) {
        // dir_ must be non-empty, because charAt(0) throws on an empty string.
        StringBuffer mountPointJarFile = new StringBuffer(dir_);

        // 1. Prepending a separator, if none
        if (mountPointJarFile.charAt(0) != '/') {
            mountPointJarFile.insert(0, File.separatorChar);
        }

        // 2. Removing a trailing /, if any
        if (mountPointJarFile.charAt(mountPointJarFile.length()-1) == '/') {
            // A trailing '/' is dropped, so "/00001/" becomes "/00001".
            mountPointJarFile.delete(mountPointJarFile.length()-1, mountPointJarFile.length());
        }

        // 3. Insert a separator after the jar file id, if none
        if (mountPointJarFile.length() > 6 && mountPointJarFile.charAt(6) !='/') {
            mountPointJarFile.insert(6, File.separatorChar);
        }

        // 4. Converting '/' to the platform separator
        int stringLengthInclExtraChars = mountPointJarFile.length();
        if (File.separatorChar != '/') {
            for (int i = 0; i < stringLengthInclExtraChars; i++) {
                if (mountPointJarFile.charAt(i) == '/') {
                    mountPointJarFile.setCharAt(i, File.separatorChar);
                }
            }
        }

        // 5. Finally, delivering a correct mount point
        mountPointJarFile.insert(0, AppInfo.getInstance().getLastDisc());
        // The disc id is inserted first and the prefix then goes in front of it, giving prefix +
        // disc + path. For example, with root "/r" and disc "d", "00001/x" gives "/r/d/00001/x".
        mountPointJarFile.insert(0, MOUNT_POINT_PREFIX);

        return mountPointJarFile.toString();
    }

  /**
   * The disc id is captured once here, so later disc changes do not affect this instance.
   */
  JarInfo(final int jarFileId_) {
    this.discId = AppInfo.getInstance().getLastDisc();
    // Set jarFileId, jarFileIdString and mountPoint
    jarFileId     = jarFileId_;
    // The id is left-padded with zeros to five digits, so 7 becomes "00007". Ids with more than
    // five digits are kept unpadded.
    StringBuffer s = new StringBuffer(Integer.toString(jarFileId_));
    for (int i = s.length(); i < MOUNT_POINT_JAR_FILE_ID_LENGTH; i++) {
      s.insert(0, '0');
    }
    jarFileIdString = s.toString();
    s = new StringBuffer(getMountPointExJarId()).append(jarFileIdString).append(File.separator);
    mountPoint = s.toString();
  }

  /**
   * @return <code>true</code> if the current application's <code>AppID</code> is among the base jar
   * <code>AppID</code>s or among <code>appIdList</code>
   */
  public boolean isMounted() {
    // Checks the caller's AppID against both the base application ids and the apps that mounted
    // this jar.
    AppID callingAppID = AppInfo.getAppId();
    return
        (baseJarAppIds != null && baseJarAppIds.contains(callingAppID)) ||
        appIdList.contains(callingAppID);
  }

  public String getMountPoint() {
    return mountPoint;
  }

    synchronized public void mount() {
      // The list allows duplicates, so an app that mounts twice stays mounted after a single
      // unmount.
      appIdList.add(AppInfo.getAppId());
    }

  /**
   * Removes <code>AppID</code> of current Xlet from this <code>JarInfo</code>'s <code>AppID</code> <code>List</code>
   *
   */
    synchronized public void unmount() {
      // Removes only one occurrence of the caller's AppID.
      appIdList.remove(AppInfo.getAppId());
    }

    synchronized public void unmountAll() {
      appIdList.clear();
    }
  /**
   * Removes any <code>AppID</code>s in <code>appIdList</code> with no match among given <code>AppID</code> argument
   *
   */
    synchronized void unmountForTerminatedApps(AppID[] runningAppIds_) {
    Collection runningAppIds = Arrays.asList(runningAppIds_);
    for (Iterator i = appIdList.iterator(); i.hasNext();) {
      AppID appID = (AppID) i.next();
      if (!runningAppIds.contains(appID)) {
        i.remove();
      }
    }
  }

  /**
   * @return the jar_file_id integer
   */
  public int getJarFileId() {
    return jarFileId;
  }

  /**
   * @return the jar_file_id string, e.g. 00001, 00100 etc.
   */
  public String getJarFileIdString() {
    return jarFileIdString;
  }

  /**
   * Sets the <code>AppID</code>s of the base application that may use this jar.
   */
  void setBaseJarAppIds(Collection baseAppIds_) {
    // The collection is stored as given, not copied.
    this.baseJarAppIds = baseAppIds_;
  }

  /**
   * @return the <code>BDManifest</code>, or <code>null</code> if it has not been loaded
   */
    public BDManifest getManifest() {
    return manifest;
  }

  /**
   *
   * @return <code>true</code> if <code>BDManifest</code> did previously exist, or if it was loaded just now
   */
    public synchronized boolean loadManifest() {
    // Lazy loading, save time and memory
    if (manifest == null) {
      // createManifest returns null on failure, so each later call retries until a load succeeds.
      manifest = BDManifest.createManifest(
        mountPoint+"META-INF"+File.separator+"MANIFEST.MF");
    }
    return manifest != null;
  }

    void setManifestPath(String path_) {
    // Replaces any loaded manifest and may leave it null.
    manifest = BDManifest.createManifest(path_);
  }

  public int getVersion() {
    return version;
  }

  void setVersion(int version_) {
    this.version = version_;
  }
}
