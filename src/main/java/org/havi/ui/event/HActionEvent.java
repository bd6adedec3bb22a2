package org.havi.ui.event;

import java.awt.event.ActionEvent;

import org.havi.ui.HActionable;

/**
 * Action event of an HActionable; its id is ActionEvent.ACTION_PERFORMED.
 */
public class HActionEvent extends ActionEvent {

    public HActionEvent(HActionable source, int id, String command) {
        super(source, id, command);
    }
}
