package com.philips.bluray.application.lifecycle;

import com.philips.bluray.application.listener.DestroyListenerManager;
import com.philips.bluray.jvmbi.ResourceRegistry;
import com.philips.bluray.logger.Log;
import com.philips.bluray.net.BDApplicationLocator;
import com.philips.bluray.security.BDJClassLoader;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.tv.locator.Locator;
import javax.tv.service.selection.ServiceContentHandler;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.ti.DiscManager;
import org.davic.net.InvalidLocatorException;
import org.dvb.application.AppID;
import org.dvb.application.AppStateChangeEvent;
import org.dvb.application.AppStateChangeEventListener;
import org.dvb.application.AppsDatabase;
import org.dvb.application.DVBJProxy;

/**
 * Represents an Java Xlet. However, this also carries state transition information, information about remove etc. (e.g. had the Application been destroyed,
 * it's life-cycle state etc..)
 * 
 * States: 0 started, 1 destroyed, 2 not loaded, 3 paused, 5 loaded.
 */
public class Application implements DVBJProxy, XletContext, ServiceContentHandler {

    private final String ENTNAME = getClass().getName();

    private AppContext appContext;

    private ApplicationManager appManager;

    private String classpath;

    private Xlet xlet;

    private volatile int currentState;

    private boolean forcedStop;

    private boolean toBeDeleted = false;

    private boolean deleted = false;

    private boolean destroyed = false;

    private AppID appID;
    private ClassLoader classLoader;

    private String xletClassName;

    private CleanListenerManager listenerManager;

    public Application(ApplicationManager appManager, AppID appID, String classPath, String className, AppContext appContext) {
        super();
        this.appManager = appManager;
        this.appID = appID;
        profile("entering Constructor of " + appID);
        classpath = classPath;
        xletClassName = className;
        this.appContext = appContext;
        // State numbers follow the class comment. Every application starts as not loaded (2).
        currentState = NOT_LOADED; // not loaded
        listenerManager = new CleanListenerManager(new AppStateChangeListenerAdapter());
        forcedStop = false;
        classLoader = null;
        xlet = null;
        profile("Leaving Constructor of " + appID);

    }

    private void profile(String string) {
        ApplicationManager.profile(string);
    }

    Xlet getXlet() {
        return xlet;
    }
    
    AppID getAppID() {
        return appID;
    }

    public String getClassName() {
        return xletClassName;
    }

