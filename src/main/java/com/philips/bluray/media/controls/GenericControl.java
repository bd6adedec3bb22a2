package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import java.awt.Component;
import java.lang.reflect.Proxy;

import javax.media.Control;
import javax.media.Controller;

/** Superclass of the classes that create Control objects. */
public abstract class GenericControl implements Control {

    /** The controller of the new control: may not be <code>null</code>. */
    private final Handler controller;

    /**
     * Builds a new <code>Control</code> with <code>controller</code> as
     * associated controller.
     *
     * @param controller the controller of the new control: may not be
     * <code>null</code>
     */
    protected GenericControl(Handler controller) {
        // Not checked for null here. The state queries below dereference it.
        this.controller = controller;
    }

    /** Defines the new control */
    public Component getControlComponent() {
        // These controls provide no AWT component.
        return null;
    } /* getControlComponent() */

    /**
     * Protected access to the controller for subclasses
     *
     * @return the associated controller
     */
    protected Handler getController() {
        return controller;
    } /* getController() */

    /**
     * Checks if the player is started or prefetched. (Only when the player is
     * prefetched, does it make sense to reserve resources that are required for
     * rendering and their associated handling.)
     *
     * @return <code>true</code> if and only if the associated player is
     * prefetched or started
     */
    public final boolean isPlayerActive() {
        // Prefetched counts as active as well as Started.
        return controller.getState() == Controller.Started || controller.getState() == Controller.Prefetched;
    } /* isPlayerActive() */

    /**
     * Checks if the player is started. (Certain applications require the
     * state Started while setting parameters.)
     *
     * @return <code>true</code> if and only if the associated player is
     * started
     */
    public final boolean isPlayerStarted() {
        return controller.getState() == Controller.Started;
    } /* isPlayerStarted() */


    /**
     * Default implementation.  Implements proper destruction procedures.
     */
    public void destroy() {
    } /* destroy() */

    /**
     * Default implementations. Overwrites {@link Object#equals}
     */
    public boolean equals(Object obj) {
      // A proxy is compared through the control it wraps, so a proxy around this instance equals
      // it. Otherwise equality is identity.
      if (obj instanceof Proxy) {
    	  final ControlProxy cp = (ControlProxy)Proxy.getInvocationHandler(obj);
    	  return super.equals(cp.getControl());
      }
      else {
    	  return super.equals(obj);
      }
    } /* equals(Object obj) */

    /**
     * Default implementations. Overwrites {@link Object#hashCode}
     */
    public int hashCode() {
        // Identity hash, consistent with equals because the unwrapped comparison is still
        // identity.
        return super.hashCode();
    } /* hashCode() */

} /* class GenericControl */
