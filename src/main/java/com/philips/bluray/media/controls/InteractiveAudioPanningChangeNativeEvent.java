/*
 * Immutable event holding the left/right and front/rear panning reported by the native layer for
 * one player, with the native handler as source. The panning control ignores events whose player
 * id differs from its own, then caches both values and forwards them to listeners.
 */
package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

import java.util.EventObject;

/**
 * A JavaBean event holding native event properties for a panning change on the interactive audio stream.
 */
public final class InteractiveAudioPanningChangeNativeEvent
  extends EventObject {
    /**
     * Stored as received from the native layer; unlike the control's setters, no range check
     * against -1..1 is made here.
     */
    private final float frontRear;
    private final float leftRight;
    private final int playerID;  // javax.media.Player id

    /**
     * Argument order is leftRight then frontRear, matching the handler's postEvent call, even
     * though the fields are assigned in the other order.
     */
    public InteractiveAudioPanningChangeNativeEvent(
            NativeEventHandler source, float leftRight, float frontRear, int playerID ) {
        super( source );
        this.frontRear = frontRear;
        this.leftRight = leftRight;
        this.playerID = playerID;
    }

    public float getLeftRight() {
    	return leftRight;
    }
    
    public float getFrontRear() {
    	return frontRear;
    }


    public int getPlayerID() {
        return playerID;
    }

    public String toString() {
    	return new StringBuffer()
        .append( getClass().getName() )
        .append( "[source=" )
        .append( source )
        .append( ",leftRight=" )
        .append( leftRight )
        .append( ",frontRear=" )
        .append( frontRear )
        .append( ",playerID=" )
        .append( playerID )
        .append( "]" )
        .toString();
    }
}
