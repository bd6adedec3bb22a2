package org.havi.ui;

/**
 * Marks an alpha matte; this platform supports none.
 */
public interface HMatte {
}
