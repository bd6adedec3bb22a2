package org.bluray.media;

import java.util.EventObject;

/**
 * Left<->Right Panning and Front<->Rear Fading changed
 * <p>
 * The panning change event provides information about
 * when Left<->Right Panning and/or Front<->Rear Fading change occur
 * in the JMF Player and the new panning value.  The purpose of this
 * event is to allow an application to update its user interface to match current
 * panning conditions.  Using this event in an application to perform
 * application-context dependent tasks may result in unexpected results and
 * should be avoided. This event has no <CODE>mediaTime</CODE>.
 */ 
public class PanningChangeEvent extends java.util.EventObject
{
    private final float balance;
    private final float fading;

    /**
     * Flags that Left<->Right panning and/or Front<->Rear Fading
     * has been changed.
     */
    public PanningChangeEvent(PanningControl panningControl, 
                              float balanceValue, 
                              float fadingValue)
    {
        // EventObject rejects a null source with IllegalArgumentException.
        super(panningControl);
        // Both values are stored as given, with no range check.
        balance = balanceValue;
	fading = fadingValue;
    }

    /**
     * Get the PanningControl that posted the event.
     *
     * @return The PanningControl that posted the event.
     * 
     * @see java.util.EventObject#getSource()
     */
    public Object getSource()
    {
        // Returns the inherited source field, which is the PanningControl passed to the
        // constructor.
        return source;
    }

    /**
     * Get the Left<->Right panning value.
     * 
     * @return The value of left right panning.
     */
    public float getLeftRight()
    {
        // Returns the balance value passed to the constructor.
        return balance;
    }

    /**
     * Get Front<->Rear fading value.
     *
     * @return The value of front rear fading.
     */
    public float getFrontRear()
    {
	// Returns the fading value passed to the constructor.
	return fading;
    }
}
