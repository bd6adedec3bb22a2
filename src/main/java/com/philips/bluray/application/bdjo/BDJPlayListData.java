package com.philips.bluray.application.bdjo;

import java.util.List;

/**
 * Playlist internal data.
 */
public class BDJPlayListData {

    /**
     * Access to all.
     */
  private boolean accessToAllFlag;

    /**
     * Autostart first playlist.
     */
  private boolean autostartFirstPlayListFlag;

    /**
     * List of playlist filenames.
     */
  private List listOfPlayListFileName;

  /**
   * Constructor.
   * @param accessToFlag access to flag.
   * @param autostartFirstPlayListFlag autostart first flag.
   * @param listOfPlayListFileName playlist filenames.
   */
  public BDJPlayListData(final boolean accessToFlag,
    final boolean autostartFirstPlayListFlag,
    final List listOfPlayListFileName) {
    // The list reference is kept as given, so later changes to it show through the getter.
    this.accessToAllFlag = accessToFlag;
    this.autostartFirstPlayListFlag = autostartFirstPlayListFlag;
    this.listOfPlayListFileName = listOfPlayListFileName;
  }

    /**
     * Get the AccessToAll flag.
     * @return a boolean value.
     */
  public boolean getAccessToAllFlag() {
    return accessToAllFlag;
  }

    /**
     * Get the AutostartFirstPlaylist flag.
     * @return a boolean value.
     */
  public boolean getAutostartFirstPlayListFlag() {
    return autostartFirstPlayListFlag;
  }

  /**
   * Get the list with playlist filenames.
   * @return the list.
   */
  public List getListOfPlayListFileName() {
    return listOfPlayListFileName;
  }
}
