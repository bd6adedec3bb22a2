package com.philips.bluray.io.dsmcc;

import com.philips.bluray.io.PathFactory;
import com.philips.bluray.io.vfs.VFS;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.dvb.application.AppID;

/**
 * <code>JarInfoManager</code> serves the purpose to store <code>JarInfo</code>s, and
 * allows the caller to find <code>JarInfo</code>s by jar file id. Further,
 * <code>JarInfoManager</code> can update its <code>JarInfos</code> in response
 * to changed jar versions ("Version Jars").
 *
 */
public final class JarInfoManager
{

  /**
   * Evaluated once, at class initialization.
   */
  static boolean vfsSupported = (PathFactory.getRootBnd() != null);

  /**
   * Where all <code>JarInfo</code>s are stored, indexed by jar file id.
   */
  private static final Map jarInfoList = new Hashtable();

  // Used for all updates on jarInfoList
  private static int[] currentJarFileIDs;


  /**
   * @return the <code>JarInfo</code> for the given jar file id, or <code>null</code>
   */
  public final static JarInfo getJarInfo(final int jarFileId_) {
    synchronized (jarInfoList) {
      Integer key = new Integer(jarFileId_);
      return (JarInfo)jarInfoList.get(key);
    }
  }

  /**
   * Sets the array of currently mountable JarInfos.
   * On the first call a <code>JarInfo</code> is created for each jar;
   * on later calls <code>JarInfo</code>s are added, removed or updated
   * to match the given jars.
   */
  public final static void setMountableJars(JarMountInfo mountableJars_[]) {
    // determine Jar_File IDs of the given jars
    int[] mountableJarFileIDs = new int[mountableJars_.length];
    synchronized (jarInfoList) {
      // First time called...
      if (jarInfoList.isEmpty()) {
        // This branch also runs whenever the map is empty, for example after flush. With VFS new
        // entries take the jar's current version, so a later call replaces only changed jars.
        for (int i = 0; i < mountableJars_.length; i++) {
          mountableJarFileIDs[i] = mountableJars_[i].getJarFileId();
          JarInfo jarInfo = new JarInfo(mountableJarFileIDs[i]);
          if (vfsSupported) {
            jarInfo.setVersion(VFS.getVersion(PathFactory.getPathVfs("BDMV" + File.separator + "JAR" + File.separator + jarInfo.getJarFileIdString() + ".jar")));
          }
          jarInfo.setBaseJarAppIds(mountableJars_[i].getBaseAppIds());
          Integer key = new Integer(mountableJarFileIDs[i]);
          jarInfoList.put(key, jarInfo);
        }
      }
      // Subsequent calls to `setMountableJars()'
      else {
        // After a first-time call the stored ids keep their input order, so both arrays are sorted
        // before comparing.
        for (int i = 0; i < mountableJars_.length; i++) {
          mountableJarFileIDs[i] = mountableJars_[i].getJarFileId();
        }
        // Update Strategy is done on a sort + find matches basis.
        Arrays.sort(currentJarFileIDs);
        Arrays.sort(mountableJarFileIDs);
        // Without VFS, identical ids leave the entries untouched. With VFS the merge always runs,
        // so versions are rechecked.
        if (!vfsSupported && Arrays.equals(currentJarFileIDs, mountableJarFileIDs)) {
        } 
        // The id lists differ, or versions may have changed:
        else {
          int i = 0;
          int j = 0;
          // Merge walk over the two sorted arrays. For example, current [1,3,5] and new [1,4,5]
          // give: update 1, remove 3, add 4, update 5.
          for (; i < mountableJarFileIDs.length || j < currentJarFileIDs.length;) {
            // new id: add it
            if (j == currentJarFileIDs.length ||
              (i < mountableJarFileIDs.length && mountableJarFileIDs[i] < currentJarFileIDs[j])) {
              addJarInfoToList(mountableJarFileIDs[i]);
              i++;
              continue;
            }
            // id no longer present: remove it
            if (i == mountableJarFileIDs.length ||
              mountableJarFileIDs[i] > currentJarFileIDs[j]) {
              removeJarInfoFromList(currentJarFileIDs[j]);
              j++;
              continue;
            }
            // id in both lists: update it if its version changed
            updateJarInfo(mountableJarFileIDs[i]);
            i++;
            j++;
          }
        }
        // Finally, update the Base Jar privileges
        for (int i = 0; i < mountableJars_.length; i++) {
          // After the merge every mountable id has an entry. getJarInfo re-enters the jarInfoList
          // monitor this thread already holds.
          JarInfo jarInfo = getJarInfo(mountableJars_[i].getJarFileId());
          synchronized (jarInfo) {
            jarInfo.setBaseJarAppIds(mountableJars_[i].getBaseAppIds());
          }
        }
      } // end jarInfoList.isEmpty()

      // Remember the current Mountable Jar File IDs
      currentJarFileIDs = mountableJarFileIDs;
    }

  }

