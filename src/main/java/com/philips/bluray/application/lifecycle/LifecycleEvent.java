package com.philips.bluray.application.lifecycle;

import java.util.EventObject;

/**
 * A new resting state of the application manager (0, 3 or 13, see LifecycleState).
 */
public class LifecycleEvent extends EventObject {

    private final int state;

    public LifecycleEvent(int state, Object source) {
        super(source);
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
