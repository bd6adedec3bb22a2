package org.dvb.test;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.io.PathFactory;
import com.philips.bluray.io.dvb.PersistentDataArea;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.rootdigest.RootDigestMapper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import org.dvb.application.AppID;

/**
 * <p>
 * Utility class to allow Blu-ray Disc Java test applications to generate test results against the
 * to-be-tested Java platform, which may have no user input or output capabilities.
 * </p>
 * 
 * <p>
 * The expected usage is that at some time when a result is generated, a test program makes a call
 * to the {@link #log(String, int)} method with a String argument containing a test identifier and
 * an integer argument containing an error code. Alternatively, a String message can be used instead
 * of an error code.
 * </p>
 * 
 * <p>
 * At a later time when a designated result (usually a PASS or a FAIL message for the overall run)
 * is generated, a {@linkplain #terminate(String, int) terminate call} is made which records the
 * final test result.
 * </p>
 * 
 * <p>
 * The following call switches the class to its default mode:
 * <p>
 * 
 * <pre>
 * prompt(&quot;SelectDefaultMode&quot;, 78298, &quot;SelectDefaultMode&quot;);
 * </pre>
 * 
 * <p>
 * Following this call, the prompt and terminate methods provide default behavior which allows the
 * tests to be executed outside of the JBI environment.
 * </p>
 * 
 */

public class DVBTest {
    /** Test result = Passed */
    public final static int PASS = 0;

    /** Test result = Failed */
    public final static int FAIL = -1;

    /** Feature is optional, but not supported */
    public final static int OPTION_UNSUPPORTED = -2;

    /** Test is advisory, not definitive, or cannot be run without user intervention */
    public final static int HUMAN_INTERVENTION = -3;

    /** Test result could not be resolved */
    public final static int UNRESOLVED = -4;

    /** Test was not run */
    public final static int UNTESTED = -5;

    /**
     * Private constructor to prevent instantiation
     */
    private DVBTest() {
    }

    // for message logging
    private final static String TERMINATE_LOG_FILE = "DVBTestOutput.txt";
    /**
     * TERMINATE_LOG_FILE receives terminate results; PROMPT_LOG_FILE receives log and prompt lines.
     */
    private static final String PROMPT_LOG_FILE = "DVBTestLog.txt";
    /**
     * The root directory is looked up once and cached after the first successful lookup.
     */
    private static String rootdir = null;

    // Entity name used for error logging
    private final static String ENTNAME = DVBTest.class.getName();

    // guards the mode switch in prompt
    private final static Object lock = new Object();

    // OID of the application that wrote last
    private static int prevOID = -1;

    // Indicates the writers to persistent files
    private static PrintWriter promptWriter = null, termWriter = null;

    // to which platform we should log the execution logs
    // (to a manager or perform a local recording of results instead)
    private static boolean delegateToJbi = false;

    /**
     * Method to allow test applications to generate a string log message which may be interpreted
     * by the Java platform.
     * 
     * @param appid
     *            Unique application identifier - normally the applications AID (may be
     *            null).
     * @param message
     *            Message to be logged.
     * @exception IOException
     *                if there is an error reported.
     * @see #terminate
     * @see #log(String, int)
     */
    public static void log(String appid, String message) throws IOException {
        // A null appid or message is replaced with the text "null" before reaching native code.
        if (appid == null)
            appid = "null";
        if (message == null)
            message = "null";
        // The native call is made in both modes; the local file copy is written only in default
        // mode.
        DVBTest.nLogString(appid, message);
        if (!delegateToJbi)
            syncPrint(false, "Application= " + appid + " - message= " + message);
    }

    // for logging messages through the native platform
    private static native void nLogString(String appid, String message) throws IOException;

