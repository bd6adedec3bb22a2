package com.philips.bluray.application.invocation;

import com.philips.bluray.logger.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Middleware internal data structure used for tracking/logging JavaTV API invocations.
 */

public class InvocationTable {
	
	/**
	 * Fields of one tracked call; one instance per registerCall, held in invocationMap under its
	 * handle.
	 */
	private long startTime;
	private int callType;
	private Thread thread;
	private int maxAllowedDuration;
	private long totalTime;
	private boolean obsolete;
	
	/**
	 * Next handle to hand out. Handles count up from 0 and wrap to negative values after
	 * Integer.MAX_VALUE calls.
	 */
	private static int invocationID;
	private static Map invocationMap = new HashMap();
	/**
	 * Guards invocationID and invocationMap together, so a handle and its map entry are created as
	 * one step.
	 */
	private static final Object lock = new Object();

	// Call types

	public static final int TYPE_PROXY_LOAD = 1;
	public static final int TYPE_PROXY_INIT = 2;
	public static final int TYPE_PROXY_PAUSE = 3;
	public static final int TYPE_PROXY_START = 4;
	public static final int TYPE_PROXY_DESTROY = 5;
	
	private static final String ENTNAME = InvocationTable.class.getName();
	
	private InvocationTable(long startTime, int callType, int maxAllowedDuration){
		this.startTime = startTime;
		this.callType = callType;
		this.thread = Thread.currentThread();
		this.maxAllowedDuration = maxAllowedDuration;
		this.totalTime = 0;
		this.obsolete = false;
	}
	
	/**
	 * Store a new invocation in the invocation tracking table
	 * 
	 * @param callType - class type identification of the invoked JavaTV method
	 * @param maxAllowedDuration - time in ms that the invoking method call should take to complete
	 * @return - a handle that can be used to deregister the invocation when it has finished
	 */
	public static int registerCall(int callType, int maxAllowedDuration){
    	// Increment and insert under the same lock, so two callers can never get the same handle.
    	synchronized(lock){
    		InvocationTable it = new InvocationTable(System.currentTimeMillis(),callType,maxAllowedDuration);
    		Integer id = new Integer(invocationID);
    		invocationMap.put(id,it);
    		invocationID++;
    		// Returns the value the entry was stored under. For example, with invocationID at 7
    		// the entry goes in under 7, the counter becomes 8, and the method returns 7.
    		return invocationID-1;
    	}
	}

	/**
	 *  Deregister an earlier stored invocation 
	 *  @param invocationID - the invocationID which is returned as a handle from registerCall()
	 */
	
	public static void deregisterCall(int invocationID){

		synchronized(lock){
			Integer id = new Integer(invocationID);
			// The handle must still be registered. An unknown or already deregistered handle gives
			// null here, and the next line throws NullPointerException.
			InvocationTable it = (InvocationTable)invocationMap.get(id);
			it.totalTime = System.currentTimeMillis() - it.startTime;
			it.obsolete = true;
			invocationMap.remove(id);
		}
	}
	
	
	/**
	 * Dump the contents of the invocation tracking table
	 * 
	 * @param dumpObsolete - if true, include also already deregistered methods in the dump
	 */
	
	public static void dump(boolean dumpObsolete){
		synchronized(lock){
			// Integer keys sort in numeric order, so rows come out in registration order until the
			// counter wraps.
			Object[] ids = invocationMap.keySet().toArray();
			Arrays.sort(ids);
			StringBuffer sb = new StringBuffer();
            // The header columns must stay in the same order as the fields appended for each row
            // below.
            sb.append("InvocationID");
            sb.append(","); 
            sb.append("CallType"); 
            sb.append(","); 
            sb.append("ThreadName"); 
            sb.append(","); 
            sb.append("StartTime");
            sb.append(","); 
            sb.append("MaxAllowedDuration"); 
            sb.append(","); 
            sb.append("TotalTime"); 
            sb.append(","); 
            sb.append("Obsolete"); 
			Log.debug(ENTNAME,sb.toString());
			for (int i=0;i<ids.length;i++){
				boolean include = true;
				StringBuffer line = new StringBuffer();
				Integer id = (Integer)ids[i];
				InvocationTable it = (InvocationTable)invocationMap.get(id);
				if (!dumpObsolete && it.obsolete) include = false;
				if (include){
		            line.append(id.toString());
		            line.append(",");
		            line.append(it.callType);
		            line.append(",");
		            line.append(it.thread.getName());
		            line.append(",");
		            line.append(it.startTime);
		            line.append(",");
		            line.append(it.maxAllowedDuration);
		            line.append(",");
		            line.append(it.totalTime);
		            line.append(",");
		            line.append(it.obsolete);
					Log.debug(ENTNAME,line.toString());
				}
			}
		}
	}

	
	/**
	 * Cleanup the contents of the invocation table
	 * 
	 * @param forceCleanup - if true, clean up the complete registry 
	 * 						 if false, only remove the obsolete entries  
	 */
	
	public static void cleanup(boolean forceCleanup){
		synchronized(lock){
			// Keys are copied into an array first, so removing entries inside the loops does not
			// modify the key set being iterated.
			Object[] ids = invocationMap.keySet().toArray();
			if (forceCleanup){
				for (int i=0;i<ids.length;i++){
					Integer id = (Integer)ids[i];
					invocationMap.remove(id);
				}
			}else{
				for (int i=0;i<ids.length;i++){
					Integer id = (Integer)ids[i];
					InvocationTable it = (InvocationTable)invocationMap.get(id);
					if (it.obsolete) invocationMap.remove(id);  // remove only obsolete entries 
				}				
			}
		}
	}
	
}
