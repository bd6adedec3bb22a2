/*
 * The session id is ignored, getNonce returns null, and both permission methods return false.
 */
package com.jalbevio.bluray.online;

public class EnablePermission {

  public EnablePermission(int session_id) {
  }

  public byte[] getNonce() {
    return null;
  }

  public boolean setPermission(byte[] permissions)
    throws NullPointerException {
    return false;
  }

  public boolean checkPermission() { return false; }

}
