/*
 * Runs one lifecycle step of an Xlet application against an Application and reports the outcome
 * back to it. The steps are load, init, pause, start, destroy, remove or a failure notice.
 * execute() asks the Application which step to run for the requested action code, brackets the
 * Xlet call with an InvocationTable registration, and dispatches to a private executeX method.
 * Each of those calls the Xlet inside a privileged block, then calls the matching Application
 * callback (xletLoaded, xletInitialized and so on) with this action. On failure, reportXletError
 * logs the error and, except for destroy, calls notifyFailure; the from-state is recorded on the
 * first execute that gets past the deleted check.
 */
package com.philips.bluray.application.lifecycle;

import com.philips.bluray.application.invocation.InvocationTable;
import com.philips.bluray.io.dsmcc.JarInfo;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJClassLoader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletStateChangeException;

import org.dvb.application.AppID;

/**
 * Represents a Xlet action
 */
final class XletAction {

    /**
     * Action codes. execute switches on the code the Application maps the requested one to, and
     * toString and getDescription turn codes into names.
     */
    static final int INVALID = 0;

    static final int LOAD_XLET = 1;

    static final int INIT_XLET = 2;

    static final int PAUSE_XLET = 3;

    static final int START_XLET = 4;

    static final int DESTROY_XLET = 5;

    static final int RESUME_XLET = 6;

    static final int UNLOAD_XLET = 7;

    // Disposes the application without calling the Xlet
    static final int SILENT_DESTROY_XLET = 8;

    // Used to send REMOVE notifications
    static final int REMOVE_XLET = 9;

    /**
     * The requested action code as given to the constructor; the step actually run is the value
     * returned by application.getAction(action).
     */
    private final int action;

    /**
     * State of the application when this action first executed. It is set once from
     * application.getState() while it still holds the sentinel, then left unchanged for
     * getFromState and toString.
     */
    private int fromState;

    /**
     * Set only by executeDestroy, when a conditional destroy is refused with
     * XletStateChangeException; while it is true the Application is not told the Xlet was
     * destroyed. Nothing in this class clears it.
     */
    boolean interruptedDestroy = false;

    private final Application application;

    /**
     * Passed to destroyXlet. It also decides whether a refusal from the Xlet is honoured (false)
     * or ignored (true).
     */
    private final boolean unconditional;

    /**
     * Log tag taken from the runtime class name.
     */
    private final String ENTNAME = getClass().getName();

    
    /**
     * Destroy requests made through this constructor are unconditional.
     */
    XletAction(Application app, int action) {
        this(app, action, true);
    }


    /**
     * The sentinel 8 stored in fromState is the same value as SILENT_DESTROY_XLET, which is the
     * constant execute compares against to detect it.
     */
    XletAction(Application app, int action, boolean unconditional) {
        application = app;
        this.unconditional = unconditional;
        this.action = action;
        // 8 marks the from-state as not yet known
        fromState = 8;
    }


    int getFromState() {
        return fromState;
    }


    int getAction() {
        return action;
    }


    Application getApplication() {
        return application;
    }