    /**
     * Method to allow test applications to generate integer log messages which may be interpreted
     * by the Java platform.
     * 
     * @param appid
     *            Unique application identifier - normally the applications AID (may be
     *            null).
     * @param message
     *            Message to be logged.
     * @exception IOException
     *                if there is an error reported.
     * @see #terminate
     * @see #log(String, String)
     */
    public static void log(String appid, int message) throws IOException {
        if (appid == null)
            appid = "null";
        // The native call is made in both modes; the local file copy is written only in default
        // mode.
        DVBTest.nativeLogInt(appid, message);
        if (!delegateToJbi)
            syncPrint(false, "Application= " + appid + " - no= " + message);
    }

    // for logging a report through the native platform
    private static synchronized native void nativeLogInt(String appid, int message)
            throws IOException;

    /**
     * Once a designated result has occurred, this method will be called.
     * 
     * @param appid
     *            Unique application identifier - normally the applications AID (may be null).
     * @param result
     *            See the result codes in this class: must be PASS, FAIL, OPTION_UNSUPPORTED,
     *            UNRESOLVED or UNTESTED.
     * @exception IOException
     *                if there is a reported error during processing.
     * @see #log
     */
    public static void terminate(String appid, int result) throws IOException {

        // The native side receives the caller's OID in decimal, or a fixed text when there is no
        // AppID. The result is written to the terminate file in either mode; without an AppID
        // there is no file, and an IOException is thrown.
        AppID callerAppId = AppInfo.getAppId();
        if (callerAppId != null) {
            DVBTest.nativeTerminate(Integer.toString(callerAppId.getOID()), appid, result);
        } else {
            DVBTest.nativeTerminate("No OID defined", appid, result);
        }
        syncPrint(true, appid + "#" + result);
    }

    private static native void nativeTerminate(String termId, String appid, int result)
            throws IOException;

    /**
     * General prompt method.
     * 
     * @param appid
     *            Unique application identifier - normally the applications AID (may be
     *            null).
     * @param no
     *            General prompt information (e.g. user input field number, applications steps
     *            used).
     * @param message
     *            Message to support the prompt.
     * @see #log(String, String)
     */
    public static void prompt(String appid, int no, String message) throws IOException {
        // The lock serializes prompt mode switches and prompt output; log and terminate do not
        // take it.
        synchronized (lock) {
            if (message == null)
                message = "null";
            String promptAppId = appid;
            if (promptAppId == null)
                promptAppId = "null"; // variable never used

            // These two number and message pairs are control commands. Only no and message are
            // compared. They switch the mode and are neither forwarded nor logged.
            if ((no == 78298) && ("SelectDefaultMode".equals(message))) {
                // Default behavior
                delegateToJbi = false;
                // Closing the writers on return to default mode makes the next write reopen its
                // file.
                if (promptWriter != null) {
                    promptWriter.close();
                    promptWriter = null;
                }
                if (termWriter != null) {
                    termWriter.close();
                    termWriter = null;
                }
            } else if ((no == 78299) && ("SelectJbiMode".equals(message))) {
                delegateToJbi = true;
            } else if (delegateToJbi) {
                // In delegating mode a prompt goes only to native code. In default mode it goes
                // only to the file, never to both.
                DVBTest.nativePrompt(appid, no, message);
            } else {
                syncPrint(false, appid + "#" + no + "-" + message);
            }
        }
    }

    // forwards the prompt to the native platform
    private static native void nativePrompt(String appid, int no, String message)
            throws IOException;