  /**
   * Helper method
   *
   */
  final static void addJarInfoToList(int jarFileId_) {
    // A new entry has the jar's current version (0 without VFS) and no base ids; the loop after
    // the merge sets the base ids.
    JarInfo jarInfo = new JarInfo(jarFileId_);
    if (vfsSupported) {
      jarInfo.setVersion(VFS.getVersion(PathFactory.getPathVfs("BDMV" + File.separator + "JAR" + File.separator + jarInfo.getJarFileIdString() + ".jar")));
    }
    jarInfoList.put(new Integer(jarFileId_), jarInfo);
  }

  /**
   * Private helper method
   *
   */
  final static private void removeJarInfoFromList(int jarFileId_) {
    // Entries are unmounted before removal, so anyone still holding the old JarInfo sees no
    // mounted apps.
    Integer key = new Integer(jarFileId_);
    ((JarInfo)jarInfoList.get(key)).unmountAll();
    jarInfoList.remove(key);
  }

  /**
   * Replace the current JarInfo object (located in <code>jarInfoList</code>)
   * if the version of its jar changed
   *
   */
  final static private void updateJarInfo(final int jarFileId_) {
    // Without VFS versions are never read, so existing entries are never replaced here.
    if (vfsSupported) {
      Integer     key             = new Integer(jarFileId_);
      JarInfo             existing    = (JarInfo)jarInfoList.get(key);
      int         existingVersion = existing.getVersion();
      StringBuffer        relPath     = new StringBuffer("BDMV").append(File.separator).append("JAR").append(File.separator).append(existing.getJarFileIdString()).append(".jar");
      int         newVersion  = VFS.getVersion(PathFactory.getPathVfs(relPath.toString()));

      // Commit the jar IDs update
      if (newVersion != existingVersion) {
        // The replacement starts with no mounted apps. Its base ids are restored by the loop after
        // the merge.
        existing.unmountAll();
        JarInfo newJarInfo = new JarInfo(jarFileId_);
        jarInfoList.put(new Integer(jarFileId_), newJarInfo);
        newJarInfo.setVersion(newVersion);
      }
    }
  }

  /**
   * Disallow mount for all <code>JarInfos</code> being provided by an inactive <code>AppID</code>
   *
   */
  final static public void unmountUnusedJars(AppID[] runningAppIds_) {
    synchronized (jarInfoList) {
      if (!jarInfoList.isEmpty()) {
        for (Iterator i = jarInfoList.values().iterator(); i.hasNext();) {
          JarInfo ji = (JarInfo)i.next();
          // Each JarInfo keeps only those mounting AppIDs that appear in the running list.
          ji.unmountForTerminatedApps(runningAppIds_);
        }
      }
    }
  }

  /**
   * An empty list removes and unmounts every JarInfo. The next setMountableJars call rebuilds them
   * from scratch.
   */
  public final static void flush() {
    // Flush JarInfos
    setMountableJars(new JarMountInfo[0]);
    // Flush StreamMessages
    StreamMessageManager.flush();
  }

}
