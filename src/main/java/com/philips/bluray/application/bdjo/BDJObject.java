package com.philips.bluray.application.bdjo;

import com.philips.bluray.io.UnsignedByteEnabledInputStream;

import java.io.IOException;

/**
 * BDJOObject. Singleton class.
 */
class BDJObject {

  /**
   * Object instance.
   */
  private static BDJObject objectInstance = null;

  /**
   * Type indicator.
   */
  private static final String TYPE_INDICATOR_BDJO_FILE = "BDJO";

  /**
   * First Version number.
   */
  private static final String VERSION1_NUMBER_BDJO_FILE = "0100";

  /**
   * Second Version number.
   */
  private static final String VERSION2_NUMBER_BDJO_FILE = "0200";

  /**
   * Header bytes.
   */
  private static final long NUM_HEADER_BYTES = 48;

  /**
   * The typeindicator.
   */
  private String typeIndicator = null; // 4 bytes

  /**
   * The versionnumber.
   */
  private String versionNumber = null; // 4 bytes

  /**
   * Terminal info.
   */
  private TerminalInfo terminalInfo = null;

  /**
   * App cache info.
   */
  private AppCacheInfo appCacheInfo = null;

  /**
   * Table of playlists.
   */
  private TableOfAccessiblePlayLists tableOfAccessiblePlayLists = null;

  /**
   * Application management table.
   */
  private ApplicationManagementTable applicationManagementTable = null;

  /**
   * Key interest table.
   */
  private KeyInterestTable keyInterestTable = null;

  /**
   * File access information.
   */
  private FileAccessInfo fileAccessInfo = null;

  /**
   * Get BDJObject instance.
   *
   * @return a BDJObject instance.
   */
  static final synchronized BDJObject getInstance() {
    // A lazy singleton guarded by the class lock. Every read overwrites the fields of the one
    // shared instance.
    if (objectInstance == null) {
      objectInstance = new BDJObject();
    }

    return objectInstance;
  }

  /**
   * Get the app cache info.
   *
   * @return the AppCacheInfo instance.
   */
  final AppCacheInfo getAppCacheInfo() {
    return appCacheInfo;
  }

  /**
   * Get the AMT.
   *
   * @return ApplicationManagementTable.
   */
  final ApplicationManagementTable getApplicationManagementTable() {
    return applicationManagementTable;
  }

  /**
   * Get the fileaccessinfo.
   *
   * @return The info.
   */
  final FileAccessInfo getFileAccessInfo() {
    return fileAccessInfo;
  }

  /**
   * Get the key interest table.
   *
   * @return The table.
   */
  final KeyInterestTable getKeyInterestTable() {
    return keyInterestTable;
  }

  /**
   * Get the terminal info.
   *
   * @return the info.
   */
  final TerminalInfo getTerminalInfo() {
    return terminalInfo;
  }

  /**
   * Get type indicator.
   *
   * @return the indicator.
   */
  final String getTypeIndicator() {
    return typeIndicator;
  }

  /**
   * Get version number.
   *
   * @return the number.
   */
  final String getVersionNumber() {
    return versionNumber;
  }

  /**
   * Get the table of playlists info.
   *
   * @return the table info.
   */
  final TableOfAccessiblePlayLists
     getTableOfAccessiblePlayLists() {
    return tableOfAccessiblePlayLists;
  }

