package org.havi.ui;

import java.awt.Component;

/**
 * A container whose children can be reordered in z; index 0 is in front.
 */
public interface HComponentOrdering {

    public Component addBefore(Component component, Component behind);

    public Component addAfter(Component component, Component front);

    public boolean popToFront(Component component);

    public boolean pushToBack(Component component);

    public boolean pop(Component component);

    public boolean push(Component component);

    public boolean popInFrontOf(Component move, Component behind);

    public boolean pushBehind(Component move, Component front);
}
