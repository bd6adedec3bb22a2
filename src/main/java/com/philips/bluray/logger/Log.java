package com.philips.bluray.logger;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Log provides static logging methods per entity and log level.
 * It uses a native library to implement the actual logging.
 * If an exception is logged it will be shown with its stacktrace.
 * Entities can be added to or removed from a filter list, and the
 * filtering itself can be enabled or disabled.
 */
public final class Log extends LogLevel {
    /**
     * VERBOSE decides DEBUGS and INFOS below. All these flags are compile-time constants, so code
     * a caller guards with one of them can be left out by the compiler when the flag is false.
     */
    private static final boolean VERBOSE = true;
    private static boolean entityFilter = false;
    /**
     * The log methods below use levels from 50 for debug up to 90 for fatal, so the starting
     * global level of 50 matches debug.
     */
    private static int globalLogLevel = DEBUG;
    /**
     * Created on the first addEntityToFilter call and null until then.
     */
    private static Hashtable entityList = null;
    private static final int CAPACITY = 100;
    
    /**
     * Directory prefixing the filenames in all emulator messages.
     * By default this is the current user directory.
     */
    public static final String FS_ROOT;

    /**
     * public final static boolean to flag the compiel process to include all fatal logging
     */
    public static final boolean FATALS = true;
    /**
     * public final static boolean to flag the compiel process to include all error logging
     */
    public static final boolean ERRORS = true;
    /**
     * public final static boolean to flag the compiel process to include all warning logging
     */
    public static final boolean WARNINGS = true;
    /**
     * public final static boolean to flag the compiel process to include all debug logging
     */
    public static final boolean DEBUGS = VERBOSE;
    /**
     * public final static boolean to flag the compiel process to include all info logging
     */
    public static final boolean INFOS = VERBOSE;

    static {
        // set property to current location
        String fsRoot = System.getProperty("user.dir");

        // Ensure a trailing separator so a filename can be appended directly, e.g. "/home/app"
        // becomes "/home/app/".
        if (!fsRoot.endsWith(File.separator)) {
            fsRoot += File.separator;
        }

        FS_ROOT = fsRoot;
        
    } //static 
    

    /**
     * Private method to perform the actual logging. The message is converted to a String and passed to the String
     * based log method, which calls the native logging
     */
    private static final void log(String entity, int level, Object message) {
        // A null message throws NullPointerException here, before anything reaches the native
        // side.
        log(entity, level, message.toString());
    } // log

    /**
     * Private method to perform the actual logging. All the other log methods will translate eventually to this String
     * based call, this implementation will call the native logging
     */
    private static final void log(String entity, int level, String message) {
        nPrint(entity, level, message);
    } // log

    /**
     * Private method to perform the actual logging. All the other exception log methods will translate eventually to
     * this call, this implementation will call the native logging
     */
    private static final void log(String entity, int level, Throwable t, String message) {
        // The trace is rendered into a string so the message and its stacktrace go out as one
        // native print: the message, a line separator, then "Stacktrace: " followed by the printed
        // trace.
        StringWriter st = new StringWriter();
        final PrintWriter pw = new PrintWriter(st);
        t.printStackTrace(pw);

        nPrint(entity, level, message + System.getProperty("line.separator") + "Stacktrace: " + st);
        // Closing after nPrint does not matter for the output, because the text was already taken
        // from the StringWriter when the message was built.
        pw.close();
    } // log

    /**
     * This method will enable or disable the filtering on entities (by entity/type) Be aware that if you enable
     * filtering without adding any entities no log ouput will be produced. See also the addEntityToFilter method.
     * 
     * @param enable enable/disable filtering
     */
    static final void setEntityFiltering(boolean enable) {
        // The Java flag and the native filter are set together. getEntityFiltering reads only the
        // Java copy.
        entityFilter = enable;
        nSetEntityFilter(enable);
    } // setEntityFiltering

    /**
     * This method returns the current entity filter state.
     * 
     * @return the enable/disable state of filtering
     */
    static final boolean getEntityFiltering() {
        return entityFilter;
    } // getEntityFiltering

    /**
     * This method will add an entity with its loglevel to the current filtering list.
     * 
     * @param entity string representing an entity to add
     * @param logLevel the loglevel to apply to the entity
     * @return returns true if the entity was added
     */
    static final boolean addEntityToFilter(String entity, int logLevel) {
        boolean isNew = false;

        // The table is created on first use with an initial capacity of CAPACITY entries.
        if (null == entityList) {
            entityList = new Hashtable(CAPACITY);
        } // if

        // A null entity is ignored and yields false. The native side is called only in the same
        // branch that stores the entry in the table.
        if (null != entity) {
            if (!entityList.containsKey(entity)) {
                // store the entity name with its loglevel
                entityList.put(entity, new Integer(logLevel));

                // call into native
                nAddEntity(entity, logLevel);
                isNew = true;
            } // if
        } // if

        return isNew;
    } // addEntityToFilter

