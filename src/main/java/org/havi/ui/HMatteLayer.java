package org.havi.ui;

/**
 * A component or container that can carry an HMatte.
 */
public interface HMatteLayer {

    public void setMatte(HMatte m) throws HMatteException;

    public HMatte getMatte();
}
