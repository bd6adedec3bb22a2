package org.havi.ui;

/**
 * Thrown when a screen device configuration cannot be set.
 */
public class HConfigurationException extends Exception {

    public HConfigurationException() {
        super();
    }

    public HConfigurationException(String message) {
        super(message);
    }
}
