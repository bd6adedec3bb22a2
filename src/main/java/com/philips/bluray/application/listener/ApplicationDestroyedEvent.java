/*
 * Event carrying the class loader of a destroyed application to DestroyListener.destroy; its
 * source is whatever object dispatched it.
 */
package com.philips.bluray.application.listener;

import java.util.EventObject;

/**
 * {@code ApplicationDestroyedEvent} - application destroyed event.
 * 
 */
public class ApplicationDestroyedEvent extends EventObject {
    
    private final ClassLoader classLoader;
    
    public ApplicationDestroyedEvent(Object source, ClassLoader classLoader) {
        super(source);
        this.classLoader = classLoader;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

}
