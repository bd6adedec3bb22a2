/*
 * Extends AWT's FocusEvent with a transfer id that is kept only for events whose id is
 * FOCUS_TRANSFER. Every other id reports NO_TRANSFER_ID, and these events are never temporary.
 */
package org.havi.ui.event;

import java.awt.Component;
import java.awt.event.FocusEvent;

@SuppressWarnings("serial")
public class HFocusEvent extends FocusEvent {

    private int transfer;
    /**
     * The range holds the single id 2029, so the first id, the transfer id and the last id
     * coincide.
     */
    public static final int HFOCUS_FIRST = 2029;
    public static final int FOCUS_TRANSFER = 2029;
    public static final int HFOCUS_LAST = 2029;
    public static final int NO_TRANSFER_ID = -1;

    public HFocusEvent(final Component component, final int id) {
        this(component, id, NO_TRANSFER_ID);
    }

    public HFocusEvent(final Component component, final int id, final int transferId) {
        // Passes false as the temporary flag, which matches isTemporary.
        super(component, id, false);
        this.transfer = NO_TRANSFER_ID;
        // The transfer id is ignored for any other event id.
        if (id == FOCUS_TRANSFER) {
            this.transfer = transferId;
        }
    }

    public boolean isTemporary() {
        return false;
    }

    public int getTransferId() {
        return this.transfer;
    }

    @Override
    public String toString() {
        return getClass().getName() + "[source=" + this.source + ", id=" + this.id + ", transfer=" + this.transfer
                + "]";
    }
}
