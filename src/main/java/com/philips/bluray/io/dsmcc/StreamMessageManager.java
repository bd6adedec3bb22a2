/*
 * Turns a DSMCC object that is a stream event or a stream into a parsed message object, read from
 * the object's file content. The public entry point picks the kind. A class-synchronized helper
 * then looks up the object's canonical path in the matching map, if that map exists, and on a miss
 * parses a new message from the file. The helpers and maps are static, so all callers share them,
 * and flush empties both maps.
 */
package com.philips.bluray.io.dsmcc;

import com.philips.bluray.io.UnsignedByteEnabledInputStream;
import com.philips.bluray.logger.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.dvb.dsmcc.DSMCCObject;
import org.dvb.dsmcc.IllegalObjectTypeException;

public final class StreamMessageManager {
    /**
     * Both maps are keyed by canonical path and may be null, so each getter and flush checks for
     * null before use.
     */
    private static Map streamMessages;
    private static Map streamEventMessages;
    /**
     * Log tag, set to this class's name in the static block.
     */
    private static final String ENTNAME;
    
    public static final StreamMessage getStreamMessageInstance(final DSMCCObject dsmccObject) throws FileNotFoundException, IOException {
        StreamMessage streamMessage = null;
        // Stream events are tested first, so an object reporting both kinds is parsed as a
        // StreamEventMessage, and one reporting neither fails with IllegalObjectTypeException.
        if (dsmccObject.isStreamEvent()) {
            streamMessage = getStreamEventMessage(dsmccObject);
        }
        else {
            if (!dsmccObject.isStream()) {
                throw new IllegalObjectTypeException("StreamMesMgr: DSMCCObject is neither a DSMCCStream nor a DSMCCStreamEvent");
            }
            streamMessage = getStreamMessage(dsmccObject);
        }
        return streamMessage;
    }
    
    /**
     * Static synchronized, so this and getStreamEventMessage share the class lock and two lookups
     * never run at once.
     */
    private static final synchronized StreamMessage getStreamMessage(final DSMCCObject dsmccObject) throws FileNotFoundException, IOException {
        StreamMessage retVal = null;
        final String canonicalPath = dsmccObject.getCanonicalPath();
        if (StreamMessageManager.streamMessages != null) {
            retVal = (StreamMessage)StreamMessageManager.streamMessages.get(canonicalPath);
        }
        if (retVal == null) {
            retVal = new StreamMessage();
            // The stream is closed in finally, so a parse that throws still releases the file, and
            // the exception reaches the caller with no message returned.
            final FileInputStream fileInputStream = new FileInputStream(dsmccObject);
            try {
                retVal.parseStream(new UnsignedByteEnabledInputStream(fileInputStream));
            }
            finally {
                fileInputStream.close();
            }
        }
        return retVal;
    }
    
    private static final synchronized StreamEventMessage getStreamEventMessage(final DSMCCObject dsmccObject) throws FileNotFoundException, IOException {
        StreamEventMessage retVal = null;
        final String canonicalPath = dsmccObject.getCanonicalPath();
        if (StreamMessageManager.streamEventMessages != null) {
            retVal = (StreamEventMessage)StreamMessageManager.streamEventMessages.get(canonicalPath);
        }
        Log.debug(StreamMessageManager.ENTNAME, "streamMessages (should not be null) = " + StreamMessageManager.streamMessages);
        Log.debug(StreamMessageManager.ENTNAME, "retVal (should be null) = " + retVal);
        if (retVal == null) {
            retVal = new StreamEventMessage();
            final FileInputStream fileInputStream = new FileInputStream(dsmccObject);
            try {
                retVal.parseStream(new UnsignedByteEnabledInputStream(fileInputStream));
            }
            finally {
                fileInputStream.close();
            }
        }
        return retVal;
    }
    
    public static final void flush() {
        if (StreamMessageManager.streamMessages != null) {
            StreamMessageManager.streamMessages.clear();
        }
        if (StreamMessageManager.streamEventMessages != null) {
            StreamMessageManager.streamEventMessages.clear();
        }
    }
    
    static {
        ENTNAME = StreamMessageManager.class.getName();
    }
}
