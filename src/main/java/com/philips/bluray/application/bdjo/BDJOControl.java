package com.philips.bluray.application.bdjo;

import com.philips.bluray.application.lifecycle.AppAttributesImpl;
import com.philips.bluray.application.lifecycle.AppIconImpl;
import com.philips.bluray.application.lifecycle.BDJEnv;
import com.philips.bluray.io.PathFactory;
import com.philips.bluray.io.UnsignedByteEnabledInputStream;
import com.philips.bluray.logger.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.BitSet;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.bluray.net.BDLocator;
import org.bluray.system.RegisterAccess;
import org.davic.net.InvalidLocatorException;
import org.dvb.application.AppID;

/**
 * BDJO Control.  Provides convenience methods for BDJObject.
 */
public class BDJOControl {

  /**
   * Tag passed to every Log call in this class.
   */
  private final String ENTNAME = getClass().getName();

  /**
   * With a "/" separator this is "/BDMV/JAR/". getFilteredAppCacheList puts it in front of each
   * app cache name.
   */
  private static final String JAR_DIR = new StringBuffer().append(
    File.separator).append("BDMV")
        .append(File.separator).append("JAR").append(File.separator)
        .toString();

  /**
   * AppCache Flags.
   */
  private static final int FALLBACK = 0xFF;

  /**
   * AppCache Flags.
   */
  private static final int WILDCARD = 0xFE;

  /**
   * Bdjo.
   */
  private BDJObject bdjo = BDJObject.getInstance();

  /**
   * Slash.
   */
  private static final String SLASH = "/";

  /**
   * Double dots.
   */
  private static final String DOTDOT = "..";

  /**
   * BDJOControl.
   */
  BDJOControl() {
  }

  /**
   * Creates a new instance of this class.
   *
   * @param titleNumber
   *          the title number.
   * @exception IOException
   *              IOException
   * @exception BDJOParseException
   *              BDJOParseException
   */
  public BDJOControl(final int titleNumber) throws IOException,
          BDJOParseException {
    // The title number becomes a five-digit zero-padded name, e.g. title 7 reads
    // BDMV/BDJO/00007.bdjo under the root VFS.
    String fixedName = getFixedName(titleNumber);
    String path = PathFactory.getPath(PathFactory.getRootVfs(),
        new StringBuffer().append("BDMV/BDJO/").append(fixedName)
        .append(".bdjo").toString());
    // Fills the shared BDJObject singleton. Every getter here reads that singleton, so reading
    // another title replaces what earlier instances return.
    readBDJObject(path);
  }

  /**
   * Get the fixed name.
   *
   * @param titleNumber
   *          the title number.
   * @return the fixed name.
   */
  static String getFixedName(final int titleNumber) {
    // Negative numbers are rejected because Integer.toString would put a minus sign into the file
    // name.
    if (titleNumber < 0) {
       throw new IllegalArgumentException("Invalid title number: "
          + titleNumber);
    }

    String name = Integer.toString(titleNumber);
    // At most five digits: 99999 is accepted, 100000 throws.
    if (name.length() > 5) {
       throw new IllegalArgumentException("Title number " + titleNumber
          + "contains more than 5 digits");
    }

    StringBuffer file = new StringBuffer(5);
    file.insert(0, name);

    // Pads on the left, e.g. 42 gives "00042"; 12345 stays unchanged.
    while (file.length() < 5) {
      file.insert(0, '0');
    }

    return file.toString();
  }

  /**
   * Get the BDJAppData list.
   *
   * @param serviceName
   *          the service name.
   * @param serviceNumber
   *          the service number.
   * @return the BDJAppData list.
   */
  public Vector getBDJAppDataList(final String serviceName,
          final int serviceNumber) {
    return getAppDataList(serviceName, serviceNumber);
  }

  /**
   * Get the BDJ Playlist Data.
   *
   * @return the playlist data.
   */
  public BDJPlayListData getBDJPlayListData() {
    // Retrieve and forward the data.
    TableOfAccessiblePlayLists table = bdjo
       .getTableOfAccessiblePlayLists();

    // The table is null until the singleton has read a BDJO file, so this call needs a prior
    // successful read.
    return new BDJPlayListData(table.isAccessToAllFlag(), table
        .isAutostartFirstPlayListFlag(), table
        .getListOfPlayListFileName());
  }

  /**
   * Get table of accessible playlists.
   *
   * @return the table.
   */
  public TableOfAccessiblePlayLists getTableOfAccessiblePlayLists() {
    return bdjo.getTableOfAccessiblePlayLists();
  }

