/*
 * Holds one lifecycle command: a code from the constants below, a title number, a restart flag and
 * a bdjo value, all set in the constructor and only read afterwards.
 */
package com.philips.bluray.application.lifecycle;

public class LifecycleCommand {

    /**
     * Codes for the command argument; the constructor accepts any int without checking it against
     * these.
     */
    public static final int STOP = 1;
    public static final int SELECT = 2;
    public static final int CHANGE = 3;
    public static final int INFO = 4;
    public static final int DESTROY = 5;
    public static final int PREPARE = 6;
    public static final int DISC_CHANGE = 7;
    public static final int PREPARE_FOR_TITLE_CHANGE = 8;
    private final int bdjo;
    private int command;
    private int titleNumber;
    private boolean restart;

    public LifecycleCommand(int command, int titleNumber, boolean restart, int bdjo) {
	this.command = command;
	this.titleNumber = titleNumber;
	this.restart = restart;
	this.bdjo = bdjo;
    }

    /**
	 * @return the command
	 */
		public int getCommand() {
	    return command;
	}

	/**
	 * @return the restart
	 */
	public boolean isRestart() {
	    return restart;
	}

	/**
	 * @return the titleNumber
	 */
	public int getTitleNumber() {
	    return titleNumber;
	}

	public int getBdjo() {
	    return bdjo;
	}
}