    AppID getAppID() {
        return application.getAppID();
    }

    
    /**
     * Executes the action on the application.
     * 
     */
    void execute() {
        Log.debug(ENTNAME, "@@@@@ Executing action " + 
                  action + " for xlet, appID=" + 
                  application.getAppID() +
                  ", isDeleted=" + application.isDeleted());

        // If the Application is destroyed, we don't want to send
        // any further actions.
        if (application.isDeleted()) {
            return;
        }

        // The switch below runs on what the Application maps this action to, not on action itself.
        // An INVALID result is reported through notifyFailure with the requested code.
        int idx = application.getAction(action);
        
        // If the from-state is still undefined, take the current one
        if (fromState == XletAction.SILENT_DESTROY_XLET) {
            fromState = application.getState();
        }

        // Executes action on application/Xlet
        switch (idx) {
            case LOAD_XLET: {
                
                // The id returned here is needed to deregister the call afterwards. When the
                // application is already marked for deletion the Xlet is not called, but
                // registration and deregistration still happen.
                int id = InvocationTable.registerCall(InvocationTable.TYPE_PROXY_LOAD,
                                                      -1);
                
                if (!application.willBeDeleted()) {
                    executeLoad();
                }
                
                InvocationTable.deregisterCall(id);
                break;
            }
            case INIT_XLET: {

                int id = InvocationTable.registerCall(InvocationTable.TYPE_PROXY_INIT,
                                                      -1);

                if (!application.willBeDeleted()) {
                    executeInit();
                }
                
                InvocationTable.deregisterCall(id);
                break;
            }
            case PAUSE_XLET: {
                
                int id = InvocationTable.registerCall(InvocationTable.TYPE_PROXY_PAUSE,
                                                      -1);

                if (!application.willBeDeleted()) {
                    executePause();
                }
                
                InvocationTable.deregisterCall(id);
                break;
            }
            case START_XLET: {
                
                int id = InvocationTable.registerCall(InvocationTable.TYPE_PROXY_START,
                                                      -1);
                
                if (!application.willBeDeleted()) {
                    executeStart();
                }
                
                InvocationTable.deregisterCall(id);
                break;
            }
            case DESTROY_XLET: {
                
                int id = InvocationTable.registerCall(InvocationTable.TYPE_PROXY_DESTROY,
                                                      -1);

                // Unlike load, init, pause and start, destroy runs even when the application is
                // marked for deletion.
                executeDestroy();

                InvocationTable.deregisterCall(id);
                break;
            }
            case REMOVE_XLET: {
                // No Xlet call is made; the Application alone handles the removal notification.
                application.xletRemoved();
                break;
            }
            case SILENT_DESTROY_XLET: {
                // Goes straight to the same xletDestroyed callback that executeDestroy uses after
                // calling the Xlet.
                application.xletDestroyed(this);
                break;
            }
            case INVALID: {
                // Passes the requested action, not idx (which is INVALID here), to notifyFailure.
                application.notifyFailure(action);
                break;
            }
            // the unloadXlet is not implemented
            case UNLOAD_XLET:
                // the resumeXlet action is not handled
            case RESUME_XLET:
                // something is seriously wrong in the xlet state machine
            default:
                // UNLOAD_XLET and RESUME_XLET fall through to here, so they throw just like any
                // unknown code.
                throw new IllegalArgumentException("Incorrect action type: "
                    + idx);
        }

    }

    
    /**
     * In case of errors report them and remove the xlet.
     */
    private void reportXletError(Throwable e, int idx, boolean removeApp) {

        // Logs the failing step name and the Xlet class, then the throwable with its stack trace.
        // Only when removeApp is set does the Application get notifyFailure with the step code;
        // for example, a failed init passes INIT_XLET.
        Log
            .warning(ENTNAME, "Action " + getDescription(idx) + " failed on xlet. "
                + "Classname=" + application.getClassName());
        
        Log.info(ENTNAME, e, "Xlet caused an exception, see StackTrace.");
        
        if (removeApp) {
            application.notifyFailure(idx);
        }
    }

    /**
     * Returns a readable name for the action.
     */
    private String getDescription(int action) {

        String description = null;

        // Codes other than the five Xlet calls and RESUME_XLET, such as REMOVE_XLET, come out as
        // unknown.
        switch (action) {
            case LOAD_XLET:
                description = "loadXlet";
                break;
            case INIT_XLET:
                description = "initXlet";
                break;
            case PAUSE_XLET:
                description = "pauseXlet";
                break;
            case START_XLET:
                description = "startXlet";
                break;
            case DESTROY_XLET:
                description = "destroyXlet";
                break;
            case RESUME_XLET:
                description = "resumeXlet";
                break;
            default:
                description = "unknown";
        }

        return description;
    }

