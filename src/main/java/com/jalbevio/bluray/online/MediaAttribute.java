/*
 * Both accessors, for the volume ID and the PMSN, return null.
 */
package com.jalbevio.bluray.online;

public class MediaAttribute {

  // Volume ID
  public byte[] getVolumeID() {return null;}

  public byte[] getPMSN() {return null;}
}