    /**
     * This method will remove an entity out of the current filtering list.
     * @param entity string representation of the entity to remove
     * @return returns true if the entity was succesful found and removed
     */
    static final boolean removeEntityFromFilter(String entity) {
        boolean isFound = false;

        if (null != entity) {
            // The native removal runs even when the entity was not in the table. The result
            // reflects only the Java table.
            Object removedEntity = (null == entityList) ? null : entityList.remove(entity);
            nRemoveEntity(entity);

            if (null != removedEntity) {
                isFound = true;
            } // if
        } // if

        return isFound;
    } // removeEntityFromFilter

    /**
     * This method will perform an assertion, in case of a negative condition it will call fatal output.
     * 
     * @param entity string representation of the entity to use for logging
     * @param condition condition used to assert
     * @param message message send to output for entity
     */
    public static final void check(String entity, boolean condition, String message) {
        // A failed check only logs at fatal level. Nothing is thrown, and execution continues
        // after the call.
        if (!condition) {
            fatal(entity, message);
        } // if
    } // check

    /**
     * This method will set the loggers current loglevel.
     * @param logLevel logLevel to set logging to
     */
    static final void setLogLevel(int logLevel) {
        // The Java copy and the native level are set together. getLogLevel returns the Java copy.
        globalLogLevel = logLevel;
        nSetLogLevel(logLevel);
    } // setLogLevel

    /**
     * This method will return the loggers currently used loglevel.
     * @return the current loglevel
     */
    static final int getLogLevel() {
        return globalLogLevel;
    } // getLogLevel

    /**
     * This method will return the entity list currently used in filtering
     * @return entity list separated by comma
     */
    static final String dumpEntityList() {
        Enumeration entities = (null == entityList) ? new Hashtable().keys() : entityList.keys();
        StringBuffer buffer = new StringBuffer();

        // Every entry, including the last, is followed by ", ", and an empty table yields an empty
        // string. Order follows Hashtable enumeration, not insertion.
        while (entities.hasMoreElements()) {
            buffer.append(entities.nextElement());
            buffer.append(", ");
        } // while

        return buffer.toString();
    } // dumpEntityList

    /**
     * Private contructor to prevent instantiation of this class
     */
    private Log() {
    } // Log

    /**
     * This method will perform the actual logging to the core logging system. At this level only logging using strings
     * is implemented. The calling of this log method will cause a toString to be executed for any logging with
     * params different from a string based "message".
     * 
     * @param entity
     * @param message
     */
    static public final void fatal(String entity, String message) {
        // 90 is the highest level used here. error, warning, info and debug use 80, 70, 60 and 50.
        log(entity, FATAL, message);
    } // fatal - string

    /**
     * This method will perform the actual logging to the core logging system. At this level only logging using strings
     * is implemented. The calling of this log method will cause a toString to be executed for any logging with
     * params different from a string based "message".
     * 
     * @param entity
     * @param message
     */
    static public final void fatal(String entity, Object message) {
        log(entity, FATAL, message);
    } // fatal - object

    /**
     * This method will perform the actual logging to the core logging system. At this level only logging using strings
     * is implemented. The calling of this log method will cause a toString to be executed for any logging with
     * params different from a string based "message".
     * 
     * @param entity
     * @param message
     * @param t
     */
    static public final void fatal(String entity, Throwable t, String message) {
        log(entity, FATAL, t, message);
    } // fatal - throwable

    static public final void error(String entity, String message) {
        log(entity, ERROR, message);
    } // error

    static public final void error(String entity, Object message) {
        log(entity, ERROR, message);
    } // error

    static public final void error(String entity, Throwable t, String message) {
        log(entity, ERROR, t, message);
    } // error
    static public final void warning(String entity, String message) {
        log(entity, WARNING, message);
    } // warn

    static public final void warning(String entity, Object message) {
        log(entity, WARNING, message);
    } // warn

    static public final void warning(String entity, Throwable t, String message) {
        log(entity, WARNING, t, message);
    } // warn

    static public final void info(String entity, String message) {
        log(entity, INFO, message);
    } // info

    static public final void info(String entity, Object message) {
        log(entity, INFO, message);
    } // info

    static public final void info(String entity, Throwable t, String message) {
        log(entity, INFO, t, message);
    } // info

    static public final void debug(String entity, String message) {
        log(entity, DEBUG, message);
    } // debug

    static public final void debug(String entity, Object message) {
        log(entity, DEBUG, message);
    } // debug

    static public final void debug(String entity, Throwable t, String message) {
        log(entity, DEBUG, t, message);
    } // debug

    /**
     * Every log call ends here. Java applies no level or entity filtering before this call; that
     * state is only mirrored to native.
     */
    static private final native void nPrint(String entity, int logLevel, String message);

    static private final native void nAddEntity(String entity, int loglevel);

    static private final native void nRemoveEntity(String entity);

    static private final native void nSetLogLevel(int logLevel);

    static private final native void nSetEntityFilter(boolean enable);

} // Log