    // for writing messages to a log file of the calling application,
    // selected by the terminate flag
    private static void syncPrint(final boolean term, final String message) throws IOException {
        final AppID id = AppInfo.getAppId();
        // The files are named after the caller's OID, so without an AppID there is none to write.
        if (id == null)
            throw new IOException("No OID defined");
        // Writers belong to one application, so a change of OID closes the previous application's
        // writers. prevOID starts at -1, so the first call always counts as a change.
        if (id.getOID() != prevOID) {
            // New application: close the writers of the previous one
            prevOID = id.getOID();
            if (promptWriter != null) {
                promptWriter.close();
                promptWriter = null;
            }
            if (termWriter != null) {
                termWriter.close();
                termWriter = null;
            }
        }
        // term selects the terminate file; otherwise the log file is used.
        PrintWriter pw = (term ? termWriter : promptWriter);
        if (pw == null) {
            try {
                // doPrivileged makes the file and directory access run with this class's
                // permissions rather than the calling application's.
                pw = (PrintWriter) AccessController.doPrivileged(new PrivilegedExceptionAction() {

                    public Object run() throws IOException {
                        if (rootdir == null) {
                            rootdir = PathFactory.getRootPrs();
                            // The exception is raised inside run, so it reaches the caller wrapped
                            // in PrivilegedActionException.
                            if (rootdir == null)
                                throw new IOException("Rootdir not defined");
                        }
                        // The directory is named after the OID in hexadecimal. For example, OID
                        // 255 gives "/ff", and terminate writes "/ff/DVBTestOutput.txt" with "/"
                        // as separator.
                        String dir = File.separator + Integer.toHexString(id.getOID());
                        String filename =
                                dir + File.separator + (term ? TERMINATE_LOG_FILE : PROMPT_LOG_FILE);
                        int rootDirResult = 0, appDirResult = 0;
                        
                        String rootdigest = RootDigestMapper.getRootDigestADA(filename, true, true);
                        // The root is created first, then the per-OID directory. Non-zero codes
                        // are logged, and opening the file is still attempted.
                        rootDirResult = PersistentDataArea.createDir(rootdigest, "", 0, 0, false);
                        appDirResult = PersistentDataArea.createDir(rootdigest, dir, 0, 0, false);
                        
                        if ((rootDirResult != 0) || (appDirResult != 0)) {
                            // failures are only logged
                            Log.error(ENTNAME, "createDir rd=: " + rootdigest);
                            Log.error(ENTNAME, "for AppID=" + id + "returned:" + rootDirResult + "and:"
                                    + appDirResult);
                        }
                        PersistentDataArea dataArea = new PersistentDataArea();
                        
                        int createFileResult =
                                PersistentDataArea.createFile(rootdigest, filename,
                                        id.getOID(), id.getAID(), true);
                        // A createFile failure is only logged; the FileWriter below decides
                        // whether the call fails.
                        if (createFileResult != 0) {
                            // failures are only logged
                            String dirAndFile = File.separator + rootdigest + filename;
                            Log.error(ENTNAME, "create: " + dirAndFile);
                            Log.error(ENTNAME, "for AppID=" + id + "ret=:" + createFileResult);
                            Log.error(ENTNAME, "fileExists=" + dataArea.pass(dirAndFile));
                        }
                        String absname = rootdir + filename;
                        // Append mode makes lines accumulate across calls and across runs of the
                        // same application.
                        return new PrintWriter(new BufferedWriter(new FileWriter(absname, true)));
                    }
                });
                // ^ open in append mode
            } catch (PrivilegedActionException e) {
                // An IOException from run is rethrown as is. Any other exception is wrapped in a
                // RuntimeException carrying only its message.
                Throwable x = e.getException();
                Log.error(ENTNAME, "privileged " + e.getMessage());
                if (x != null) {
                    Log.error(ENTNAME, "cause " + x.getMessage() + ", instance="
                            + x.getClass().getName());
                }
                if (x instanceof IOException) {
                    throw (IOException) x;
                } else {
                    throw new RuntimeException(x.getMessage());
                }
            }
        }
        // Flushing before closing makes each line reach the file immediately; every call reopens
        // the file.
        pw.println(message);
        pw.flush();
        pw.close();
        // Writers are not kept between calls
        pw = null;
        // pw is null at this point, so the chosen writer field is left null after every write.
        if (term) {
            termWriter = pw;
        } else {
            promptWriter = pw;
        }
    }
}
