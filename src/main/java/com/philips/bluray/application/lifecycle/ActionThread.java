/*
 * Runs one worker thread per application that takes queued XletActions in order and executes them,
 * with priority actions jumping to the front. The thread lives in its own group under a shared
 * parent group, and all its queue state is guarded by the instance lock. Every action added,
 * executed or discarded is reported to ActionExecutionThread's static counters, so its idle check
 * stays balanced. After stop, the thread drains and resets its fields, so the next queueAction
 * starts a fresh thread through init.
 */
package com.philips.bluray.application.lifecycle;

import com.philips.bluray.logger.Log;

import java.util.ArrayList;

/**
* Class which handle the processing of applications(Xlets).
*/

public class ActionThread implements Runnable {

	private  ThreadGroup threadGroup;
	
	private static final ThreadGroup parentThreadGroup = new ThreadGroup("ParentXletThreadGroup");

	private Thread thread;
	
	private ArrayList queue;
	
	private final String ENTNAME = this.getClass().getName();
	/**
	 * Volatile because stop writes it from another thread while run reads it outside the lock as
	 * the loop condition.
	 */
	private volatile boolean shouldContinue;
	private boolean initialized =false;
	/**
	 * Once set, the discard step in run skips clearing again, so removed actions are not
	 * subtracted from the counter twice.
	 */
	private boolean queueCleared =false;
	private final Object lock = new Object();
	
	public ActionThread(Application application){
		init(application);
	}
	private void init(Application application) {
		threadGroup = new ThreadGroup(parentThreadGroup,"ActionThreadgroup " +application);
		threadGroup.setMaxPriority(Thread.NORM_PRIORITY);
		thread = new Thread(threadGroup,this,"ActionThread " + application);
		queue = new ArrayList();
		shouldContinue=true;
		thread.start();
		initialized=true;
	}

	Thread getThread() {
		return thread;
	}

	ThreadGroup getThreadGroup() {
		return threadGroup;
	}

	/**
	 * Each queued action added 1 to ActionExecutionThread's queue count, so discarding 3 actions
	 * here subtracts 3.
	 */
	void stop() {
		shouldContinue = false;
		synchronized(lock){
			int numActions = queue.size();
			// reduce queue elements in ActionExecutionThread  
			queue.clear();
			queueCleared=true;
			ActionExecutionThread.addQueueElements(-numActions);
			lock.notifyAll();
		}
	}
	
	void queueAction(XletAction action, boolean priority) {
		// run resets initialized when it finishes, so queuing after a stop re-creates the queue
		// and the thread.
		if (!initialized){
			init(action.getApplication());
		}
		ApplicationManager.profile("adding action to queue :" + action);
		synchronized(lock){
			if (priority){
				queue.add(0,action);
			}else{
				queue.add(action);	
			}
			lock.notifyAll();
		}
		ActionExecutionThread.addQueueElements(1);
		ApplicationManager.profile("finished adding action to queue "+ action);
	}

	public void run(){
		do{
			XletAction action = null;	
		    ApplicationManager.profile("evaluating queue");
			synchronized(lock){
				// Waits only while empty and running; notifyAll from queueAction or stop wakes it,
				// and an empty wake-up just loops again.
				if (queue.isEmpty() && shouldContinue){
					try {
						lock.wait();
					} catch (InterruptedException e) {
						Log.debug(ENTNAME, e, "An error has occurred, see stackTrace.");
					}
				}
			}
		    ApplicationManager.profile("finished evaluating queue");
		    ApplicationManager.profile("retrieving from queue");
			synchronized(lock){
				if (!queue.isEmpty()){
		    		action = (XletAction)queue.remove(0);
				}
			}
		    ApplicationManager.profile("finished retrieving from queue");

			if (action != null){
				Log.debug(ENTNAME,"Action removed for " + action.getAppID() + ", action= " + action);
				ApplicationManager.profile("@@@@@@ executing action :" + action);
				// queue element has been processed but not yet executed 
				ActionExecutionThread.addProcessing(1);
				ActionExecutionThread.addQueueElements(-1);
				action.execute();
				ActionExecutionThread.addProcessing(-1);
				ApplicationManager.profile("@@@@@@ finished executing action :" + action);
				int reduceQueueBy = 0;
				synchronized(lock){
					int actionToExecute = action.getAction();
					// these actions discard the remaining queued actions
					if ((actionToExecute == XletAction.DESTROY_XLET ||
						   actionToExecute == XletAction.SILENT_DESTROY_XLET ||
						   actionToExecute == XletAction.REMOVE_XLET ||
						   actionToExecute == XletAction.UNLOAD_XLET) &&
						   !queueCleared){
						reduceQueueBy = queue.size();
						queue.clear();
						// Only REMOVE_XLET marks the queue cleared, so the other destroy actions
						// still discard actions queued after them.
						if (actionToExecute == XletAction.REMOVE_XLET) queueCleared = true;
					}
				}
				if (reduceQueueBy!=0)ActionExecutionThread.addQueueElements(-reduceQueueBy);
			}
		    ApplicationManager.profile("check running");
	    	ActionExecutionThread.checkRunning();
		    ApplicationManager.profile("finished check running");
		}while(shouldContinue);
		Log.debug(ENTNAME,"Finished with application, thread is stopping");
		int sizeOfQueue = 0;
		// Nulling the fields and clearing initialized lets a later queueAction rebuild this
		// instance.
		synchronized(lock){
			sizeOfQueue = queue.size();
			queue.clear();
			queueCleared=true;
			thread = null;
			threadGroup = null;
			queue = null;
			initialized=false;
		}
		ActionExecutionThread.addQueueElements(-sizeOfQueue);
		ThreadGroupDestroy.destroyGroup();
	}
}