  /**
   * Read a bdjo.
   *
   * @param is
   *          input stream.
   * @exception IOException
   *              IOExcepiton.
   * @exception BDJOParseException
   *              BDJOParseException
   */
  void read(final UnsignedByteEnabledInputStream is) throws IOException,
          BDJOParseException {
    long startOfAppCache = 0;
    long startOfAcc = 0;
    long startOfAMT = 0;
    long startOfKeyInterestTable = 0;
    long startOfFileAccessInfo = 0;

    byte[] ti = new byte[4];
    is.read(ti);
    typeIndicator = new String(ti);

    byte[] vn = new byte[4];
    is.read(vn);
    versionNumber = new String(vn);

    // File length, not used.
    is.readUnsignedInt32();

    // Section offsets count from the start of the file and must follow the order in which the
    // sections are read below.
    startOfAppCache = is.readUnsignedInt32();

    startOfAcc = is.readUnsignedInt32();

    startOfAMT = is.readUnsignedInt32();

    startOfKeyInterestTable = is.readUnsignedInt32();

    startOfFileAccessInfo = is.readUnsignedInt32();

    // Extbd
    is.readUnsignedInt32();
    // hd
    is.readUnsignedInt32();

    // extapp
    is.readUnsignedInt32();

    // 4 bytes reserved for further use.
    is.readUnsignedInt32();

    // The header read so far is 4+4+4 + 5*4 + 4*4 = 48 bytes, matching NUM_HEADER_BYTES.
    terminalInfo = (TerminalInfo) createTerminalInfo();
    terminalInfo.read(is);

    long skipNow = 0;
    // The gap is the section start minus the end of the previous section. E.g. startOfAppCache 100
    // and a TerminalInfo size of 34 give 100-(48+34) = 18 bytes.
    skipNow = startOfAppCache - (NUM_HEADER_BYTES + terminalInfo.size());
    readPadding(is, skipNow);

    appCacheInfo = (AppCacheInfo) createAppCacheInfo();
    appCacheInfo.read(is);

    skipNow = startOfAcc - (startOfAppCache + appCacheInfo.size());
    readPadding(is, skipNow);

    tableOfAccessiblePlayLists = (TableOfAccessiblePlayLists) createTableOfAccessiblePlayLists();
    tableOfAccessiblePlayLists.read(is);

    skipNow = startOfAMT - (startOfAcc + tableOfAccessiblePlayLists.size());
    readPadding(is, skipNow);

    applicationManagementTable = (ApplicationManagementTable) createApplicationManagementTable();
    applicationManagementTable.read(is);

    skipNow = startOfKeyInterestTable
            - (startOfAMT + applicationManagementTable.size());
    readPadding(is, skipNow);

    keyInterestTable = (KeyInterestTable) createKeyInterestTable();
    keyInterestTable.read(is);

    skipNow = startOfFileAccessInfo
            - (startOfKeyInterestTable + keyInterestTable.size());
    readPadding(is, skipNow);

    fileAccessInfo = (FileAccessInfo) createFileAccessInfo();
    fileAccessInfo.read(is);

    // Runs after every section is parsed. The fields are already replaced when it throws.
    if (!isValid()) {
      throw new BDJOParseException("Format error in main part of BDJO");
    }
  }

  /**
   * Create a FileAccessInfo.
   *
   * @return the fileAccessInfo.
   */
  Object createFileAccessInfo() {
    // These factories are package-visible and not final, so a subclass can supply other section
    // objects. read casts each result to the expected type.
    return new FileAccessInfo();
  }

  /**
   * Create a KeyInterestTable.
   *
   * @return the KeyInterestTable.
   */
  Object createKeyInterestTable() {
    return new KeyInterestTable();
  }

  /**
   * Create an ApplicationManagementTable.
   *
   * @return the ApplicationManagementTable.
   */
  Object createApplicationManagementTable() {
    return new ApplicationManagementTable();
  }

  /**
   * Create a TableOfAccessiblePlayLists.
   *
   * @return the TableOfAccessiblePlayLists.
   */
  Object createTableOfAccessiblePlayLists() {
    return new TableOfAccessiblePlayLists();
  }

  /**
   * Create an AppCacheInfo.
   *
   * @return the AppCacheInfo.
   */
  Object createAppCacheInfo() {
    return new AppCacheInfo();
  }

  /**
   * Create TerminalInfo.
   *
   * @return the TerminalInfo.
   */
  Object createTerminalInfo() {
    return new TerminalInfo();
  }

  /**
   * Simple Validation method.
   *
   * @return a boolean to indicate if data is valid.
   */
  private final boolean isValid() {
    // Same rule as the playlist parser: "BDJO" with version "0100" or "0200".
    boolean valid = true;

    if (typeIndicator == null) {
      valid = false;
    }

    if (valid) {
      if (!typeIndicator.equals(TYPE_INDICATOR_BDJO_FILE)) {
      valid = false;
      }
    }

    if (valid) {
      if (versionNumber == null) {
      valid = false;
      }

      if (valid) {
        if (!versionNumber.equals(VERSION1_NUMBER_BDJO_FILE) && !versionNumber.equals(VERSION2_NUMBER_BDJO_FILE)) {
         valid = false;
        }
      }
    }

    return valid;
  }

  /**
   * Skip padding between sections, in 16 bit words.
   *
   * @param is
   *          input stream.
   * @param skipNow
   *          number of bytes to skip, must be even and not negative.
   * @exception IOException
   *              on a padding error.
   */
  private final void readPadding(final UnsignedByteEnabledInputStream is, final long skipNow)
          throws IOException {
    // A negative or odd gap throws IOException, not BDJOParseException. A gap of 6 reads three
    // 16-bit words.
    if ((skipNow < 0) || (skipNow % 2 != 0)) {
      throw new IOException("BDJObject padding error");
    }

    long skipWord = skipNow / 2;

    for (; skipWord > 0; skipWord--) {
      is.readUnsignedInt16();
    }
  }
}
