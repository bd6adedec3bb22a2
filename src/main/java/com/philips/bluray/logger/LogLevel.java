package com.philips.bluray.logger;

/**
 * The log levels, from DEBUG (lowest) to FATAL (highest).
 */
public class LogLevel {

    public static final int FATAL = 90;

    public static final int ERROR = 80;

    public static final int WARNING = 70;

    public static final int INFO = 60;

    public static final int DEBUG = 50;
}
