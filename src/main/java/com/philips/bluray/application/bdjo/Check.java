package com.philips.bluray.application.bdjo;

/**
 * Type check.
 */
public class Check {
  /**
   * Check that the string has a correct length and thats its a correct number representation.
   * @param string to check
   * @param len what length this string should have
   * @return a boolean
   */
  public static boolean isValidNumber(final String string, final int len) {
    boolean valid = true;

    // This will also cater for a null value.
    if ((string == null) || (string.length() != len)) {
      valid = false;
    }

    if (valid) {
      for (int i = 0; i < len; i++) {
        char currentChar = string.charAt(i);

        // Only ASCII '0' to '9' pass, e.g. ("0100", 4) is true, ("01a0", 4) is false and ("100",
        // 4) is false.
        if ((currentChar < 0x30) || (currentChar > 0x39)) {
          valid = false;
        }
      }
    }

    return valid;
  }

  /**
   * Convert an unsigned int to byte value.
   * @param input the value.
   * @return byte the byte.
   * @exception IllegalArgumentException IllegalArgumentException
   */
  public static byte convertUnsignedIntToByte(final int input) {
    // Limited to 0..127 so the cast never turns negative. 128 throws.
    if ((input < 0) || (input > 127)) {
      throw new IllegalArgumentException("invalid value");
    }

    return (byte) input;
  }

  /**
   * Convert a long to int value.
   * @param input the value.
   * @return int the int.
   * @exception IllegalArgumentException IllegalArgumentException
   */
  public static int convertLongToInt(final long input) {
    // The range check comes before the cast, so the value is never silently truncated.
    if ((input < Integer.MIN_VALUE) || (input > Integer.MAX_VALUE)) {
      throw new IllegalArgumentException("invalid value");
    }

    return (int) input;
  }
}
