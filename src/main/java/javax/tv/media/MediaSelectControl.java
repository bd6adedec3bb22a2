/*
 * Control for choosing which service components a player presents, each named by a locator.
 * Components can be added, removed, swapped one for another, or selected outright either singly or
 * as an array, and MediaSelectListeners can be registered and removed. Each operation reports a
 * bad locator, an unusable component, missing resources or a denied permission through its
 * declared exceptions.
 */
package javax.tv.media;

import javax.media.Control;
import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.InvalidServiceComponentException;

public interface MediaSelectControl extends Control {

    Locator[] getCurrentSelection();

    void add(Locator locator) throws InvalidLocatorException, InvalidServiceComponentException,
            InsufficientResourcesException, SecurityException;

    void addMediaSelectListener(MediaSelectListener mediaselectlistener);

    /**
     * Unlike add, replace and select, remove declares no InsufficientResourcesException.
     */
    void remove(Locator locator) throws InvalidLocatorException, InvalidServiceComponentException, SecurityException;

    void removeMediaSelectListener(MediaSelectListener mediaselectlistener);

    void replace(Locator fromComponent, Locator toComponent) throws InvalidLocatorException,
            InvalidServiceComponentException, InsufficientResourcesException, SecurityException;

    void select(Locator locator) throws InvalidLocatorException, InvalidServiceComponentException,
            InsufficientResourcesException, SecurityException;

    void select(Locator locators[]) throws InvalidLocatorException, InvalidServiceComponentException,
            InsufficientResourcesException, SecurityException;

}
