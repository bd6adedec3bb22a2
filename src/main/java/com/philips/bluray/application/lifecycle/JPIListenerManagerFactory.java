/*
 * Keeps one process-wide listener manager that receives host lifecycle commands through a
 * JPINativeEventHandler and hands each event to the registered listeners by calling jpiCommand.
 * The single instance is created when the class loads, so the manager already exists whenever
 * getListenerManager is called.
 */
package com.philips.bluray.application.lifecycle;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Singleton holding the listener manager of the host's lifecycle commands.
 */
public class JPIListenerManagerFactory implements ListenerManagerFactory {

    private static ListenerManagerFactory instance = new JPIListenerManagerFactory();

    private ListenerManager listenerManager = null;

    private JPIListenerManagerFactory() {
        listenerManager = new NativeListenerManager(new JPINativeEventHandler(), new ListenerAdapter() {
            // The casts mean every listener added here must implement JPINativeEventListener, and
            // every dispatched event must be a JPINativeEvent.
            public void transmitEvent(EventListener listener, EventObject event) {
                ((JPINativeEventListener) listener).jpiCommand((JPINativeEvent) event);
            }
        });
    }

    public static final ListenerManagerFactory getInstance() {
        return instance;
    }

    public synchronized ListenerManager getListenerManager() {
        return listenerManager;
    }
}
