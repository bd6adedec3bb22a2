/*
 * Abstract event for a media selection change; its source is the Controller, and its payload is
 * the array of selected locators, kept and returned as the same reference.
 */
package javax.tv.media;

import java.util.EventObject;

import javax.media.Controller;
import javax.tv.locator.Locator;

abstract public class MediaSelectEvent extends EventObject {

    private final Locator selection[];

    public Controller getController() {
        return (Controller) getSource();
    }

    public Locator[] getSelection() {
        return selection;
    }

    public MediaSelectEvent(Controller source, Locator sels[]) {
        super(source);
        selection = sels;
    }

    public String toString() {
        // Appending the array prints its type and identity hash, not the locators it holds.
        return new StringBuffer().append(getClass().getName()).append("[source=").append(source).append(
                ", selection=").append(selection).append("]").toString();
    }

}
