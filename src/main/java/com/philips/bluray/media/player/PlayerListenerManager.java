/*
 * Routes controller events to two listener sets, public controller listeners and internal
 * listeners, each with its own enable flag. postEvent delivers to the internal set first and then
 * to the public set, skipping any disabled set. postInternalEvent always reaches the internal set.
 * The flags are plain fields with no synchronization.
 */
package com.philips.bluray.media.player;

import com.philips.util.listener.ListenerManager;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;

public class PlayerListenerManager {
  
  private final ListenerManager controllerListenerManager;
  private final ListenerManager internalListenerManager;
  /**
   * Both flags start true, so events flow to both sets until disabled.
   */
  private boolean controllerEventsEnabled = true;
  private boolean internalEventsEnabled = true;
  
  public PlayerListenerManager(ListenerManager controller, ListenerManager internal) {
    controllerListenerManager = controller;
    internalListenerManager = internal;
  }
  
  public void enableControllerEvents() {
  	controllerEventsEnabled = true;
  }
  public void disableControllerEvents() {
  	controllerEventsEnabled = false;
  }
  public void enableInternalEvents() {
  	internalEventsEnabled = true;
  }
  public void disableInternalEvents() {
  	internalEventsEnabled = false;
  }
  /**
   * Internal listeners are notified before public ones, so they see each event first.
   */
  public void postEvent(ControllerEvent event) {
  	if (internalEventsEnabled)
    	internalListenerManager.dispatchEvent(event);
  	if (controllerEventsEnabled)
    	controllerListenerManager.dispatchEvent(event);
  }
  /**
   * Ignores internalEventsEnabled and never reaches public listeners.
   */
  public void postInternalEvent(ControllerEvent event) {
    internalListenerManager.dispatchEvent(event);
  }
  public void addListener(ControllerListener listener) {
    this.controllerListenerManager.addListener(listener);
  }
  public void removeListener(ControllerListener listener) {
    this.controllerListenerManager.removeListener(listener);
  }
  public void addInternalListener(ControllerListener listener) {
    this.internalListenerManager.addListener(listener);
  }
  public void removeInternalListener(ControllerListener listener) {
    this.internalListenerManager.removeListener(listener);
  }
  /**
   * Clears both listener sets but leaves the enable flags unchanged.
   */
  public void removeListeners() {
    this.controllerListenerManager.removeListeners();
    this.internalListenerManager.removeListeners();
  }
}
