package com.philips.bluray.application.lifecycle;

import com.philips.bluray.logger.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.dvb.application.AppProxy;
import org.dvb.application.DVBJProxy;

/**
 * Class that creates a thread that deals with the actions on the database. This thread has a
 * queue of actions and executes them as it becomes available.
 */
class ActionExecutionThread implements Runnable {
	
	/**
	 * One queued request for the command thread. The priority flag is passed on to the
	 * per-application ActionThread, where true puts the action at the head of its queue.
	 */
	public static class Command {
		XletAction action;
		boolean priority;
	}
	
	private static int paused=0;
	private static int loaded=0;
	private static int started=0;
	private static int destroyed=0;
	private static int pendingCommands=0;
	/**
	 * One ActionThread per Application, keyed by the Application object. Access only while holding
	 * lock.
	 */
	private static Map actionThreads = new HashMap();

	private Thread controlThread=null;
	private final Vector commandQueue=new Vector();
	private boolean shouldStop;

	private static ActionExecutionThread instance=null;
	
    public static final int STATE_LOADED = 0;
    public static final int STATE_PAUSED = 1;
    public static final int STATE_STARTED = 2;
    public static final int STATE_DESTROYED = 3;
    
    /**
     * lock guards all static counters and actionThreads. idleLock is only used to wake waitForIdle
     * when the idle flag flips.
     */
    private final static Object lock = new Object();
    private final static Object idleLock = new Object();

    private static int queueElements = 0;
	private static int processing = 0;
	private static boolean isIdle = true;
	private final static String ENTNAME = ActionExecutionThread.class.getName();

	private static boolean informStop = false;

	static void setInformStop(boolean inform){
		informStop = inform;
	}

	/**
	 * @return the number of applications per state, indexed by the STATE_ constants.
	 */
	static int[] getStates(){
		// The counters are copied under lock, so the four values form one consistent snapshot.
		int[] states = new int[4];
		synchronized(lock){
			states[STATE_LOADED] = loaded;
			states[STATE_PAUSED] = paused;
			states[STATE_DESTROYED] = destroyed;
			states[STATE_STARTED] = started;
		}
		return states;
	}

	/**
	 * Adjusts the number of queued actions, which is used to determine
	 * whether all action threads are idle.
	 * @param increment
	 */
	
	static void addQueueElements(int increment) {
		synchronized(lock){
			queueElements +=increment;
			checkState();
		}
	}

	/**
	 * Adjusts the number of actions being executed, which is used to determine
	 * whether all action threads are idle.
	 * @param increment
	 */

	static void addProcessing(int increment) {
		synchronized(lock){
			processing +=increment;
			checkState();
		}
	}

	/**
	 * Method to update internal state. Changes are taken into account immediately.
	 * @param currentState
	 * @param newState
	 */
	
	static void setCurrentState(int currentState, int newState) {
		synchronized(lock){
			// remove current state
			switch (currentState){
			case AppProxy.STARTED:
				started--;
				break;
			case AppProxy.DESTROYED:
				destroyed--;
				break;
			case AppProxy.PAUSED:
				paused--;
				break;
			case DVBJProxy.LOADED:
				loaded--;
				break;
			}
			// set current state
			switch (newState){
			case AppProxy.STARTED:
				started++;
				break;
			case AppProxy.DESTROYED:
				destroyed++;
				break;
			case AppProxy.PAUSED:
				paused++;
				break;
			case DVBJProxy.LOADED:
				loaded++;
				break;
			}
		}
		// checkState takes lock itself, so it can run after the synchronized block.
		checkState();
	}

	/**
	 * Adds a command to the action queue.
	 * 
	 * If there is no ActionExecutionThread started then it creates one
	 * @param action
	 * @param priority
	 */
	
	static void queueAction(XletAction action, boolean priority){		
		ActionExecutionThread aet = getInstance();
		final Command command = new Command();
		command.action = action;
		command.priority = priority;
		synchronized(lock){
			// Counted before the command is enqueued. The idle check cannot see zero while the
			// command sits in commandQueue unprocessed.
			pendingCommands++;
		}
		synchronized(aet.commandQueue){
			aet.commandQueue.add(command);
			// Wakes run(), which waits on commandQueue while it is empty.
			aet.commandQueue.notifyAll();
		}
	}

	/**
	 * @return the instance of this class, creates a new instance if none exists.
	 */
	
	public synchronized static ActionExecutionThread getInstance(){
		if (instance==null){
			instance=new ActionExecutionThread();
		}
		return instance;
	}
	
	/**
	 * Queues action on the action queue.
	 * 
	 * @param action the action to queue.
	 */
	private static void queueActionOnXlet(XletAction action, boolean priority){
		Application app = action.getApplication();
		synchronized(lock){
			// The action thread is created the first time an application gets an action.
			ActionThread actionThread = (ActionThread)actionThreads.get(app);
			if (actionThread==null){
				actionThread = new ActionThread(app);
				actionThreads.put(app,actionThread);
				Log.debug(ENTNAME,"action thread size=" + actionThreads.size());
			}
			actionThread.queueAction(action,priority);
			checkState();
		}
	}

	/**
	 * Stops all action threads handling applications and removes them.
	 */
	
	static void dispose() {
		synchronized(lock){
			for (ActionThread actionThread : (Collection<ActionThread>) actionThreads.values()){
				actionThread.stop();
			}
			actionThreads.clear();
			// The flag is set directly here. The next checkState recomputes it from the counters.
			isIdle = true;
		}		
	}

