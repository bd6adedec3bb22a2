/*
 * Runs the lifecycle of disc-based Java applications as a singleton. getInstance builds it, sets
 * many system properties, starts the native event queue and a command thread, and registers it for
 * native JPI events. jpiCommand wraps each event in a LifecycleCommand and queues it under
 * commandLock, and the command thread runs the commands one at a time: disc change, title select,
 * title change, stop, eject preparation or destroy. Select and change paths parse the title's BDJO
 * data, configure keys, user operations, native caching, scene size, default font and title
 * information, then have ApplicationManager stop and start titles. State changes go to registered
 * listeners and, once eventing is on, to native code.
 */
package com.philips.bluray.application.lifecycle;

import com.philips.bluray.application.bdjo.BDJOControl;
import com.philips.bluray.application.bdjo.BDJOParseException;
import com.philips.bluray.application.bdjo.BDJPlayListData;
import com.philips.bluray.application.bdjo.TableOfAccessiblePlayLists;
import com.philips.bluray.application.util.ReadersWriter;
import com.philips.bluray.event.UserEventFactory;
import com.philips.bluray.graphics.HSceneFrame;
import com.philips.bluray.graphics.devices.BDJDeviceManager;
import com.philips.bluray.io.PathFactory;
import com.philips.bluray.jvmbi.FontHandler;
import com.philips.bluray.jvmbi.ThreadControl;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJPolicy;
import com.philips.bluray.security.certificate.CertificateHandler;
import com.philips.bluray.security.certificate.RootCertificateList;
import com.philips.bluray.test.Assert;
import com.philips.bluray.ti.DiscManagerImpl;
import com.philips.bluray.ti.TIDatabase;
import com.philips.bluray.ui.FAASystem;
import com.philips.bluray.ui.FocusHandler;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;
import com.philips.util.nativeevents.NativeEventManager;
import com.philips.util.threadpool.ThreadPoolImpl;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Security;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.net.ssl.SSLSocketFactory;

import org.bluray.system.RegisterAccess;
import org.bluray.ti.DiscEjectedEvent;
import org.bluray.ti.DiscInsertedEvent;
import org.bluray.ti.DiscManager;
import org.dvb.application.AppsDatabase;
import org.dvb.test.DVBTest;
import org.dvb.ui.FontFactory;
import org.dvb.user.GeneralPreference;
import org.dvb.user.UserPreferenceManager;

/**
 * Singleton held in the static instance field; dispose clears that field, so a later getInstance
 * call builds and initializes a fresh manager and runs initProperties again.
 */
public class BDJManager implements Runnable, JPINativeEventListener, ListenerAdapter {
    /**
     * Source of native JPI events; init adds this object as its listener and dispose removes all
     * its listeners.
     */
    private ListenerManager nativeListenerManager = null;
    /**
     * Fans LifecycleEvents out to LifecycleListeners through transmitEvent; it is null after
     * dispose, which stateChange checks for.
     */
    private ListenerManager stateListenerManager;
    /**
     * getInstance sets it and dispose clears it; stateChange and queueCommand read it without
     * taking the class lock.
     */
    private static BDJManager instance;
    private ApplicationManager appManager = null;
    /**
     * Static so the static stateChange can read it; until setJPIEventing(true) runs, state changes
     * reach only Java listeners.
     */
    private static boolean eventingEnabled;
    /**
     * Result codes of executeDiscChange and executeSelect: FAILURE_BDJO when the BDJO data cannot
     * be read or parsed, START_OK for a plain select, CHANGE_OK for a disc or title change.
     */
    private int FAILURE_BDJO = 1;
    private int START_OK = 2;
    private int CHANGE_OK = 3;

    private static final String ENTNAME = BDJManager.class.getName();

    /**
     * Set by init; a second init call on the same object trips the assertion there.
     */
    private boolean initialized = false;
    /**
     * Loop condition of run; requestStop clears it under commandLock.
     */
    private boolean shouldContinue = true;
    /**
     * FIFO of pending LifecycleCommands guarded by commandLock; queueCommand appends and run
     * removes from index 0.
     */
    private Vector queue = null;

    private Thread commandThread = null;
    /**
     * Static monitor guarding queue and shouldContinue; run waits on it, and queueCommand and
     * requestStop notify it.
     */
    private static final Object commandLock = new Object();
    /**
     * Id and root digests of the disc whose applications are current; updateDisc compares and
     * replaces them, and resetDisc clears them on STOP.
     */
    private String currentDisc = null;
    private RootCertificateList.RootDigest[] currentDigest = null;
    private boolean disposed = false;

    /**
     * BDJO data of the title being started, replaced by each select or disc change and handed out
     * by getNewTitleBDJOControl.
     */
    private BDJOControl bdjoControl;

    /**
     * Cache list last passed to nCache; it is static, so it survives dispose, and executeSelect
     * compares against it to skip recaching.
     */
    private static String[] currentCacheList = null;

    /*
     * Property usage states
     */
    private static final int MANDATORY_DEFINED = 1;
    private static final int MANDATORY_NOT_DEFINED = 2;
    private static final int OPTIONAL = 3;
    private static final int OPTIONAL_BOOTTIME = 4;