    String getClassPath() {
        return classpath;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    /**
     * 
     * @param context
     *            the new application context
     */
    void setAppContext(AppContext context) {
        appContext = context;
    }

    void update(AppContext appCtx, String clspth) {
        // Only has an effect once the xlet is loaded; the class loader must then be a
        // BDJClassLoader.
        if (this.classLoader != null) {
            ((BDJClassLoader) classLoader).update(makeURL(clspth), appCtx);
        }
    }

    /**
     * Convert a String into a array of URLs. The elements are separated by ';'
     * 
     * @param path
     *            string which should be "cut"
     * @return array of URL
     */
    private URL[] makeURL(String path) {
        // Empty tokens are skipped. For example, "a.jar;;b.jar" yields two URLs. Elements that
        // fail conversion are logged and dropped.
        StringTokenizer st = new StringTokenizer(path, ";");
        Vector v = new Vector(st.countTokens());
        URL tmpURL = null;
        while (st.hasMoreTokens()) {
            final String pathElement = st.nextToken();
            final File file = new File(pathElement);
            try {
                tmpURL = file.toURL();
                v.add(tmpURL);
            } catch (MalformedURLException e) {
                Log.error(ENTNAME, "Malformed url :");
            }
        }
        URL[] ret = new URL[v.size()];
        v.copyInto(ret);
        return ret;
    }

    void setClassParam(String classpath, String classname) {
        this.classpath = classpath;
        xletClassName = classname;
    }

    /**
     * 
     * @param stateChange
     * @throws IllegalArgumentException
     */
    private void requestStateChange(int stateChange) throws IllegalArgumentException {
        requestXletAction(stateChange);
    }

    private void requestStateChange(int stateChange, boolean force) throws IllegalArgumentException {
        requestXletAction(stateChange, force);
    }

    /**
     * Gets the state machine action corresponding to the state change request
     * 
     * @param request
     *            State change request
     * @return Action Id to be taken for the request in the current state, 0 if the request is invalid
     */
    int getAction(int request) {
        // The result is only the first step of a request. For example, start from not loaded (2)
        // yields 1 and start from loaded (5) yields 2. The xlet callbacks then requeue the same
        // action until its target is reached.
        int action = XletAction.INVALID;

        switch (request) {
        case XletAction.LOAD_XLET: { // load
            switch (currentState) {
            case NOT_LOADED: {
                action = XletAction.LOAD_XLET;
            }
                break;
            default:
                break;
            }
        }
            break;

        case XletAction.INIT_XLET: { // initialize
            switch (currentState) {
            case NOT_LOADED: {
                action = XletAction.LOAD_XLET;
            }
                break;
            case LOADED: {
                action = XletAction.INIT_XLET;
            }
                break;
            default:
                break;

            }
        }
            break;

        case XletAction.PAUSE_XLET: { // pause
            switch (currentState) {
            case STARTED: {
                action = XletAction.PAUSE_XLET;
            }
                break;
            default:
                break;
            }
        }
            break;

        case XletAction.START_XLET: { // start
            switch (currentState) {
            case NOT_LOADED: {
                action = XletAction.LOAD_XLET;
            }
                break;

            case LOADED: {
                action = XletAction.INIT_XLET;
            }
                break;

            case PAUSED: {
                // Start from paused is allowed only if the xlet has not been started since its
                // last destroy; afterwards only resume (6) leaves paused.
                if (!hasBeenActive) {
                    action = XletAction.START_XLET;
                }
            }
                break;
            default:
                break;
            }
        }
            break;

        case XletAction.DESTROY_XLET: { // destroy
            switch (currentState) {
            // Destroying an already destroyed xlet yields 0, which is logged as invalid.
            case DESTROYED:
                break;

            case NOT_LOADED: {
                action = XletAction.SILENT_DESTROY_XLET;
            }
                break;

            default: {
                action = XletAction.DESTROY_XLET;
            }
                break;
            }
        }
            break;

        case XletAction.RESUME_XLET: { // resume
            switch (currentState) {
            case PAUSED: {
                action = XletAction.START_XLET;
            }
                break;
            default:
                break;
            }
        }
            break;

        case XletAction.REMOVE_XLET: { // remove
            switch (currentState) {
            case DESTROYED:
            case NOT_LOADED: {
                action = XletAction.REMOVE_XLET;
            }
                break;

            // Remove from any live state first destroys (5); action 9 is used directly only from
            // destroyed or not loaded.
            default: {
                action = XletAction.DESTROY_XLET;
            }
                break;
            }
        }
            break;

        default:
            break;
        }

        if (action == XletAction.INVALID) {
            Log.warning(ENTNAME, "Invalid action. CurrentState=" + currentState + ", requested action=" + request);
        }

        return action;
    }

    /**
     * Gets the current state
     * 
     * @return Current state of the application
     */
    public int getState() {
        return currentState;
    }

    /**
     * Updates the current state
     * 
     * @param newState
     *            the new state
     */
    private synchronized void setCurrentState(int newState) {
        // Once destroyed, only the destroyed, not loaded and loaded states are accepted; other requests are skipped
        if ((newState != DESTROYED) && (newState != NOT_LOADED) && (newState != LOADED) && (destroyed == true)) {
            Log.warning(ENTNAME, "App. request to state=started/paused while already destroyed. Skip");
            return;
        }
        // Receives the old and new state, so it must run before currentState is overwritten.
        ActionExecutionThread.setCurrentState(currentState, newState);
        currentState = newState;
    }

    /**
     * Scheduled the xlet for deletion
     */
    public void remove() {
        // Both flags are set before the action is queued. forcedStop also makes every later stop()
        // unconditional.
        toBeDeleted = true;
        forcedStop = true;
        requestXletAction(XletAction.REMOVE_XLET, forcedStop);
    }

    private void requestXletAction(int action, boolean force) {
        ActionExecutionThread.queueAction(new XletAction(this, action, force), false);
    }

    private void requestXletAction(int action) {
        ActionExecutionThread.queueAction(new XletAction(this, action), false);
    }

    private void requestNextXletAction(XletAction nextAction) {
        // Continues a multi-step request by requeueing the same action object. Unlike new
        // requests, the last argument is true.
        ActionExecutionThread.queueAction(nextAction, true);
    }

    void xletLoaded(ClassLoader classloader, Xlet xletObj, XletAction action) {
        xlet = xletObj;
        classLoader = classloader;

        setCurrentState(LOADED);
        // Listeners are notified only when load was the request; otherwise the request continues
        // toward init or start.
        if (action.getAction() == XletAction.LOAD_XLET) {
            notifyTransition(action.getFromState(), LOADED, false);

        } else {
            requestNextXletAction(action);
        }
    }

    void xletInitialized(XletAction action) {
        // Must be cleared before the state change, or setCurrentState would drop the move to
        // paused after a re-init.
        destroyed = false;
        setCurrentState(PAUSED);
        if (action.getAction() == XletAction.INIT_XLET) {
            notifyTransition(action.getFromState(), PAUSED, false);

        } else {
            requestNextXletAction(action);
        }
    }

    void xletStarted(XletAction action) {
        profile("xlet started " + appID);
        setCurrentState(STARTED);
        // Blocks a later start request from paused; see getAction.
        hasBeenActive = true;
        if ((action.getAction() == XletAction.START_XLET) || (action.getAction() == XletAction.RESUME_XLET)) {
            notifyTransition(action.getFromState(), STARTED, false);
        }
    }

    /**
     * post processing needed to be done once an xlet is destroyed
     */
    void xletRemoved() {
        profile("xlet removed" + appID);
        removeApplication();
    }

    /**
     * xlet paused, either by an action or by the xlet itself (null action)
     */
    void xletPaused(XletAction action) {
        if (action != null) {

            setCurrentState(PAUSED);

            if (action.getAction() == XletAction.PAUSE_XLET) {
                notifyTransition(action.getFromState(), PAUSED, false);
            } else {
                requestNextXletAction(action);
            }

            return;
        }

        // Captured before the state changes, so the event reports the real origin.
        int fromState = currentState;
        setCurrentState(PAUSED);
        notifyTransition(fromState, PAUSED, false);
        return;

    }

    /**
     * action failed, notify listeners
     */
    void notifyFailure(int action) {
        // The state the failed request aimed at is reported with the failure flag; an unknown
        // action reports 8. For example, a failed init (2) reports 3.
        int stateChange = 8;
        switch (action) {
        case XletAction.LOAD_XLET: {
            stateChange = LOADED;
        }
            break;

        case XletAction.INIT_XLET: {
            stateChange = PAUSED;
        }
            break;

        case XletAction.PAUSE_XLET: {
            stateChange = PAUSED;
        }
            break;

        case XletAction.START_XLET: {
            stateChange = STARTED;
        }
            break;

        case XletAction.DESTROY_XLET: {
            stateChange = DESTROYED;
        }
            break;

        case XletAction.RESUME_XLET: {
            stateChange = STARTED;
        }
            break;

        default:
            break;

        }

        Log.debug(ENTNAME, "failure in transition request action = " + action + ", currentState =" + currentState);
        notifyTransition(currentState, stateChange, true);
    }

    /**
     * xlet destroyed, destroy resources
     */
    void xletDestroyed(XletAction action) {
        Log.info(ENTNAME, "XletDestroyed invoked for appId=" + appID);
        // Resources go first, so listeners of the destroyed event see an xlet that is already
        // released.
        destroyApplication();
        if (action != null) {
            setCurrentState(DESTROYED);
            notifyTransition(action.getFromState(), DESTROYED, false);
        } else {
            int fromState = currentState;
            setCurrentState(DESTROYED);
            notifyTransition(fromState, DESTROYED, false);
        }

        // Set after the move to 1, which is accepted in any case. From here, started and paused
        // are refused until the next init.
        destroyed = true;

        profile("xlet destroyed " + appID);
        // Removal runs after the destroyed event, because it discards the listeners.
        if (action != null && (action.getAction() == XletAction.REMOVE_XLET)) {
            xletRemoved();
        }
        // Remove any pending actions scheduled for the application
        ActionExecutionThread.destroy(this);

        // Ends as not loaded, so the application can be loaded again. No event is sent for this
        // step.
        setCurrentState(NOT_LOADED);
    }

    public class DestroyThread extends Thread {
        /**
         * Runs apart from the xlet's own thread, so notifyDestroyed returns without waiting for
         * cleanup.
         */
        public void run() {
            xletDestroyed(null);
            ActionExecutionThread.checkRunning();
        }
    }

    /**
     * xlet called notifyDestroyed. Notify listeners that xlet is destroyed
     */
    public void notifyDestroyed() {

        try {
            // Checks on thread creation then stop at this class's protection domain instead of the
            // xlet's calling code.
            AccessController.doPrivileged(new PrivilegedExceptionAction() {

                public Object run() {
                    final DestroyThread destroyThread = new DestroyThread();
                    destroyThread.setName("j-destroyXlet");
                    destroyThread.start();

                    return null;
                }
            });
        } catch (PrivilegedActionException e) {
            Log.error(ENTNAME, e);
        }
    }

    /**
     * xlet paused
     */
    public void notifyPaused() {

        // Unlike notifyDestroyed, this runs on the caller's thread.
        xletPaused(null);
        ActionExecutionThread.checkRunning();
    }

    public void resumeRequest() {

        // Honoured only while paused; otherwise ignored without a warning.
        if (currentState == PAUSED) {
            resume();
        }

    }

    /**
     * Gets the value of a property attribute of an Xlet.
     * 
     * @param key
     *            the name of the attribute
     * @return the Object value of the Attribute
     */
    public Object getXletProperty(String key) {
        Object value = null;

        // Assumes the database still holds attributes for this id. After removal this throws
        // NullPointerException.
        final AppAttributesImpl attr = (AppAttributesImpl) AppsDatabase.getAppsDatabase().getAppAttributes(appID);
        value = attr.getProperty(key);

        return value;
    }

    /**
     * Adds a listener for state changes to this application. If the listener is null, or the application has been removed,
     * this method has no effect.
     */
    public void addAppStateChangeEventListener(AppStateChangeEventListener listener) {
        // A local copy, because removeApplication may null the field concurrently.
        CleanListenerManager lm = this.listenerManager;
        if (lm != null && listener != null) {
            lm.addListener(listener);
        }
    }

    /**
     * Removes a listener for state changes to this application.
     * 
     * The listener will no longer be notified of any state changes if it is removed. If it is not an existing listener or a null listener then there
     * is no effect.
     */
    public void removeAppStateChangeEventListener(AppStateChangeEventListener listener) {
        ListenerManager lm = this.listenerManager;
        if (lm != null && listener != null) {
            lm.removeListener(listener);
        }
    }

    /**
     * Request an asynchronous transition to the Paused state. The caller will not be blocked till the state of the Xlet changes.
     */
    public void pause() {
        requestStateChange(XletAction.PAUSE_XLET);
    }

    /**
     * Request an asynchronous transition to the Started state. The caller will not be blocked till the state of the Xlet changes.
     */

    public void resume() {
        requestStateChange(XletAction.RESUME_XLET);
    }

    /**
     * Request an asynchronous transition to the Started state. The caller will not be blocked till the state of the Xlet changes.
     */

    public void start() {
        start(null);
    }

    /**
     * Request an asynchronous transition to the Started state. The caller will not be blocked till the state of the Xlet changes.
     * 
     * @param args
     *            caller parameters, stored as dvb.caller.parameters when not null
     */

    public void start(String[] args) {
        // Refused silently, apart from a log line, while the manager is stopping or stopped.
        if (!appManager.canStartXlet()) {
            Log.info(ENTNAME, "Xlet start refused since system is stopping/stopped");
            return;
        }
        Log.info(ENTNAME, "Free memory : " + Runtime.getRuntime().freeMemory());
        if (!deleted) {

            // With null arguments, previously set caller parameters stay in place.
            if (args != null) {
                final AppAttributesImpl attr = (AppAttributesImpl) AppsDatabase.getAppsDatabase().getAppAttributes(appID);
                attr.setCallerParameters(args);
            }

            requestStateChange(XletAction.START_XLET);
        } else {
            Log.warning(ENTNAME, "Trying to start an application which has been deleted");
        }
    }

    /**
     * Request an asynchronous transition to the Destroyed state. The caller will not be blocked till the state of the Xlet changes.
     * 
     * @param unconditionally
     *            set to true to ask the Xlet to release all resources where possible. Set to false to allow an Xlet to veto the stopping operation
     */
    public void stop(boolean unconditionally) {
        boolean force = unconditionally;
        // After remove(), every stop is forced, whatever the caller asked.
        if (forcedStop) {
            force = true;
        }
        requestStateChange(XletAction.DESTROY_XLET, force);
    }

    /**
     * Request an asynchronous transition to the Paused state. The caller will not be blocked till the state of the Xlet changes.
     */
    public void init() {
        requestStateChange(XletAction.INIT_XLET);
    }

    public void load() {
        requestStateChange(XletAction.LOAD_XLET);
    }

    /**
     * Reset by destroyApplication; read by getAction for start from paused.
     */
    boolean hasBeenActive = false;

    private void notifyTransition(int fromState, int toState, boolean failure) {
        ListenerManager lm = this.listenerManager;
        if (lm != null) {
            lm.dispatchEvent(new AppStateChangeEvent(appID, fromState, toState, this, failure));
        }
    }

    public Locator[] getServiceContentLocators() {

        Locator[] locator = null;
        try {
            // A new single-element array on each call. An invalid locator surfaces as an unchecked
            // exception carrying only the message.
            locator = new Locator[] { new BDApplicationLocator(DiscManager.getDiscManager().getCurrentDisc().getId(), 65535,
                    1999) };

        } catch (InvalidLocatorException e) {
            throw new RuntimeException(e.getMessage());
        }

        return locator;

    }

    public AppContext getAppContext() {
        return appContext;
    }

    /**
     * Returns true is application is scheduled to be deleted.
     * 
     * @return boolean value
     */
    boolean willBeDeleted() {
        return toBeDeleted;
    }

    /**
     * Returns true if application has been deleted.
     * 
     * @return boolean value
     */
    boolean isDeleted() {
        return deleted;
    }

    /**
     * remove the data related to that instance from the application database.
     * 
     */
    void removeApplication() {
        // The deleted flag makes repeated calls do nothing.
        if (deleted == false) {
            ListenerManager lm = listenerManager;
            // The field is nulled before the listeners are dropped, so concurrent add, remove or
            // notify calls see null and do nothing.
            listenerManager = null;
            if (lm != null)
                lm.removeListeners();
            // Remove any pending actions scheduled for the application
            ActionExecutionThread.destroy(this);
            final AppsDatabase appsDB = AppsDatabase.getAppsDatabase();
            if (appsDB == null) {
                Log.warning(ENTNAME, "AppsDatabase is null");
            } else {
                ((AppsDatabaseImpl) appsDB).removeApplicationFromDB(appID);
            }

            deleted = true;
        }
    }

    void destroyApplication() {

        // Invoke the destroy listeners registered for the xlet's classloader
        Log.info(ENTNAME, "request to destroy resources for " + classLoader);
        if (classLoader != null) {
            Log.info(ENTNAME, "invoke destroy listeners for classloader= " + classLoader);
            // Destroy listeners run before the threads are stopped and the class loader destroyed,
            // while the xlet's classes are still usable.
            DestroyListenerManager.destroy(classLoader);

        }
        // Free the resources registered for the xlet
        ResourceRegistry.getInstance().destroy(appID);

        // Remove the xlet and classloader
        xlet = null;
        // Reset so that a reloaded xlet may again be started from paused.
        hasBeenActive = false;

        final ThreadGroup group = ActionExecutionThread.getThreadGroup(this);
        if (group != null) {
            ActionThread actionThread = null;
            actionThread = ActionExecutionThread.getActionThread(this);
            // Stop the threads in group, except the current action thread
            final List excludeThreads = new ArrayList();
            if (actionThread != null) {
                // The current action thread may be the one running this destroy; stopping it would
                // cut off the remaining steps.
                excludeThreads.add(actionThread.getThread());
            }
            ThreadResource.stopThreads(group, excludeThreads);
        } else {
            Log.error(ENTNAME, "Unable to find ThreadGroup for application " + appID);
        }

        if (classLoader instanceof BDJClassLoader) {
            ((BDJClassLoader) classLoader).destroy();
        }

        else if(classLoader != null){
            Log.error(ENTNAME, "Xlet not loaded with BDJClassloader or classloader already destroyed, classloader=" + classLoader);
        }
        // Nulled even when not a BDJClassLoader, so update() does nothing afterwards.
        classLoader = null;
    }
}
