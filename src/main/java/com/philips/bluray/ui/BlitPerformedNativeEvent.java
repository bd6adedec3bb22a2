/*
 * Immutable event that carries a native animation context handle and the buffer index a blit
 * reported on. Its source is the NativeEventHandler that posted it.
 */
package com.philips.bluray.ui;

import com.philips.util.nativeevents.NativeEventHandler;

import java.util.EventObject;

public class BlitPerformedNativeEvent extends EventObject {

    private final long pFAAContext;

    private final int bufferIndex;

    public BlitPerformedNativeEvent(final NativeEventHandler source,
            final long faaContext, final int bufferIndex) {
        super(source);
        this.pFAAContext = faaContext;
        this.bufferIndex = bufferIndex;
    }

    public long getFAAContext() {
        return this.pFAAContext;
    }

    public int getBufferIndex() {
        return this.bufferIndex;
    }

    /**
     * Renders the class name, source, context handle and buffer index in one bracketed string.
     */
    public String toString() {

        return new StringBuffer().append(getClass().getName()).append(
                "[source=").append(source).append(",faacontext=").append(
                pFAAContext).append(",bufferIndex=").append(bufferIndex).append(
                "]").toString();

    }
}
