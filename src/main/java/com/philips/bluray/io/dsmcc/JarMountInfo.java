package com.philips.bluray.io.dsmcc;

import java.util.Collection;

/**
 * Jar file id and base application ids of a mountable jar,
 * used while constructing the Set of JarInfos.
 *
 * @see JarInfo
 */
public final class JarMountInfo
{

  // Any sub JAR folder refers to a number (corresponding to
  // integer Jar_File_ID_#)
  private int jarFileId = 0;

  // AppIDs of the base application that may use the jar
  private Collection    baseAppIds     = null;

  /**
   * baseAppIds may be null, which JarInfo treats as no base application having access.
   */
  public JarMountInfo(final int jarFileId_, Collection baseAppIds_) {
      jarFileId     = jarFileId_;
      baseAppIds    = baseAppIds_;
  }

  public Collection getBaseAppIds() {
    return baseAppIds;
  }

  public int getJarFileId() {
    return jarFileId;
  }

}