  /**
   * Get keys.
   *
   * @return keys.
   */
  public List getKeys() {
    return bdjo.getKeyInterestTable().getKeys();
  }

  /**
   * TitleSearch mask.
   *
   * @return true when set.
   */
  public boolean getTitleSearchMask() {
    return bdjo.getTerminalInfo().isTitleSearchMask();
  }

  /**
   * MenuCall mask.
   *
   * @return true when set.
   */
  public boolean getMenuCallMask() {
    return bdjo.getTerminalInfo().isMenuCallMask();
  }

  /**
   * Get default font.
   *
   * @return the name.
   */
  public String getDefaultFont() {
    return bdjo.getTerminalInfo().getDefaultFontFileName();
  }

  /**
   * Default resolution.
   *
   * @return the default resolution.
   */
  public int getDefaultResolution() {
    return bdjo.getTerminalInfo().getDefaultHAViConfigurationId();
  }

  /**
   * Make filtered list.
   *
   * @return the filtered list.
   */
  public String[] getAppCacheList() {
    return getFilteredAppCacheList(bdjo.getAppCacheInfo());
  }

  /**
   * Filtered app cache list.
   *
   * @param appCacheInfo
   *          the app cache info.
   * @return the filtered list.
   */
  String[] getFilteredAppCacheList(final AppCacheInfo appCacheInfo) {
    String[] plain = getPlainFilteredAppCacheList(appCacheInfo);

    // Rewrites the array in place, e.g. "00000.jar" becomes "/BDMV/JAR/00000.jar" when the
    // separator is "/".
    for (int i = 0; i < plain.length; i++) {
      plain[i] = new StringBuffer().append(JAR_DIR).append(plain[i])
              .toString();
    }

    return plain;
  }

  /**
   * Plain filtered app cache list.
   *
   * @param appCacheInfo
   *          the app cache info.
   * @return the filtered list.
   */
  private String[] getPlainFilteredAppCacheList(
          final AppCacheInfo appCacheInfo) {
    List list = appCacheInfo.getListOfEntries();
    List slist = new Vector();

    // Player setting (PSR 18) to match entries against.
    int psr = RegisterAccess.getInstance().getPSR(RegisterAccess.PSR_MENU_DESCR_LANG_CODE);
    // Starts true so that a fallback entry at the head of the list is kept.
    boolean prevExcluded = true;
    int size = list.size();

    for (int i = 0; i < size; i++) {
      AppCacheInfoEntry entry = (AppCacheInfoEntry) list.get(i);

      // Determine flags
      byte[] b = entry.getLanguageCode().getBytes();
      int flagsOrRegion = 0;
      int language = 0;

      if (b.length == 3) {
        // Only three-byte codes form a value, as b[0]<<2 | b[1]<<1 | b[2] for the flags and packed
        // as b[0]<<16 | b[1]<<8 | b[2] for a language; any other length gives 0.
        flagsOrRegion = (b[0] << 2) | (b[1] << 1) | b[2];
        language = ((b[0] & 0xFF) << 16) | ((b[1] & 0xFF) << 8) | (b[2] & 0xFF);
      }

      // A fallback is dropped only when the last fallback, wildcard or PSR 18 match before it was
      // a match. Non-matching entries leave the flag unchanged, so [match, other, fallback] keeps
      // only the match.
      if (flagsOrRegion == FALLBACK) {
        if (prevExcluded) {
           slist.add(entry);
        }

        prevExcluded = true;
      } else if (flagsOrRegion == WILDCARD) {
         slist.add(entry);
         prevExcluded = true;
      } else if (language == psr) {
         slist.add(entry);
         prevExcluded = false;
      }

      // All other flags must be discarded, e.g. ignored.
    }

    // Kept entries stay in their list order.
    String[] plainFilteredAppCacheList = new String[slist.size()];
    int s = slist.size();

    for (int i = 0; i < s; i++) {
      AppCacheInfoEntry en = (AppCacheInfoEntry) slist.get(i);

      // Type 1 entries get ".jar" appended; other types keep the bare name, which
      // getFilesAndDirectories then treats as a plain file or directory.
      if (en.getEntryType() == 1) {
        plainFilteredAppCacheList[i] = new StringBuffer().append(
          en.getRefToName()).append(".jar").toString();
      } else {
        plainFilteredAppCacheList[i] = en.getRefToName();
      }
    }

    return plainFilteredAppCacheList;
  }

