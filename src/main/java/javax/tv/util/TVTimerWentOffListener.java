package javax.tv.util;

import java.util.EventListener;

/**
 * Classes wishing to receive notifications when a TVTimer "goes off" must
 * implement this interface.
 * 
 */
public interface TVTimerWentOffListener extends EventListener {

    /**
     * This method is called when a TVTimer is firing a <code>TVTimerSpec</code>
     * . The <code>TVTimerSpec</code> observed for going off is the one this
     * listener added itself to with <code>TVTimerSpec.addTVTimerWentOffListener</code>.
     * 
     * @param event
     *            the event that occurred.
     */
    public void timerWentOff(TVTimerWentOffEvent event);

}