    /**
     * Executes a Xlet load
     */
    private void executeLoad() {
        String classPath = application.getClassPath();
        // Class path entries are separated by ';'. For example, "jar:file:a.jar!/;lib" gives one
        // jar URL and one file URL for lib.
        StringTokenizer st = new StringTokenizer(classPath, ";");

        URL urlArray[] = null;

        Vector urlList = new Vector(st.countTokens());

        while (st.hasMoreTokens()) {
            String tmp = st.nextToken();

            try {
                if (tmp.startsWith("jar:")){
                    urlList.add(new URL(tmp));
                } else {
                    urlList.add(new File(tmp).toURL());
                }
            } catch (MalformedURLException me) {
                // A malformed entry is logged and skipped, so the loader gets fewer URLs; an empty
                // class path gives an empty array.
                Log.error(ENTNAME, "Malformed url :");
            }
        }

        urlArray = new URL[urlList.size()];
        urlList.copyInto(urlArray);

        final URL[] urlArray1 = urlArray;
        // The loader is built in a privileged block, so its creation is not limited by the calling
        // code's permissions. Its parent is the system class loader, it is bound to the
        // application's context, and its user dir is the resolved base directory.
        BDJClassLoader classLoader = (BDJClassLoader)AccessController.doPrivileged(new PrivilegedAction() {
            @Override
            public Object run() {
                BDJClassLoader cl = new BDJClassLoader(urlArray1,
                                                       application.getAppContext(),
                                                       ClassLoader.getSystemClassLoader(),
                                                       true);
                cl.setUserDir(getBaseDir());
                return cl;
            }
        });

        Xlet xlet = null;
        try {
            Log.info(ENTNAME, "Loading xlet :" + application.getClassName());

            // Any failure here destroys the new loader and reports the failure with removal, so
            // xletLoaded is not called. This covers a class that is not an Xlet
            // (ClassCastException) and one that cannot be instantiated.
            xlet = (Xlet) classLoader.loadClass(application.getClassName()).newInstance();
            Log.info(ENTNAME, "Xlet loaded. Classname=" + application.getClassName()
                + ", Classloader=" + classLoader);
        } catch (Throwable t) {

            classLoader.destroy();
            reportXletError(t, LOAD_XLET, true);
            return;
        }

        // Hands the loader and the instance to the Application; later steps read the Xlet back
        // through application.getXlet().
        application.xletLoaded(classLoader, xlet, this);

        Log.debug(ENTNAME, "Loaded : " + application.getClassName());
    }

    
    /**
     * Executes a Xlet init
     */
    private void executeInit() {
        try {
            Log.info(ENTNAME, "Initializing xlet. Classname=" + application.getClassName());
            
            try {
                // initXlet receives the Application itself as its XletContext.
                AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run() throws XletStateChangeException {
                        application.getXlet().initXlet(application);
                        return null;
                    }
                });
            } catch (PrivilegedActionException e) {
                // Unwraps the checked exception so it reaches the outer catch and is handled like
                // a runtime error.
                throw e.getException();
            }