  /**
   * Files and directories from access info.
   *
   * @param fileList
   *          the fileList.
   * @param jarFileList
   *          the jarFileList.
   */
  public void getFilesAndDirectories(final List fileList, final List jarFileList) {
    AppCacheInfo appCacheInfo = bdjo.getAppCacheInfo();
    String[] list = getPlainFilteredAppCacheList(appCacheInfo);

    for (int i = 0; i < list.length; i++) {
      String jar = list[i];

      // Only the ".jar" suffix decides the list, so an entry of another type whose name already
      // ends in ".jar" also lands in jarFileList.
      if (jar.endsWith(".jar")) {
        jarFileList.add(PathFactory.getPath(PathFactory
            .getRootVfs(), new StringBuffer().append("BDMV/JAR/")
            .append(jar).toString()));
      } else {
        fileList.add(PathFactory.getPath(PathFactory
            .getRootVfs(), new StringBuffer().append("BDMV/JAR/")
            .append(jar).toString()));
      }
    }

    // Continue with the DirectoryPaths.
    FileAccessInfo fai = bdjo.getFileAccessInfo();
    // Paths are separated by ';'. StringTokenizer yields no empty tokens, so "a;;b" gives two
    // entries.
    StringTokenizer subDirs = new StringTokenizer(fai
            .getDirectoryPaths(), ";");
    while (subDirs.hasMoreTokens()) {
      String dir = subDirs.nextToken();

      // Registered absolute path ?
      if (dir.startsWith(SLASH)) {
        Log.warning(ENTNAME, "Slash used in fileaccessinfo. Skipped");
        continue;
      }

      if (dir.indexOf(DOTDOT) != -1) {
        Log.warning(ENTNAME, ".. used inf fileaccessinfo. Skipped");
        continue;
      }

      fileList.add(PathFactory.getPath(PathFactory.getRootVfs(), dir));
    }
  }

  /**
   * Read the BDJO object.
   *
   * @param file
   *          the file.
   * @exception IOException
   *              IOException
   * @exception BDJOParseException
   *              BDJOParseException
   */
  private void readBDJObject(final String file) throws IOException,
          BDJOParseException {
    FileInputStream fis = null;

    try {
      // Closing in finally releases the file even when parsing throws.
      fis = new FileInputStream(file);

      UnsignedByteEnabledInputStream ubeis=new UnsignedByteEnabledInputStream(fis);
      bdjo.read(ubeis);
    } finally {
      if (fis != null) {
        fis.close();
      }
    }
  }

  /**
   * Get user alternative app bin classpath settings.
   *
   * @param classpathExtension
   *          the classpath extension.
   * @return the classpath.
   */
  private String[] getClassPathExtention(final String classpathExtension) {
    // A null extension gives an empty array, never null.
    if (classpathExtension == null) {
      return new String[0];
    }

    StringTokenizer tokenizer = new StringTokenizer(classpathExtension, ";");
    // countTokens equals the loop count, so the array is filled exactly, e.g. "a;b" gives {"a",
    // "b"}.
    String[] paths = new String[tokenizer.countTokens()];
    int i = 0;
    while (tokenizer.hasMoreTokens()) {
      paths[i] = tokenizer.nextToken();
      i++;
    }

    return paths;
  }