    /**
     * Loads the native library before any native method can be called, joining java.library.path
     * and bluray.library.name, for example /opt/lib and libbd.so give /opt/lib/libbd.so. A failure
     * is only printed, so the class still loads and a later native call throws
     * UnsatisfiedLinkError.
     */
    static
    {
        String libname = System.getProperty("bluray.library.name");
        String path = System.getProperty("java.library.path");
        String libpathname = null;
        if (libname != null && path != null)
        {
            try
            {
                if (!libname.endsWith(File.separator))
                {
                    libpathname = new StringBuffer().append(path).append(
                    File.separator).append(libname).toString();
                }
                else
                {
                    libpathname = new StringBuffer().append(path).append(
                    libname).toString();
                }
                System.load(libpathname);
            }
            catch (Throwable e)
            {
                System.err.println(new StringBuffer().append(
                "Failed to load library :").append(libpathname).toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces System.err, only when bluray.redirect.system.err is exactly "true", with a stream
     * that copies each println call to Log.error under the tag System.err before writing to the
     * previous stream. Only println is mirrored; print, write and format reach the old stream
     * without being logged.
     */
    static void redirectSystemErr()
    {
        String redirectStderr = getProperty("bluray.redirect.system.err");
        if (redirectStderr != null && redirectStderr.equals("true"))
        {
            PrintStream tmp = new PrintStream(System.err)
            {
                public void println()
                {
                    Log.error("System.err", "");
                    super.println();
                }

                public void println(boolean x)
                {
                    Log.error("System.err", "" + x);
                    super.println(x);
                }

                public void println(char x)
                {
                    Log.error("System.err", "" + x);
                    super.println(x);
                }

                public void println(char[] x)
                {
                    Log.error("System.err", new String(x));
                    super.println(x);
                }

                public void println(double x)
                {
                    Log.error("System.err", "" + x);
                    super.println(x);
                }

                public void println(float x)
                {
                    Log.error("System.err", "" + x);
                    super.println(x);
                }

                public void println(int x)
                {
                    Log.error("System.err", "" + x);
                    super.println(x);
                }

                public void println(long x)
                {
                    Log.error("System.err", "" + x);
                    super.println(x);
                }

                public void println(Object x)
                {
                    Log.error("System.err", String.valueOf(x));
                    super.println(x);
                }

                public void println(String x)
                {
                    Log.error("System.err", x);
                    super.println(x);
                }
            };
            // Called from init, so the redirect is in place before the security policy and
            // applications are set up.
            System.setErr(tmp);
        }
    }
    /**
     * Main method of BDJManager
     * 
     * @param args
     */
    public static void main(String[] args)
    {
        try {
            if (System.getProperty("bluray.security.disable") != null) {
                System.err.println("!!!!! Security check on jars is disabled ");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        getInstance();
        setJPIEventing(true);
    }

    /**
     * Used to clean up the BDJManager
     */
    public void dispose()
    {
        // The disposed flag makes repeated calls do nothing. Steps run in order: stop the command
        // loop and action thread, drop the application manager and pending commands, deactivate
        // the scene, clear the singleton so queueCommand and stateChange stop using this object,
        // then stop native events and listeners before disposing components.
        if (!this.disposed)
        {
            if (commandThread != null)
            {
                requestStop();
            }
            ActionExecutionThread.stop();
            if (appManager != null)
            {
                appManager.dispose();
                appManager = null;
                // Commands still queued are discarded, not run.
                queue.removeAllElements();
            }
            HSceneFrame.deactivate();
            instance = null;
            // requestStop only asks and nothing joins the thread, so it is still alive here while
            // it finishes a command, and always when dispose runs on it from the DESTROY command.
            if (commandThread != null && commandThread.isAlive())
            {
                Log.warning(ENTNAME,
                    "bdjmanager command thread could not be stopped");
            }
            commandThread = null;
            nativeListenerManager.removeListeners();
            NativeEventManager.getInstance().stop();
            NativeEventManager.getInstance().destroy();
            stateListenerManager.removeListeners();
            stateListenerManager = null;
            disposeComponents();
            disposed = true;
            System.gc();

            // Runs last, after every component has been disposed. It gives each other non-daemon
            // thread up to 500 ms to end.
            killAllThreads();

            System.gc();
        }
    }

    /**
     * Interrupts every thread in the VM except the caller, starting from the root group so threads
     * of all groups are reached.
     */
    private void killAllThreads()
    {
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        /**
         * Find the root ThreadGroup
         */
        while (true)
        {
            if (root.getParent() != null)
            {
                root = root.getParent();
            }
            else
            {
                break;
            }
        }

        // activeCount is only an estimate and enumerate drops threads that do not fit, so the
        // array is ten times larger; found is the count actually stored, and the loop reads only
        // those.
        Thread[] allThread = new Thread[root.activeCount() * 10];
        int found = root.enumerate(allThread, true);
        Log.debug("KILLVM", "Kill Threads num: " + allThread.length);
        Log.debug("KILLVM", "My Name is: "
            + Thread.currentThread().getName());
        Thread curThread;
        for (int i = 0; i < found; i++)
        {
            curThread = allThread[i];
            Log.debug("KILLVM", "Check Thread: "
                + curThread.getName());
            if (curThread != null && curThread != Thread.currentThread())
            {
                try
                {
                    curThread.interrupt();
                    // Waits up to 500 ms for a live thread; one that ignores the interrupt is left
                    // to stopUserThreads. Daemon threads are only interrupted, never waited for.
                    if (curThread.isAlive() && !curThread.isDaemon())
                    {
                        curThread.join(500);
                        Log.debug("KILLVM",
                            "Timeout on join for thread "
                                + curThread.getName());
                        Thread.dumpStack();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Queue command will put the command on the internal queue
     * 
     * @param command
     *            LifecycleCommand command to be queued
     */
    private void queueCommand(LifecycleCommand command)
    {
        // The unlocked check is a quick exit; it is repeated under the lock because dispose may
        // clear instance in between. notifyAll wakes run at once instead of after its 100 ms wait.
        if (instance == null || queue == null)
        {
            return;
        }
        synchronized (commandLock)
        {
            if (instance == null || queue == null)
            {
                return;
            }
            instance.queue.addElement(command);
            commandLock.notifyAll();
        }
    }

    /**
     * Notify the BDJManager of a statechange
     * 
     * @param state
     *            new state of lifecycle
     * @param titleNumber
     *            current title number
     */
    static void stateChange(int state, int titleNumber)
    {
        // Native code hears of the state first, then Java listeners; listeners get the event even
        // while eventingEnabled is false.
        if (eventingEnabled)
        {
            nativeLifecycleStateChange(state, titleNumber);
        }

        // instance and its listener manager are read once into locals, so a dispose on another
        // thread that clears them between the null check and the use cannot cause a
        // NullPointerException.
        BDJManager stateChangeInstance = instance;
        if (stateChangeInstance != null)
        {
            LifecycleEvent evt = new LifecycleEvent(state, stateChangeInstance);
            ListenerManager manager = stateChangeInstance.stateListenerManager;
            if (manager != null)
            {
                manager.dispatchEvent(evt);
            }
        }
    }

    /**
     * Used by DESTROY after dispose: force-stops each live non-daemon thread except the caller,
     * the thread named main and threads whose names start with AWT. It works on the getAllThreads
     * snapshot, so it sees at most 200 threads.
     */
    private void stopUserThreads()
    {
        Thread me = Thread.currentThread();
        Iterator allIter = getAllThreads().iterator();
        Thread t;
        while (allIter.hasNext())
        {
            t = (Thread) allIter.next();
            if (t.isAlive() && !t.getName().startsWith("AWT")
                && !t.getName().equals("main") && !t.isDaemon()
                && !t.equals(me))
            {
                Log.warning(ENTNAME, "Userthread " + t.getName()
                    + " still running. It will be killed. ");
                try
                {
                    ThreadControl.stop(t);
                }
                catch (Throwable tr)
                {
                    // a thread that cannot be stopped is left running
                }
            }
        }
    }

    /**
     * Private constructor
     */
    private BDJManager()
    {
        // initialized is always false on a new object, so every construction, including one after
        // dispose, sets the system properties again before init runs.
        if (!initialized)
        {
            initProperties();
        }
        queue = new Vector();

        // Obtains the ActionExecutionThread singleton before init; dispose calls its stop.
        ActionExecutionThread.getInstance();
    }

    /**
     * Enables or disables forwarding of lifecycle state changes to native code
     * 
     * @param enable
     *            true to forward state changes
     */
    static void setJPIEventing(boolean enable)
    {
        eventingEnabled = enable;
    }

    /**
     * Logs the key's state through checkProperty first, so any warning reflects the value given at
     * launch, then sets the value inside doPrivileged. A null value is only checked, while a
     * non-null one is set even when MANDATORY_NOT_DEFINED just warned that the key already
     * existed.
     */
    private static void setProperty(final int mustDef, final String key,
        final String value)
    {
        checkProperty(mustDef, key);
        if (value != null)
        {
            AccessController.doPrivileged(new PrivilegedAction()
            {
                public Object run()
                {
                    return System.setProperty(key, value);
                }
            });
        }
    }

    /**
     * Reads a system property inside doPrivileged and returns null when the key is unset.
     */
    private static String getProperty(final String key)
    {
        return (String) AccessController.doPrivileged(new PrivilegedAction()
        {
            public Object run()
            {
                return System.getProperty(key);
            }
        });
    }

    /**
     * Only logs and changes nothing. Defined with MANDATORY_NOT_DEFINED gives a warning, undefined
     * with MANDATORY_DEFINED a warning, and undefined with OPTIONAL or OPTIONAL_BOOTTIME an info
     * line. Defined with any other state, and undefined with MANDATORY_NOT_DEFINED, log nothing.
     */
    private static void checkProperty(final int mustDef, final String key)
    {
        String result = (String) AccessController
            .doPrivileged(new PrivilegedAction()
            {
                public Object run()
                {
                    return System.getProperty(key);
                }
            });
        if (result != null && mustDef == MANDATORY_NOT_DEFINED)
        {
            Log.warning(ENTNAME, "Property : '" + key
                + "'already defined, this is forbidden");
        }
        else if (result == null)
        {
            if (mustDef == MANDATORY_DEFINED)
            {
                Log.warning(ENTNAME, "Property : '" + key
                    + "' not defined, this is mandatory");
            }
            else if (mustDef != MANDATORY_NOT_DEFINED)
            {
                Log.info(ENTNAME, "Property : '" + key
                    + "' not defined, but this is optional");
            }
        }
    }

    /**
     * Runs from the constructor, before init starts the policy, application manager and
     * components. The four root paths append a fixed directory name directly to bluray.disc.root
     * with no separator, so that root must end in one: /disc/ gives /disc/PRS, then made absolute.
     */
    private static void initProperties()
    {
        // set predefined referenced property
        setProperty(MANDATORY_DEFINED, "dvb.persistent.root", new File(
            new StringBuffer().append(System.getProperty("bluray.disc.root"))
                .append("PRS").toString()).getAbsolutePath());

        setProperty(MANDATORY_DEFINED, "bluray.jar.root", new File(
            new StringBuffer().append(System.getProperty("bluray.disc.root"))
                .append("JAR").toString()).getAbsolutePath());

        setProperty(MANDATORY_DEFINED, "bluray.vfs.root", new File(
            new StringBuffer().append(System.getProperty("bluray.disc.root"))
                .append("VFS").toString()).getAbsolutePath());

        setProperty(MANDATORY_DEFINED, "bluray.bindingunit.root", new File(
            new StringBuffer().append(System.getProperty("bluray.disc.root"))
                .append("BND").toString()).getAbsolutePath());

        setProperty(MANDATORY_DEFINED, "bluray.rccapability.release", "YES");
        setProperty(MANDATORY_DEFINED, "bluray.rccapability.holdandrelease",
            "YES");
        setProperty(MANDATORY_DEFINED, "bluray.rccapability.repeatonhold", "NO");
        // Set under MANDATORY_NOT_DEFINED, so a launch-time value draws a warning and is then
        // overwritten by the native channel count.
        setProperty(MANDATORY_NOT_DEFINED, "bluray.audiomixing.channels",
            new Integer(nativeGetNrOfSupportedInterActiveAudioChannels())
                .toString());
        setProperty(MANDATORY_DEFINED, "dvb.returnchannel.timeout", "");
        setProperty(MANDATORY_DEFINED, "mhp.profile.enhanced_broadcast", "YES");
        setProperty(MANDATORY_DEFINED, "mhp.profile.interactive_broadcast",
            "NO");
        setProperty(MANDATORY_DEFINED, "mhp.profile.internet_access", "NO");
        setProperty(MANDATORY_DEFINED, "mhp.eb.version.major", "1");
        setProperty(MANDATORY_DEFINED, "mhp.eb.version.minor", "0");
        setProperty(MANDATORY_DEFINED, "mhp.eb.version.micro", "3");
        setProperty(MANDATORY_DEFINED, "mhp.ib.version.major", "1");
        setProperty(MANDATORY_DEFINED, "mhp.ib.version.minor", "0");
        setProperty(MANDATORY_DEFINED, "mhp.ib.version.micro", "3");
        setProperty(MANDATORY_DEFINED, "mhp.ia.version.major", "1");
        setProperty(MANDATORY_DEFINED, "mhp.ia.version.minor", "0");
        setProperty(MANDATORY_DEFINED, "mhp.ia.version.micro", "3");

        // The profile is bits 16 to 19 of PSR31: for 0x30100, masking gives 0x30000 and shifting
        // right by 16 gives 3.
        int psr31value = RegisterAccess.getInstance().getPSR(RegisterAccess.PSR_PLAYER_PROFILE);
        int profile = (psr31value & 0xF0000) >> 16;
        Log.info(ENTNAME, "PSR31 value is " + psr31value + ", profile is "
            + profile);

        // Profile 0 gives p1 minor version 0 and any other profile 1. Only profile 3 sets
        // profile2, which adds bluray.profile.2=YES and p2 major 1; otherwise bluray.profile.2 is
        // only checked, not set, and p2 major is 0.
        boolean profile0 = (profile == 0) ? true : false;
        boolean profile2 = (profile == 3) ? true : false;

        setProperty(MANDATORY_NOT_DEFINED, "bluray.profile.1", "YES");
        setProperty(MANDATORY_NOT_DEFINED, "bluray.profile.2", (profile2) ? "YES"
            : null);
        setProperty(MANDATORY_NOT_DEFINED, "bluray.p1.version.major", "1");
        setProperty(MANDATORY_NOT_DEFINED, "bluray.p1.version.minor",
            (profile0) ? "0" : "1");
        setProperty(MANDATORY_NOT_DEFINED, "bluray.p1.version.micro", "0");
        setProperty(MANDATORY_NOT_DEFINED, "bluray.p2.version.major",
            (profile2) ? "1" : "0");
        setProperty(MANDATORY_NOT_DEFINED, "bluray.p2.version.minor", "0");
        setProperty(MANDATORY_NOT_DEFINED, "bluray.p2.version.micro", "0");

        setProperty(OPTIONAL, "bluray.library.name", null);

        setProperty(MANDATORY_DEFINED, "bluray.default.font.name", "SansSerif");
        setProperty(MANDATORY_DEFINED, "bluray.sd_720_576.supported", "NO");
        setProperty(MANDATORY_DEFINED, "bluray.sd_720_480.supported", "YES");
        setProperty(MANDATORY_DEFINED, "bluray.sd.default", "SD_720_576");

        // -- include havi
        setProperty(MANDATORY_DEFINED, "havi.specification.vendor", "Philips");
        setProperty(MANDATORY_DEFINED, "havi.specification.name", "");
        setProperty(MANDATORY_DEFINED, "havi.specification.version", "1.0.2");
        setProperty(MANDATORY_DEFINED, "havi.implementation.vendor", "Philips");
        setProperty(MANDATORY_DEFINED, "havi.implementation.version", "0.54");
        setProperty(MANDATORY_DEFINED, "havi.implementation.name", "");

        setProperty(OPTIONAL, "org.havi.ui.event.VK_COLORED_KEY_0.color", null);
        setProperty(OPTIONAL, "org.havi.ui.event.VK_COLORED_KEY_0.string", null);
        setProperty(OPTIONAL, "org.havi.ui.event.VK_COLORED_KEY_0.symbol", null);

        // These boot-time keys are only checked and logged, never set.
        checkProperty(OPTIONAL_BOOTTIME, "bluray.jvm.bufferedmode");
        checkProperty(OPTIONAL_BOOTTIME, "bluray.jvmlog.enable");
        checkProperty(OPTIONAL_BOOTTIME, "bluray.jvm.enableJarCaching");
        checkProperty(OPTIONAL_BOOTTIME, "flushThread");
        checkProperty(OPTIONAL_BOOTTIME, "content.types.user.table");
        checkProperty(OPTIONAL_BOOTTIME, "bluray.memory.relocate");
        checkProperty(OPTIONAL_BOOTTIME, "trustProxy");
        checkProperty(OPTIONAL_BOOTTIME, "directfb.input.enabled");
        checkProperty(OPTIONAL_BOOTTIME, "file.encoding");

        // Installs the SSL socket factory; it only has effect before the default SSL socket
        // factory is first created, which is done here: made on an xlet's first call, its
        // reflective creation would be refused for lack of the xlet's permissions.
        AccessController.doPrivileged(new PrivilegedAction()
        {
            public Object run()
            {
                Security.setProperty("ssl.SocketFactory.provider",
                    "com.philips.bluray.security.ssl.BDJSSLSocketFactory");
                SSLSocketFactory.getDefault();
                return null;
            }
        });
    }

    /**
     * Must run once per instance right after the constructor; getInstance does both under its
     * lock. The native event queue and command thread start before this object registers as a
     * native listener, so queued commands always have a running consumer. stateChange copes with
     * the short window before stateListenerManager exists.
     */
    private void init()
    {
        if (initialized)
        {
            Assert.check(false, "Initialization is allowed only once");
        }
        redirectSystemErr();
        BDJPolicy.init();
        appManager = new ApplicationManager();
        initialized = true;
        this.shouldContinue = true;
        Log.debug(ENTNAME, "Starting native event queue");
        NativeEventManager.getInstance().start();
        Log.debug(ENTNAME, "Starting BDJ manager command thread");
        commandThread = new Thread(this);
        // The thread name carries the class name, so it is easy to spot in the thread dumps of
        // DESTROY.
        commandThread.setName(getClass().getName() + ": commandThread");
        commandThread.start();
        nativeListenerManager = JPIListenerManagerFactory.getInstance()
            .getListenerManager();
        nativeListenerManager.addListener(this);
        stateListenerManager = new PlainListenerManager(this);
        initComponents();
    }

    /**
     * Used by the Lifecycle manager to add a custom listener
     * 
     * @param lifecycleListener
     *            the custom listener
     */
    void addStateChangedListener(LifecycleListener lifecycleListener)
    {
        // Throws NullPointerException after dispose, which sets stateListenerManager to null.
        this.stateListenerManager.addListener(lifecycleListener);
    }

    /**
     * Used by the Lifecycle manager to remove a given listener
     * 
     * @param lifecycleListener
     *            the listener that has to be removed
     */
    void removeStateChangedListener(LifecycleListener lifecycleListener)
    {
        // Same as adding: fails after dispose, when the listener manager is null.
        this.stateListenerManager.removeListener(lifecycleListener);
    }

    /**
     * Returns the unique instance of BDJManager
     * 
     * @return The unique instance of BDJManager
     */
    public static synchronized BDJManager getInstance()
    {
        // Synchronized, so concurrent first callers build only one manager. The field is assigned
        // before init, so threads reading instance without the lock, as queueCommand and
        // stateChange do, can see the object while init is still running.
        if (instance == null)
        {
            instance = new BDJManager();
            instance.init();
            System.err.println("INIT DONE!!!!");
        }
        return instance;
    }

    native static void nativeLifecycleStateChange(int state, int titleNumber);

    native static void nativeRequestTitleChange(int titleNumber,
        boolean menuCall);

    native static void nativeRequestStopTitle(boolean mayBlock);

    static void requestStopTitle(boolean mayBlock)
    {
        nativeRequestStopTitle(mayBlock);
    }

    /**
     * Hands the cache list to native code; callers hold the CacheLock write lock around it.
     */
    native static int nCache(String[] filenames);

    native static boolean nIsCached(String filename);

    native void nativeBDJManagerInitialized();

    native static void nativeBDJManagerDestroyed();

    /**
     * Command loop of commandThread. Each pass removes at most one command under commandLock and
     * runs it outside the lock, so jpiCommand can keep queuing during a long command. A command
     * removed after requestStop is dropped. The timed wait limits an unnoticed stop to about 100
     * ms, and an interrupt ends the loop with a warning.
     */
    public synchronized void run()
    {
        try
        {
            do
            {
                LifecycleCommand command = null;
                synchronized (commandLock)
                {
                    if (!queue.isEmpty())
                    {
                        command = (LifecycleCommand) queue.remove(0);
                    }
                }
                if (command != null && shouldContinue())
                {
                    executeCommand(command);
                }
                synchronized (commandLock)
                {
                    if (queue.isEmpty())
                    {
                        commandLock.wait(100);
                    }
                }
            }
            while (shouldContinue());
        }
        catch (InterruptedException e)
        {
            Log
                .warning(ENTNAME, e, "An error has occurred, see StackTrace.");
        }
    }

    /**
     * Forgets the current disc, so the next SELECT calls updateDisc again and the next digest
     * comparison has no old digests.
     */
    private void resetDisc()
    {
        currentDisc = null;
        currentDigest = null;
    }

    /*
     * Makes the inserted disc the current one. Returns true only when the root
     * digests of the new disc equal those of the previous disc.
     */
    private boolean updateDisc()
    {
        // Certificate handling and the root certificate list are told of the disc before its
        // digests are read; a null disc id leaves the new digests null.
        String discId = ((DiscManagerImpl) DiscManager.getDiscManager())
            .getCurrentDiscId();
        CertificateHandler.getInstance().updateDisc();
        RootCertificateList rcl = RootCertificateList.getInstance();
        rcl.updateDisc(discId);
        RootCertificateList.RootDigest[] newDigests = null;
        if (discId != null)
        {
            newDigests = rcl.getDiscRootDigests(discId);
        }
        Log.info(ENTNAME, "Old disc=" + currentDisc + ", new disc=" + discId);
        String oldDigestText = "";
        if (currentDigest != null)
        {
            for (int i = 0; i < currentDigest.length; i++)
            {
                oldDigestText += currentDigest[i] + "; ";
            }
            Log.info(ENTNAME, "old disc digests:" + oldDigestText);
        }
        else
        {
            Log.info(ENTNAME, "old dics digest empty");
        }
        if (newDigests != null)
        {
            String newDigestText = "";
            for (int i = 0; i < newDigests.length; i++)
            {
                newDigestText += newDigests[i] + "; ";
            }
            Log.info(ENTNAME, "new disc digests:" + newDigestText);
        }
        else
        {
            Log.info(ENTNAME, "new dics digest empty");
        }
        // Equality needs both arrays non-null and of the same length, and positions where either
        // entry is null are skipped: [A, null] and [A, B] count as equal, while a first disc, with
        // no old digests, never does.
        boolean eq = false;
        if (currentDigest != null && newDigests != null
            && currentDigest.length == newDigests.length)
        {
            boolean neq = false;
            for (int i = 0; i < newDigests.length && neq == false; i++)
            {
                if (newDigests[i] != null && currentDigest[i] != null)
                {
                    if (!newDigests[i].equals(currentDigest[i]))
                    {
                        neq = true;
                    }
                }
            }
            if (neq == false)
            {
                eq = true;
            }
        }
        // The new disc becomes current whatever the comparison gave.
        currentDigest = newDigests;
        currentDisc = discId;
        return eq;
    }

    /**
     * Executes the given lifecycle command.
     * 
     * @param command
     */
    private void executeCommand(LifecycleCommand command)
    {
        // Runs only on the command thread, one command at a time.
        switch (command.getCommand())
        {
            case LifecycleCommand.DISC_CHANGE:
            {
                // Title information of the old disc is cleared before the new disc is processed.
                TIDatabase.getInstance().clear();
                int i = executeDiscChange(command.getTitleNumber(), command
                    .getBdjo());
                // Any result but CHANGE_OK trips the assertion; FAILURE_BDJO is also logged as an
                // error.
                if (i != CHANGE_OK)
                {
                    if (i == FAILURE_BDJO)
                    {
                        Log.error(ENTNAME,
                            "Invalid BDJO-file or titleNumber");
                        Assert.check(false,
                            "Invalid BDJO-file or titleNumber");
                    }
                    else
                    {
                        Assert.check(false, "Unrecoverable error");
                    }
                }
            }
                break;
            case LifecycleCommand.PREPARE:
                // Applications are stopped before DiscEjectedEvent is sent, so listeners hear of
                // the eject after the title has ended.
                appManager.stopTitle(true, ApplicationManager.DISC_EJECT, null);
                DiscManagerImpl discManager = (DiscManagerImpl) DiscManager
                    .getDiscManager();
                DiscEjectedEvent discEjectedEvent = new DiscEjectedEvent(
                    discManager);
                discManager.receiveEvent(discEjectedEvent);
                break;
            case LifecycleCommand.SELECT:
            {
                // A first SELECT after start or STOP has no current disc, so its id and digests
                // are recorded before the title starts.
                if (currentDisc == null)
                {
                    updateDisc();
                }
                int i = executeSelect(command.getTitleNumber(), false, false,
                    command.getBdjo());
                // Without autostart executeSelect gives START_OK or FAILURE_BDJO; any other value
                // trips the assertion, and both failure cases then report IDLE for the title.
                if (i != START_OK)
                {
                    if (i != FAILURE_BDJO)
                    {
                        Assert.check(false, "Unrecoverable error");
                    }
                    stateChange(LifecycleState.IDLE, command.getTitleNumber());
                }
            }
                break;
            case LifecycleCommand.STOP:
                // Ends the title, then forgets the disc, so the next SELECT reads it afresh.
                appManager.stopTitle(true, ApplicationManager.BDJ_STOP, null);
                closeDVBTest();
                resetDisc();
                TIDatabase.getInstance().clear();
                break;
            case LifecycleCommand.CHANGE:
            {
                // CHANGE presumes a current disc from an earlier SELECT or DISC_CHANGE; memory is
                // collected before the new title's data is loaded.
                Assert.check(currentDisc != null, "current disc");
                Log.info(ENTNAME, "Executing garbage collect");
                System.gc();
                int i = executeSelect(command.getTitleNumber(), command
                    .isRestart(), true, command.getBdjo());
                if (i != CHANGE_OK)
                {
                    if (i == FAILURE_BDJO)
                    {
                        Log.error(ENTNAME,
                            "Invalid BDJO-file or titleNumber");
                        Assert.check(false,
                            "Invalid BDJO-file or titleNumber");
                    }
                    else
                    {
                        Assert.check(false, "Unrecoverable error");
                    }
                }
            }
                break;
            case LifecycleCommand.INFO:
                break;
            case LifecycleCommand.DESTROY:
                // dispose runs first; thread dumps before and after stopUserThreads record which
                // user threads were left and which survived, and native code is told of the
                // destruction last.
                dispose();
                dumpThreads();
                stopUserThreads();
                dumpThreads();
                nativeBDJManagerDestroyed();
                TIDatabase.getInstance().clear();

                break;
            default:
                Assert.check(false, "Invalid lifecycle command");
                break;
        }
    }

    /**
     * Handles a new disc: parse its BDJO for the title, keep or stop running applications
     * depending on whether root digests match the previous disc, rebuild caching and the
     * application database, configure graphics, font and title information, start the title, and
     * announce the insertion. A read or parse error returns FAILURE_BDJO before any of that; after
     * a good parse the result is CHANGE_OK.
     */
    private int executeDiscChange(int titleNumber, int bdjoNumber)
    {
        Vector bdjAppDataList;
        try
        {
            bdjoControl = new BDJOControl(bdjoNumber);
            DiscManagerImpl discManager = (DiscManagerImpl) DiscManager
                .getDiscManager();
            bdjAppDataList = bdjoControl.getBDJAppDataList(
                discManager.getCurrentDiscId(), titleNumber);
        }
        catch (IOException ioe)
        {
            Log.warning(ENTNAME, ioe,
                "IOException during execution Lifecycle command. Message:");
            return FAILURE_BDJO;
        }
        catch (BDJOParseException pe)
        {
            Log.warning(ENTNAME, pe,
                "ParseException during execution command. Message:");
            return FAILURE_BDJO;
        }
        Log.info(ENTNAME, "Changing disc, new disc has "
            + bdjAppDataList.size() + " applications");

        setInterestKeys(bdjoControl.getKeys());
        setUserOperations(!bdjoControl.getMenuCallMask(), !bdjoControl
            .getTitleSearchMask());

        String[] appCacheList = bdjoControl.getAppCacheList();
        // Matching digests keep running applications and pass them the new application list;
        // different or first-time digests stop them all.
        boolean sameDigests = updateDisc();
        if (!sameDigests)
        {
            appManager.stopTitle(true, ApplicationManager.DISC_CHANGE_STOP, null);
        }
        else
        {
            appManager
                .stopTitle(true, ApplicationManager.DISC_CHANGE_CONT, bdjAppDataList);
        }
        closeDVBTest();
        BDJPlayListData bdjPlayListData = bdjoControl.getBDJPlayListData();
        ArrayList mountableJars = new ArrayList();
        ArrayList mountableDirectories = new ArrayList();
        bdjoControl.getFilesAndDirectories(mountableDirectories,
            mountableJars);

        // Native caching and the new application database change together under the cache write
        // lock; here nCache runs every time, unlike executeSelect, which skips it for an unchanged
        // list.
        ReadersWriter lock = CacheLock.getReaderWriter();
        lock.writeLock();
        nCache(appCacheList);
        currentCacheList = appCacheList;
        List autostartApps = appManager.createDatabase(bdjAppDataList);
        lock.writeUnlock();

        // The scene size comes from the HAVi configuration id through getWidth and getHeight,
        // before the font is set on the frame.
        HSceneFrame.createInstance(getWidth(bdjoControl
            .getDefaultHAViConfigurationId()), getHeight(bdjoControl
            .getDefaultHAViConfigurationId()));
        BDJDeviceManager.setUpInitialConfiguration(bdjoControl
            .getDefaultHAViConfigurationId());
        setDefaultFont(bdjoControl.getDefaultFont());
        preloadTI(titleNumber, bdjoControl.getTableOfAccessiblePlayLists());
        appManager
            .publishNewMountableJars(bdjoControl.getMountableJars(), bdjAppDataList);
        appManager.startTitle(true,
            titleNumber, bdjPlayListData.getAccessToAllFlag(),
            bdjPlayListData.getAutostartFirstPlayListFlag(), bdjPlayListData
                .getListOfPlayListFileName(), true,
            mountableDirectories, mountableJars, autostartApps);

        DiscManagerImpl discManager = (DiscManagerImpl) DiscManager
            .getDiscManager();
        // DiscInsertedEvent is sent only after the title has been started.
        discManager.receiveEvent(new DiscInsertedEvent(discManager));

        return CHANGE_OK;
    }

    /**
     * True when there is no earlier list, the lengths differ, or any entry differs at the same
     * index; order counts, so [a, b] against [b, a] is a change. appCacheList and its entries must
     * not be null.
     */
    private boolean checkCacheChanged(String[] appCacheList)
    {
        if (currentCacheList == null)
        {
            return true;
        }
        if (appCacheList.length != currentCacheList.length)
        {
            return true;
        }
        for (int i = 0; i < appCacheList.length; i++)
        {
            if (!appCacheList[i].equals(currentCacheList[i]))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a five-character id is used: ***** selects the platform font named by
     * bluray.default.font.name, and any other, such as 00001, loads BDMV/AUXDATA/00001.otf under
     * the virtual file system root. The size is 26 unless the Default Font Size preference parses
     * as an integer. A null id, another length or any failure is only logged, and no font is set.
     */
    private void setDefaultFont(String fontId)
    {
        String fontName = System.getProperty("bluray.default.font.name");
        if (fontId != null && fontId.length() == 5)
        {
            int fontSize = 26;
            try
            {
                UserPreferenceManager upm = UserPreferenceManager
                    .getInstance();
                GeneralPreference pref = new GeneralPreference(
                    "Default Font Size");
                upm.read(pref);
                fontSize = Integer.parseInt(pref.getMostFavourite());
            }
            catch (Exception e1)
            {
                Log.warning(ENTNAME, e1,
                    "Couldn't get default font size");
            }
            try
            {
                Font font = null;
                if (fontId.equals("*****"))
                {
                    font = new Font(fontName, Font.PLAIN, fontSize);
                }
                else
                {
                    String path = PathFactory.getPath(PathFactory.getRootVfs(),
                        "BDMV/AUXDATA/" + fontId + ".otf");
                    File fontFile = new File(path);
                    FontFactory factory = new FontFactory(fontFile.toURL());
                    font = factory.createFont(fontName, Font.PLAIN, fontSize);
                }
                FontHandler.setDefaultFont(font);
                // Needs the frame, so HSceneFrame.createInstance must have run before this method.
                HSceneFrame.getInstance().setFont(font);
            }
            catch (Exception e1)
            {
                Log.warning(ENTNAME, e1,
                    "Couldn't set default font " + fontId);
            }
            return;
        }
        Log.warning(ENTNAME, "Couldn't set default font " + fontId);
    }

    /**
     * Starts a title: autostartFlag is false for SELECT and true for CHANGE, which first stops the
     * running title and frees graphics. The result is fixed up front, so every return after the
     * parse reports success, including early returns when isStopRequestPending reports an
     * interrupted start. A CHANGE interrupted after stopping the title returns CHANGE_OK with no
     * new title started; only a read or parse failure gives FAILURE_BDJO.
     */
    private int executeSelect(int titleNumber, boolean restart,
        boolean autostartFlag, int bdjoNumber)
    {
        int exitStatus = (autostartFlag) ? CHANGE_OK : START_OK;
        Vector bdjAppDataList = null;
        try
        {
            bdjoControl = new BDJOControl(bdjoNumber);
            DiscManagerImpl discManager = (DiscManagerImpl) DiscManager
                .getDiscManager();
            bdjAppDataList = bdjoControl.getBDJAppDataList(
                discManager.getCurrentDiscId(), titleNumber);
        }
        catch (IOException ioe)
        {
            Log.warning(ENTNAME, ioe,
                "IOException during execution Lifecycle command. Message:");
            return FAILURE_BDJO;
        }
        catch (BDJOParseException pe)
        {
            Log.warning(ENTNAME, pe,
                "ParseException during execution command. Message:");
            return FAILURE_BDJO;
        }

        // Checkpoint after each step; the stage text names the step just finished and only appears
        // in the debug log.
        if (isStopRequestPending("get appplication data list", autostartFlag))
        {
            return exitStatus;
        }

        if (autostartFlag)
        {
            Log.debug(ENTNAME, "The current title will be stopped.");
            // The new application list is passed along so the stop can take the next title's
            // applications into account.
            appManager.stopTitle(true, ApplicationManager.TITLE_CHANGE,
                bdjAppDataList);
            // Cached graphics are freed only if no application is left after the stop.
            disposeGraphics();
            System.gc();
            if (isStopRequestPending("stop title", autostartFlag))
            {
                return exitStatus;
            }
        }

        BDJPlayListData bdjPlayListData = bdjoControl.getBDJPlayListData();

        ArrayList mountableDirectories = new ArrayList();
        ArrayList mountableJars = new ArrayList();
        bdjoControl.getFilesAndDirectories(mountableDirectories,
            mountableJars);
        if (isStopRequestPending("get files and directories", autostartFlag))
        {
            return exitStatus;
        }
        setInterestKeys(bdjoControl.getKeys());
        setUserOperations(!bdjoControl.getMenuCallMask(), !bdjoControl
            .getTitleSearchMask());

        String[] appCacheList = bdjoControl.getAppCacheList();
        if (isStopRequestPending("get app chace list", autostartFlag))
        {
            return exitStatus;
        }
        // The application database is rebuilt on every select, while native caching is redone only
        // when checkCacheChanged finds a different list.
        ReadersWriter lock = CacheLock.getReaderWriter();
        lock.writeLock();
        /*
         * If cache list has not changed then dont load share lib once again in
         * JVM
         */
        if (checkCacheChanged(appCacheList))
        {
            nCache(appCacheList);
        }
        currentCacheList = appCacheList;
        List autostartApps = appManager.createDatabase(bdjAppDataList);
        lock.writeUnlock();

        if (isStopRequestPending("create app data database", autostartFlag))
        {
            return exitStatus;
        }
        HSceneFrame.createInstance(getWidth(bdjoControl
            .getDefaultHAViConfigurationId()), getHeight(bdjoControl
            .getDefaultHAViConfigurationId()));
        BDJDeviceManager.setUpInitialConfiguration(bdjoControl
            .getDefaultHAViConfigurationId());

        setDefaultFont(bdjoControl.getDefaultFont());

        if (isStopRequestPending("havi configuration", autostartFlag))
        {
            return exitStatus;
        }
        preloadTI(titleNumber, bdjoControl.getTableOfAccessiblePlayLists());

        if (isStopRequestPending("get playlists", autostartFlag))
        {
            return exitStatus;
        }
        appManager.publishNewMountableJars(bdjoControl.getMountableJars(),
            bdjAppDataList);

        if (isStopRequestPending("get mountable jars", autostartFlag))
        {
            return exitStatus;
        }
        // The first startTitle argument is autostartFlag here, false for SELECT, while
        // executeDiscChange always passes true.
        appManager.startTitle(autostartFlag,
            titleNumber, bdjPlayListData.getAccessToAllFlag(), bdjPlayListData
                .getAutostartFirstPlayListFlag(), bdjPlayListData
                .getListOfPlayListFileName(), true,
            mountableDirectories, mountableJars, autostartApps);
        if (isStopRequestPending("start title", autostartFlag))
        {
            return exitStatus;
        }
        return exitStatus;
    }

    /**
     * Loads title information synchronously on the command thread, so it is ready before
     * applications start.
     */
    private void preloadTI(int titleNumber,
        TableOfAccessiblePlayLists tableOfAccessiblePlayLists)
    {
        Log.info(ENTNAME, "Forcing preloading of title information");
        TIDatabase.getInstance().init();
        Log.info(ENTNAME, "Finished preloading of title information");
    }

    /**
     * Maps a HAVi configuration id to a scene width; with getHeight the pairs are 1: 1920x1080, 2:
     * 1280x720, 3: 720x480, 4: 720x576, 5: 720x480, 6: 960x540, and any other id 1920x1080.
     */
    private int getWidth(int haviResolution)
    {
        switch (haviResolution)
        {
            case 1:
                return 1920;
            case 2:
                return 1280;
            case 3:
                return 720;
            case 4:
                return 720;
            case 5:
                return 720;
            case 6:
                return 960;
            default:
                return 1920;
        }
    }

    /**
     * Must stay in step with getWidth, which lists the resulting sizes.
     */
    private int getHeight(int haviResolution)
    {
        switch (haviResolution)
        {
            case 1:
                return 1080;
            case 2:
                return 720;
            case 3:
                return 480;
            case 4:
                return 576;
            case 5:
                return 480;
            case 6:
                return 540;
            default:
                return 1080;
        }
    }

    /**
     * The field is assigned as soon as a BDJOControl is built, before the application list is
     * read, so after a failed read it can hold that title's control; it is null before the first
     * select or disc change.
     */
    BDJOControl getNewTitleBDJOControl()
    {
        return this.bdjoControl;
    }

    /**
     * Callers pass the negated BDJO masks, so a set mask arrives here as false.
     */
    private void setUserOperations(boolean disableMenu,
        boolean disableTitleSearch)
    {
        nativeSetUserOperations(disableMenu, disableTitleSearch);
    }

    /**
     * Unboxes the BDJO key list into an int array for native code; every element must be an
     * Integer, and an empty list sends an empty array.
     */
    private void setInterestKeys(List keys)
    {
        int size = keys.size();
        int[] interestKeys = new int[keys.size()];
        for (int i = 0; i < size; i++)
        {
            interestKeys[i] = ((Integer) keys.get(i)).intValue();
        }
        nativeSetInterestKeys(interestKeys);
    }

    /**
     * Logs name, daemon flag and liveness of each thread getAllThreads finds, at debug level.
     */
    private void dumpThreads()
    {
        Iterator allIter = getAllThreads().iterator();
        while (allIter.hasNext())
        {
            Thread t = (Thread) allIter.next();
            Log.debug(ENTNAME, "Thread :" + t.getName() + ", deamon="
                + t.isDaemon() + ", alive=" + t.isAlive());
        }
    }

    /**
     * Snapshot of up to 200 threads from the root group down; enumerate fills from index 0 and
     * drops threads beyond the array, so copying stops at the first null.
     */
    private Set getAllThreads()
    {

        Thread[] all = new Thread[200];
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        /**
         * Find the root ThreadGroup
         */
        while (true)
        {
            if (root.getParent() != null)
            {
                root = root.getParent();
            }
            else
            {
                break;
            }
        }

        root.enumerate(all, true);
        HashSet result = new HashSet();
        for (int i = 0; i < all.length; i++)
        {
            if (all[i] != null)
            {
                result.add(all[i]);
            }
            else
            {
                break;
            }
        }
        return result;
    }

    /**
     * Clearing the flag under commandLock and notifying wakes run, so the loop ends after its
     * current command; queued commands not yet taken are not run.
     */
    private void requestStop()
    {
        synchronized (commandLock)
        {
            shouldContinue = false;
            commandLock.notifyAll();
        }
    }

    private boolean shouldContinue()
    {
        return shouldContinue;
    }

    /**
     * Called for each native JPI event; it only wraps the command, title number, restart flag and
     * BDJO number and queues them, so the native event thread is not held up by lifecycle work.
     * After dispose queueCommand drops the command.
     */
    public void jpiCommand(JPINativeEvent event)
    {
        Log.debug(ENTNAME, "JPI event received. Command = "
            + event.getCommand() + ", titleNumber = "
            + event.getTitleNumber());
        queueCommand(new LifecycleCommand(event.getCommand(), event
            .getTitleNumber(), event.isRestart(), event.getBdjo()));
    }

    /**
     * Callback of the PlainListenerManager made in init: delivers one LifecycleEvent to one
     * LifecycleListener; the casts hold because only LifecycleListeners are added and stateChange
     * dispatches only LifecycleEvents.
     */
    public void transmitEvent(EventListener lifecycleListener,
        EventObject lifecycleEvent)
    {
        ((LifecycleListener) lifecycleListener)
            .stateChange((LifecycleEvent) lifecycleEvent);
    }

    /**
     * Runs at the end of init: thread pool first, then user-event handling, then the FAA system
     * and focus handling; disposeComponents undoes the last two and resets the disc manager.
     */
    private void initComponents()
    {
        ThreadPoolImpl.init();
        // The factory shares one store between the event manager and the native handler, and
        // enables "misc_userEvent" for the handler.
        UserEventFactory.getInstance().getEventManager();
        UserEventFactory.getInstance().getEventHandler();
        FAASystem.init();
        FocusHandler.init();
    }

    /**
     * Sends a fixed prompt to the DVBTest harness on title stop and disc change; an IOException is
     * logged, not passed on.
     */
    private void closeDVBTest()
    {
        try
        {
            DVBTest.prompt(null, 78298, "SelectDefaultMode");
        }
        catch (IOException e)
        {
            Log.error(ENTNAME, e, "Error closing DVBTest");
        }
    }

    /**
     * Cleans up loaded components
     */
    private void disposeComponents()
    {
        // Runs near the end of dispose, after native events and listeners have stopped.
        FAASystem.destroy();
        FocusHandler.destroy();
        DiscManagerImpl.reset();
    }

    /**
     * Dispose all cached graphics objects when no applications are left
     */
    private void disposeGraphics()
    {
        AppsDatabaseImpl db = ((AppsDatabaseImpl) AppsDatabase
            .getAppsDatabase());
        Log.info(ENTNAME, "About to dispose all graphics objects, db.size()="
            + db.size());
        // Only with an empty application database; the static disposeAllGraphics of an AWT
        // implementation class is reached by reflection and setAccessible. If the class or method
        // is absent or the call fails, the error is logged and the title change goes on.
        if (db.size() == 0)

        {
            Log.info(ENTNAME, "Disposing all graphics objects");
            try
            {
                Class cls = Class.forName("java.awt.DFBGraphics");
                try
                {
                    final Method mth = cls.getDeclaredMethod(
                        "disposeAllGraphics", new Class[] {});
                    mth.setAccessible(true);
                    // static method, so no target object is needed
                    mth.invoke(null, (Object[]) null);
                    Log.info(ENTNAME,
                        "Disposed all graphics objects");
                }
                catch (InvocationTargetException e)
                {
                    Throwable t = e.getTargetException();
                    Log.error(ENTNAME,
                        "invocation of DFBGraphics.disposeAllGraphics() failed: exception="
                            + e + ", cause=" + t);
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    Log.error(ENTNAME,
                        "invocation of DFBGraphics.disposeAllGraphics() failed: exception="
                            + e + ", cause=" + e.getMessage());
                    e.printStackTrace();
                }
                catch (SecurityException e)
                {
                    Log.error(ENTNAME, e);
                }
                catch (NoSuchMethodException e)
                {
                    Log.error(ENTNAME, e);
                }
            }
            catch (ClassNotFoundException e)
            {
                Log.error(ENTNAME, e);
            }
        }
    }

    /**
     * setInterestingKeys is called from different lifecycle events.
     */
    private native static void nativeSetInterestKeys(int[] keys);

    private native static void nativeSetUserOperations(boolean disableMenu,
        boolean disableTitleSearch);

    private native static int nativeGetNrOfSupportedInterActiveAudioChannels();

    private native static boolean nativeIsStopRequestPending();

    /**
     * <OL>
     * <LI>Check if a stop title request is pending
     * <LI>Change the state of the current application (if any), generate the
     * event and return
     * </OL>
     * A retval false from 'setLifecycleRunningState' means no Application state
     * change to generate.
     * 
     * @param stage
     *            - info to help track where in BDJManager processing we decided
     *            to return
     * @param autoStartFlag -
     *            true if title is changed
     * @return true if the current BDJManager call should return.
     */
    private boolean isStopRequestPending(String stage, boolean autoStartFlag)
    {
        // No native request gives false and processing goes on. A request whose state change
        // succeeds moves the state on to PLAYING and gives true, so the caller returns. A request
        // whose change setLifecycleRunningState refuses gives false, so processing continues
        // despite it.
        boolean retval = nativeIsStopRequestPending();
        if (retval)
        {
            // Request the application state change; true if the state changed
            if (autoStartFlag)
            {
                retval = appManager
                    .setLifecycleRunningState(LifecycleState.CHANGING_TITLE);
            }
            else
            {
                retval = appManager.setLifecycleRunningState(LifecycleState.STARTING);
            }
            if (retval)
            {
                appManager.setLifecycleRunningState(LifecycleState.PLAYING);
                Log
                    .debug(ENTNAME,
                        "Interrupted title change at: "
                            + stage);
            }
        }
        return retval;
    }

    public void stopApplication()
    {
        // The caller may be a thread of an xlet that the stop destroys: it is left running until
        // the stop has finished, and then ends with its xlet.
        Thread me = Thread.currentThread();
        ApplicationManager.stopping.add(me);
        // Unlike the command paths, which pass true, this stop runs on the caller's own thread,
        // not the command thread.
        appManager.stopTitle(false, ApplicationManager.BDJ_STOP, null);
        ApplicationManager.stopping.remove(me);
        // A true remove means the caller was put in spared during the stop; ThreadDeath then
        // unwinds its stack, and the default uncaught handler prints nothing for ThreadDeath.
        if (ApplicationManager.spared.remove(me))
        {
            throw new ThreadDeath();
        }
    }

}
