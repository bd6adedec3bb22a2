package com.philips.bluray.application.bdjo;

import com.philips.bluray.io.PathFactory;
import com.philips.bluray.io.UnsignedByteEnabledInputStream;
import com.philips.bluray.logger.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * BDJO Playlist parser.
 */
public class BDJOPlayListParser {

	/**
	 * Logging.
	 */
  private final String ENTNAME = getClass().getName();

  /**
   * Type indicator.
   */
  private static final String TYPE_INDICATOR_BDJO_FILE = "BDJO";

  /**
   * Supported versions.
   */
  private static final String[] SUPPORTED_VERSIONS = { "0100", "0200" };

    /**
     * bytes until playlist.
     */
  private static final int BYTES_UNTIL_PLAYLIST = 20;

    /**
     * The typeindicator.
     */
  private String typeIndicator = null; // 4 bytes

    /**
     * The versionnumber.
     */
  private String versionNumber = null; // 4 bytes

    /**
     * The tableOfAccessiblePlaylist.
     */
  private TableOfAccessiblePlayLists tableOfAccessiblePlayLists = null;

    /**
     * Constructor.
     */
  public BDJOPlayListParser() {
  }

    /**
     * Get the typeIndicator.
     * @return typeIndicator.
     */
  String getTypeIndicator() {
    return typeIndicator;
  }

    /**
     * Get the versionNumber.
     * @return versionNumber.
     */
  String getVersionNumber() {
    return versionNumber;
  }

    /**
     * Get the TableOfAccessiblePlayLists.
     * @return TableOfAccessiblePlayLists.
     */
  public final TableOfAccessiblePlayLists getTableOfAccessiblePlayLists() {
    return tableOfAccessiblePlayLists;
  }

    /**
     * Read the BDJO playlist.
     * @param titleNumber titlenumber.
     * @exception IOException IOException.
     * @exception BDJOParseException BDJOParseException.
     */
  public void read(final int titleNumber) throws IOException,
      BDJOParseException {
    // Uses the same five-digit name as BDJOControl, e.g. title 3 reads BDMV/BDJO/00003.bdjo.
    String fixedName = BDJOControl.getFixedName(titleNumber);
    String path = PathFactory.getPath(PathFactory.getRootVfs(),
        new StringBuffer().append("BDMV/BDJO/").append(fixedName).append(".bdjo")
            .toString());
    FileInputStream fis = null;
    UnsignedByteEnabledInputStream ubeis=null;
    try {
    fis = new FileInputStream(path);

    ubeis=new UnsignedByteEnabledInputStream(fis);

    read(ubeis);
    } finally {
        // If wrapping fails, ubeis stays null and the file stream is still closed.
        if(ubeis!=null){
            ubeis.close();
            ubeis=null;
        }
        if(fis!=null){
            fis.close();
            fis=null;
        }
    }
  }

      /**
       * Read the BDJO playlist.
       * @param is the inputstream.
       * @exception IOException IOException.
       * @exception BDJOParseException BDJOParseException
       */
  public void read(final UnsignedByteEnabledInputStream is) throws IOException,
          BDJOParseException {
    byte[] ti = new byte[4];
    // Four bytes each for type indicator and version, decoded with the default charset. They are
    // checked only after the playlist table is read.
    is.read(ti);
    typeIndicator = new String(ti);

    byte[] vn = new byte[4];
    is.read(vn);
    versionNumber = new String(vn);

    // skip file length and start of app cache.
    is.readUnsignedInt32();

    // Start of the app cache, unused here.
    is.readUnsignedInt32();

    // The table offset counts from the start of the file.
    long startOfAcc = is.readUnsignedInt32();

    long skipUntilPlaylist=0;
    // startOfAcc is counted from the file start; BYTES_UNTIL_PLAYLIST bytes are read already.
    skipUntilPlaylist = startOfAcc - BYTES_UNTIL_PLAYLIST;

    // The header read so far is 4+4+3*4 = 20 bytes. An offset of 20 skips nothing; 18 throws.
    if (skipUntilPlaylist < 0) {
      Log.warning(ENTNAME,
              "Invalid format for startaddress table of accessible playlists");

      throw new BDJOParseException(
              "invalid format for "
                + "startaddress table of accessible playlists");
    }
        do{
        //skip might not skip the required amount
        //of data, but returns the amount of data skipped so
        //we can use that information to update skipUntilPlaylist
        //and then call skip again.
            long skipped = is.skip(skipUntilPlaylist);
            skipUntilPlaylist-=skipped;

        }while(skipUntilPlaylist>0);

    tableOfAccessiblePlayLists = new TableOfAccessiblePlayLists();
    tableOfAccessiblePlayLists.read(is);

    // Type and version are checked last, so a foreign file can fail inside the table read before
    // this check.
    if (!isValid()) {
      throw new BDJOParseException("Format error in main part of BDJO");
    }
  }

  /**
   * Validation method.
   * @return a boolean to indicate if data is valid.
   */
  private final boolean isValid() {
    // Valid only when the indicator is "BDJO" and the version is "0100" or "0200".
    boolean valid = true;

    if ((typeIndicator == null) || (!typeIndicator.equals(TYPE_INDICATOR_BDJO_FILE))) {
       valid = false;
    } else {
      if (versionNumber == null) {
        valid = false;
      } else {
        boolean supported = false;
        int i = 0;

        while (i < SUPPORTED_VERSIONS.length) {
          if (SUPPORTED_VERSIONS[i].equals(versionNumber)) {
             supported = true;
          }

          i++;
        }

        if (!supported) {
          valid = false;
        }
      }
    }

    return valid;
  }

  /**
   * Return flag indicating whether all playlists shall be accessible
   * for the BDJAVA application.
   * @return a boolean.
   */
  public boolean isAccessToAllFlag() {
     // These delegates throw NullPointerException until a read has reached the playlist table.
     return getTableOfAccessiblePlayLists().isAccessToAllFlag();
  }

    /**
    * Return flag indicating whether the first playlist is started
    * automatically.
    * @return a boolean.
    */
  public boolean isAutostartFirstPlayListFlag() {
    return getTableOfAccessiblePlayLists().isAutostartFirstPlayListFlag();
  }

    /**
     * Get the list of playlist filenames.
     * @return list of strings.
     */
  public List getListOfPlayListFileName() {
    return getTableOfAccessiblePlayLists().getListOfPlayListFileName();
  }

    /**
     * Get the number of accessible playlists.
     * @return the number.
     */
  public int getNumberOfAccPlayLists() {
    return getTableOfAccessiblePlayLists().getNumberOfAccPlayLists();
  }
}
