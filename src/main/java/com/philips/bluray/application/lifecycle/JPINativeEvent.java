package com.philips.bluray.application.lifecycle;

import java.util.EventObject;

/**
 * A lifecycle command from the host; the command codes are those of LifecycleCommand.
 */
public class JPINativeEvent extends EventObject {

    private final int command;

    private final int titleNumber;

    private final boolean restart;

    private final int bdjo;

    public JPINativeEvent(Object source, int command, int titleNumber, boolean restart, int bdjo) {
        super(source);
        this.command = command;
        this.titleNumber = titleNumber;
        this.restart = restart;
        this.bdjo = bdjo;
    }

    public int getCommand() {
        return command;
    }

    public int getTitleNumber() {
        return titleNumber;
    }

    public boolean isRestart() {
        return restart;
    }

    /**
     * @return number of the BDJO file of the title (BDMV/BDJO/nnnnn.bdjo)
     */
    public int getBdjo() {
        return bdjo;
    }

    public String toString() {
        return new StringBuffer().append(getClass().getName()).append("[command=").append(command)
                .append(",title=").append(titleNumber).append(",restart=").append(restart)
                .append(",bdjo=").append(bdjo).append("]").toString();
    }
}