            Log.info(ENTNAME, "Xlet initialized. Classname=" + application.getClassName());
        } catch (Throwable t) {

            // Remove Xlet if transition failed
            reportXletError(t, INIT_XLET, true);
            return;
        }

        // Reached only when initXlet returned normally.
        application.xletInitialized(this);

        Log.debug(ENTNAME, "Initialized : " + application.getClassName());
    }

    
    /**
     * Executes a Xlet pause
     */
    private void executePause() {
        try {
            try {
                AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run() {
                        application.getXlet().pauseXlet();
                        return null;
                    }
                });
            } catch (PrivilegedActionException e) {
                throw e.getException();
            }
            
        } catch (Throwable t) {
            // A failed pause removes the application, just like a failed init or start.
            reportXletError(t, PAUSE_XLET, true);
            return;
        }

        application.xletPaused(this);

        Log.debug(ENTNAME, "Paused : " + application.getClassName());

    }

    
    /**
     * Executes a Xlet start
     */
    private void executeStart() {
        try {
            Log.info(ENTNAME, "Starting xlet. Classname=" + application.getClassName());
            try {
                AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run() throws XletStateChangeException {
                        application.getXlet().startXlet();
                        return null;
                    }
                });
            } catch (PrivilegedActionException e) {
                throw e.getException();
            }
            Log.info(ENTNAME, "Xlet started. Classname=" + application.getClassName());
        } catch (Throwable t) {
            reportXletError(t, START_XLET, true);
            return;
        }

        // Reached only when startXlet returned normally.
        application.xletStarted(this);

        Log.debug(ENTNAME, "Started : " + application.getClassName());
    }

    
    /**
     * Executes a Xlet destroy
     */
    private void executeDestroy() {
        final Xlet xlet = application.getXlet();
        boolean failed = false;
        
        // With no loaded Xlet this returns without calling xletDestroyed, so the Application gets
        // no destroy callback from this action.
        if (xlet == null) {
            return;
        }

        try {
            Log.info(ENTNAME, "Destroying xlet. Classname=" + application.getClassName());
            try {
                AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run() throws XletStateChangeException {
                        // Reads the Xlet again inside the privileged block and skips the call if
                        // it is gone by then.
                        Xlet xlet = application.getXlet();
                        if (xlet == null) {
                            return null;
                        }

                        try {
                            xlet.destroyXlet(unconditional);
                        } catch (XletStateChangeException x) {
                            // With unconditional set, the Xlet's refusal is ignored and
                            // destruction continues; otherwise the refusal is recorded and
                            // honoured.
                            if (!unconditional) {
                                interruptedDestroy = true;
                            }
                        }
                        return null;
                    }
                });
            } catch (PrivilegedActionException e) {
                throw e.getException();
            }
            Log.info(ENTNAME, "Xlet destroyed. Classname=" + application.getClassName());
        } catch (Throwable t) {
            // Other failures are only logged (removeApp false) and do not stop the destroy.
            reportXletError(t, DESTROY_XLET, false);
            failed = true;
        } 

        if (failed) {
            Log.warning(ENTNAME, "destroyXlet() failed, but system still continues destroy procedure");
        } 
        
        // xletDestroyed is called unless the Xlet refused a conditional destroy, even after a
        // failure above.
        if(!interruptedDestroy) {
            application.xletDestroyed(this);

            Log.debug(ENTNAME, "Destroyed : " + application.getClassName());

        } else {
            Log.debug(ENTNAME, "Destroyed : " + application.getClassName() + " interrupted by Xlet");
        }
    }

    public String toString() {
        String name = null;
        
        switch (action) {
            case LOAD_XLET: {
                name = "LOAD_XLET";
                break;
            }
            case INIT_XLET: {
                name = "INIT_XLET";
                break;
            }
            case PAUSE_XLET: {
                name = "PAUSE_XLET";
                break;
            }
            case START_XLET: {
                name = "START_XLET";
                break;
            }
            case DESTROY_XLET: {
                name = "DESTROY_XLET";
                break;
            }
            case RESUME_XLET: {
                name = "RESUME_XLET";
                break;
            }
            case UNLOAD_XLET: {
                name = "UNLOAD_XLET";
                break;
            }
            case REMOVE_XLET: {
                name = "REMOVE_XLET";
                break;
            }
            case INVALID: {
                name = "INVALID";
                break;
            }
            case SILENT_DESTROY_XLET: {
                name = "SILENT_DESTROY_XLET";
                break;
            }
            default: {
                name = "UNKNOWN";
                break;
            }
        }

        // For example, fromState 2 with action START_XLET gives "FROM=2, action=START_XLET,
        // appID=" followed by the AppID.
        return "FROM=" + fromState + ", " + "action=" + name + ", appID=" + application.getAppID();
    }
    
    private String getBaseDir() {
        // Base directory of the application context, resolved through JarInfo; it is used as the
        // class loader's user dir.
        return JarInfo.resolveBaseDir(application.getAppContext().getBaseDir());
    }
}
