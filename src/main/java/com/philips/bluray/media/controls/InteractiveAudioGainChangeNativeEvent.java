/*
 * Immutable event carrying a gain in decibels and a player id, created with the native event
 * handler as its source. The gain control ignores events for other player ids and subtracts the
 * overall gain from the decibel value to get its own gain.
 */
package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

import java.util.EventObject;

public final class InteractiveAudioGainChangeNativeEvent extends EventObject {
    private final float  dB;
    private final int playerID;  // javax.media.Player id

    public InteractiveAudioGainChangeNativeEvent( NativeEventHandler source, float dB, int playerID ) {
        super( source );
        this.dB = dB;
        this.playerID = playerID;
    }

    public float getDb() {
        return dB;
    }

    public int getPlayerID() {
        return playerID;
    }

    public String toString() {
    	return new StringBuffer()
        .append( getClass().getName() )
        .append( "[source=" )
        .append( source )
        .append( ",dB=" )
        .append( dB )
        .append( ",playerID=" )
        .append( playerID )
        .append( "]" )
        .toString();
    }
}
