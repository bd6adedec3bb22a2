/*
 * Returns the mask table as a boolean array and registers UOMaskTableListener callbacks in
 * add/remove pairs.
 */
package org.bluray.media;

import javax.media.Control;

/**
 * Reports which user operations are masked.
 */
public interface UOMaskTableControl extends Control {

    boolean[] getMaskedUOTable();

    void addUOMaskTableEventListener(UOMaskTableListener listener);

    void removeUOMaskTableEventListener(UOMaskTableListener listener);
}
