package com.philips.bluray.application.lifecycle;

import com.philips.bluray.application.util.ReadersWriter;

/**
 * The one lock that guards the jar cache and the applications database built from it.
 */
public class CacheLock {

    private static final ReadersWriter lock = new ReadersWriter();

    private CacheLock() {
    }

    public static ReadersWriter getReaderWriter() {
        return lock;
    }
}
