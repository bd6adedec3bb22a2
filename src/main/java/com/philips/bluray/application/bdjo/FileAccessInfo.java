package com.philips.bluray.application.bdjo;

import com.philips.bluray.io.UnsignedByteEnabledInputStream;

import java.io.IOException;

/**
 * FileAccessInfo.
 */
class FileAccessInfo {

    /**
     * Directory paths.
     */
  private String directoryPaths;

  /**
   * Get directory paths.
   * @return paths.
   */
  String getDirectoryPaths() {
    return directoryPaths;
  }

    /**
     * Validate if data is correct.
     * @return true if so.
     */
  private boolean isValid() {
    boolean valid = true;

    return valid;
  }

  /**
   * Read File access info.
   * @param is inputstream.
   * @exception IOException IOException.
   * @exception BDJOParseException BDJOParseException.
   */
  void read(final UnsignedByteEnabledInputStream is) throws IOException, BDJOParseException {

    // A 16-bit length prefix allows up to 65535 bytes of UTF-8 path text.
    int numBytes = is.readUnsignedInt16();

    byte[] dataArea = new byte[numBytes];
    is.read(dataArea);

    directoryPaths = new String(dataArea, "UTF-8");

    // Read pad byte for align on word boundary.
    if ((numBytes % 2) != 0) {
      is.readUnsignedByte();
    }

    // Validation method.
    if (!isValid()) {
      throw new BDJOParseException("Format error in FileAccessInfo");
    }
  }
}
