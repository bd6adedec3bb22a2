/*
 * Extends Clock and Duration with a numbered state lifecycle, listener registration and named
 * controls for a media controller.
 */
package javax.media;

public interface Controller extends Clock, Duration {

    /**
     * The state codes rise in steps of 100, from Unrealized (100) through Realizing, Realized,
     * Prefetching and Prefetched to Started (600).
     */
    int Prefetched = 500;
    int Prefetching = 400;
    int Realized = 300;
    int Realizing = 200;
    int Started = 600;
    int Unrealized = 100;
    
    Time LATENCY_UNKNOWN = null;
  
    void addControllerListener(ControllerListener controllerListener);
    
    void close();
    
    void deallocate();
    
    Control getControl(String s);
    
    Control[] getControls();
    
    int getState();
    
    Time getStartLatency();
    
    int getTargetState();
 
    void prefetch();
    
    void realize();
    
    void removeControllerListener(ControllerListener controllerlistener);
}