	/**
	 * Stops the current thread
	 */
	public static void stop(){
		ActionExecutionThread aet = getInstance();
		// shouldStop is set under the commandQueue monitor and followed by a notify, so a run()
		// blocked in wait() wakes up and sees it.
		synchronized(aet.commandQueue){
			aet.shouldStop=true;
			aet.commandQueue.notifyAll();
		}
		// The stopped instance stays: an action queued during teardown starts no new thread.
	}

	static void checkRunning() {
		if (!isRunning() && informStop){
			// The check is repeated after 2 s, so the title stop is only requested if the system
			// is still idle then. A short gap between two actions does not trigger it.
			new Thread("Check finished"){
				public synchronized void run(){
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {}
					if (!isRunning() && informStop){
						 BDJManager.requestStopTitle(true);
					}
				}
			}.start();
		}
	}

	static boolean isRemoved() {
		AppsDatabaseImpl db = AppsDatabaseImpl.getInstance();
		synchronized(db.lock){
			if (db.arePendingApplications()){
				// Waiters on db.lock are woken whichever way the check comes out.
				db.lock.notifyAll();
				return false;
			}else{
				db.lock.notifyAll();
				return true;
			}
		}
	}
	
	/**
	 * Idle means every counter is zero. idleLock is notified only on a change, and outside lock,
	 * so waiters never need lock in order to wake.
	 */
	private static void checkState(){
		boolean changed = false;
		synchronized (lock){
			dumpState();
			
			boolean newIdle =paused==0 && started==0 && 
			destroyed == 0 && 
			loaded == 0 && 
			queueElements == 0 &&
			processing == 0 &&
			pendingCommands == 0;
			
			if (newIdle != isIdle){
				isIdle = newIdle;
				changed = true;
			}
		}
		if (changed){
			synchronized(idleLock){
				idleLock.notifyAll();
			}
		}
	}

	
    /// Returns true when the system became idle within the timeout, false otherwise 
    
    static boolean waitForIdle(long timeout)
    {
    	final int waitTime = 500; // Wait for [waitTime] msec and then check again
    	
    	Log.debug(ENTNAME,"Waiting for system to become idle)");
    	long endTime = System.currentTimeMillis() + timeout;
    	try{
	    	while (isRunning() && System.currentTimeMillis() < endTime){    			
    			long msToEndTime = (endTime - System.currentTimeMillis());
    			synchronized(idleLock){
    				// Waits at most 500 ms per pass, and less if the idle flag flips. The loop
    				// re-checks both the state and the deadline. For example, a 1200 ms timeout
    				// gives about three passes.
    				if (msToEndTime > 0) idleLock.wait(waitTime);
    			}
	    	}
    	}catch(InterruptedException ex){
    		// Proceed and ignore exception
    	}
    	// Also reached on interrupt. The result then reflects the state at that moment.
    	return !isRunning();
    }

	static boolean isRunning(){
		boolean run= true;
		synchronized (lock){
			checkState();
			run = !isIdle;
		}
		return run;
	}
	
	private static void dumpState(){
		Log.debug(ENTNAME,"State: " + 
				"loaded=" + loaded + ", " +
				"paused=" + paused + 
				"started=" + started + ", " +
				"destroyed=" + destroyed + ", " +
				"queue=" + queueElements + ", " +
				"processing=" + processing + ", " +
				"commands=" + pendingCommands);
	}

	/**
	 * @param app the application (Xlet) that we want to get the threadGroup from.
	 * @return the threadGroup of the application.
	 */
	static ThreadGroup getThreadGroup(Application app){
		// Stays null when the application has no action thread.
		ThreadGroup tg = null;
		synchronized(lock){
			ActionThread actionThread = (ActionThread) actionThreads.get(app);
			if (actionThread!=null){
				tg = actionThread.getThreadGroup();
			}
		}
		return tg;
	}	

	static ActionThread getActionThread(Application application){
		synchronized(lock){
			return (ActionThread) actionThreads.get(application);
		}
	}

	private ActionExecutionThread() {
		controlThread=new Thread(this,"Command thread xlet actions");
		controlThread.start();
		shouldStop=false;
		Log.info(ENTNAME,"Creating Action Execution Thread");
	}

	
	/**
	 * The main loop of the ActionExecutionThread, this loop just waits until there are something
	 * in the queue or the thread has been stopped.
	 */
	
	public void run() {
		try{
			do {
				Command command = null;
				synchronized(commandQueue){
					if (!commandQueue.isEmpty()){
							command = (Command) commandQueue.remove(0);
					}else if (!shouldStop){
							commandQueue.wait();
					}
				}
				if (command!=null){
					// pendingCommands is decremented only after ActionThread.queueAction has added
					// the action to queueElements. The total therefore never drops to zero while
					// the action is in transit.
					queueActionOnXlet(command.action,command.priority);
					synchronized(lock){
						pendingCommands--;
					}
				}
			} while (!shouldStop);
		}catch (InterruptedException e){}
		Log.info(ENTNAME,"Stopping Action Execution Thread");
	}

	/**
	 * Destroy the actionThread associated with the application (Xlet), so that no more events
	 * regarding the application (Xlet) will arrive.
	 * @param application the application related to the actionThread that we want to destroy.
	 */
	static void destroy(Application application){
		synchronized(lock){
			ActionThread actionThread = (ActionThread)actionThreads.get(application);
			if (actionThread!=null){
				actionThread.stop();
				actionThreads.remove(application);
				Log.debug(ENTNAME,"action thread size=" + actionThreads.size());
			}
		}
	}
}
