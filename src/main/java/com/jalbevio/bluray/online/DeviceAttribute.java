package com.jalbevio.bluray.online;

/**
 * Every call returns null, so callers must handle a missing binding ID.
 */
public class DeviceAttribute {

  // Device Binding ID
  public byte[] getDeviceBindingID() {return null;}
}
