package com.philips.bluray.application.bdjo;

/**
 * BDJOParseException exception.
 */
public class BDJOParseException extends Exception {
  /**
   * BDJOParseException.
   *
   * @param message
   *          message.
   */
  public BDJOParseException(final String message) {
    // Keeps only a message; no cause is chained.
    super(message);
  }
}