  /**
   * Get the applications data.
   *
   * @param serviceName
   *          the service name.
   * @param serviceNumber
   *          the service number.
   * @return a vector.
   */
  private Vector getAppDataList(final String serviceName,
          final int serviceNumber) {
    Vector data = new Vector();

    int size = bdjo.getApplicationManagementTable()
       .getListOfApplications().size();

    for (int i = 0; i < size; i++) {
      boolean valid = false;

      ApplicationInfo ai = (ApplicationInfo) bdjo
          .getApplicationManagementTable().getListOfApplications()
          .elementAt(i);

      // Applications whose info or descriptor is not supported are skipped without a log entry.
      valid = ai.isSupported();

      if (valid) {
        int id = ai.getApplicationId();
        int oid = ai.getOrganizationId();

        ApplicationDescriptor ap = ai.getAppDescriptor();
        valid = false;
        valid = ap.isSupported();

        if (valid) {
          String apbd = ap.getBaseDirectory();
          String apcp = ap.getClasspathExtension();
          String cp = BDJEnv.getAbsoluteClassPaths(apbd, apcp);

          Log.debug(ENTNAME, new StringBuffer().append("Basedir= ")
              .append(apbd).append(", Classpath=").append(apcp)
              .toString());
          Log.debug(ENTNAME, new StringBuffer().append("cp=")
              .append(cp).toString());

          String initialClassName = ai.getAppDescriptor().getInitialClassName();
          int parameterCount = ap.getListOfParameters().size();
          String[] parameters = new String[parameterCount];
          for (int j = 0; j < parameterCount; j++) {
	              parameters[j] = (String) ap
                  .getListOfParameters().elementAt(j);
	          }

          // Not used further.
          BitSet biti = new BitSet();
          biti.set(ap.getApplicationIconFlags());

          // Icon.
          AppIconImpl aic = null;

          // An icon is built only for a non-blank locator. A locator that fails to parse leaves
          // aic null, and the application is still listed.
          if ((ap.getApplicationIconLocator() != null)
              && (!"".equals(ap.getApplicationIconLocator().trim()))) {
            try {
              String iconLocatorUrl = new StringBuffer().append(
                  "bd://JAR:").append(apbd).append("/").append(
                  ap.getApplicationIconLocator()).toString();
              BDLocator aicl = new BDLocator(iconLocatorUrl);
              Log.debug(ENTNAME, new StringBuffer().append(
                  "Icon locator form=").append(iconLocatorUrl).append(
                  ", result=").append(aicl).toString());
              aic = new AppIconImpl(aicl, makeBitSet(ap
                  .getApplicationIconFlags()));
            } catch (InvalidLocatorException e) {
              Log.warning(ENTNAME, new StringBuffer().append(
                  "Invalid icon locator :").append(
                  ap.getApplicationIconLocator()).toString());
              aic = null;
            }
          }

          BDLocator loc = null;
          String serviceLocatorUrl = null;
          try {
            serviceLocatorUrl = new StringBuffer().append("bd://")
                    .append(serviceName).append(".").append(
                        Integer.toHexString(serviceNumber)).toString();

            // Strip surrounding whitespace and control characters.
            serviceLocatorUrl = serviceLocatorUrl.trim();

            loc = new BDLocator(serviceLocatorUrl);
            Log.debug(ENTNAME, new StringBuffer().append(
                "Service locator = ").append(loc).toString());
          } catch (InvalidLocatorException e) {
            Log.error(ENTNAME, e, new StringBuffer().append(
                "Invalid service locator ").append(serviceLocatorUrl)
                .toString());
          }

          // Control code 1 means autostart. Binding values 0 and 1 are not service bound; any
          // other value is.
          boolean autostart = (ai.getApplicationControlCode() == 1);
          boolean serviceBound = (ap.getApplicationBinding() != 0)
                  && (ap.getApplicationBinding() != 1);

          AppID apid = new AppID(oid, id);

          Log.debug(ENTNAME, new StringBuffer()
              .append("Application appId=").append(apid).append(
                  " found. ServiceBound =").append(serviceBound)
              .append(", autostart=").append(autostart)
              .toString());

          // The binding is also passed as a separate flag that is true for any non-zero value.
          // Visibility counts as true for any non-zero value.
          AppAttributesImpl atts = new AppAttributesImpl(apid, ap
              .getListOfApplicationNames(), ap
              .getListOfApplicationLanguageCodes(), aic, ap
              .getApplicationBinding() != 0, serviceBound, ap
              .getApplicationPriority(), ap
              .getListOfApplicationProfiles(), loc, true, ap
              .getVisibility() != 0, parameters, apbd,
          getClassPathExtention(apcp));

          data.add(new BDJAppData(atts, cp, initialClassName, apbd, ai
              .getApplicationControlCode() == 1));
        }
      }
    }

    return data;
  }

  /**
   * Get the mountable Jars.
   *
   * @return the mountable Jars list.
   */
  public List getMountableJars() {
    List list = bdjo.getAppCacheInfo().getListOfEntries();

    List jars = new Vector();
    int size = list.size();

    for (int i = 0; i < size; i++) {
      AppCacheInfoEntry entry = (AppCacheInfoEntry) list.get(i);

      // Only type 1 entries are returned, without a ".jar" suffix and without the PSR 18
      // filtering.
      if (entry.getEntryType() == 1) {
        jars.add(entry.getRefToName());
      }
    }

    return jars;
  }

  /**
   * Make bitset.
   *
   * @param flags
   *          the flags.
   * @return the bitset.
   */
  private BitSet makeBitSet(final int flags) {
    // Only bits 0 to 15 are copied, e.g. flags 0x10005 set bits 0 and 2.
    BitSet bits = new BitSet(16);

    for (int i = 0; i < 16; i++) {
      if (((flags >> i) & 1) != 0) {
        bits.set(i);
      }
    }

    return bits;
  }

  /**
   * Return configured default HaVi configuration id.
   *
   * @return the haviId.
   */
  public int getDefaultHAViConfigurationId() {
    // Returns the same value as getDefaultResolution.
    return bdjo.getTerminalInfo().getDefaultHAViConfigurationId();
  }
}
