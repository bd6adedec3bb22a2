package org.dvb.net.rc;

import java.net.InetAddress;

/**
 * ConnectionParameters class contains the connection parameters for connection
 * target specification.
 */
public class ConnectionParameters {
    /**
	 * Telephone number or URI for the destination connection end point.
	 */
    private String conNumber = null;
    
    /**
     * ￼User name to be used in ppp connection
     */
    private String conUsername = null;
    
    /**
     * ￼Password to be used in ppp connection
     */
    private String conPassword = null;
    
    /**
     * ￼IP addresses of DNS servers
     */
    private InetAddress[] dnsServers = null;
    
	/**
     * ￼Some internet service providers do not require values to be
     * given in all fields. Others require values in a specific set of fields
     * and require output of information given by a host. For all these situations some
     * of the parameters may have null values
     */
	public ConnectionParameters(String number, String user, String password) {
        // A target built this way has no DNS servers, so getDNSServer returns null for it.
        this(number,user,password,null);
    }

	/**
     * ￼Some internet service providers do not require values to be
     * given in all fields. Others require values in a specific set of fields
     * and require output of information given by a host. For all these situations some
     * of the parameters may have null values
     */
	public ConnectionParameters(String number, String user, String password, InetAddress[] DNS) {
        // Every field is stored as given and may be null. The DNS array is kept by reference, so
        // later changes the caller makes to it show through getDNSServer.
        conNumber = number;
        conUsername = user;
        conPassword = password;
        dnsServers = DNS;
    }
    
	/**
     * ￼Return the target address for the connection in String format.
     */
    public String getTarget() {
        return conNumber;
    }

	/**
     * ￼Return the username of the connection end point.
     */
    public String getUsername() {
        return conUsername;
    }
    
	/**
     * ￼Return the authentication password for the connection target end point.
     */
    public String getPassword() {
        return conPassword;
    }
    
	/**
     * ￼Return the DNS server for the connection target end point.
     */
    public InetAddress[] getDNSServer() {
        return dnsServers;
    }
	
    /**
     * Helper method to check completeness of connection parameters.
     */
    final static boolean isComplete(ConnectionParameters params) {
        // A null params, or a null or empty username, password or target, makes the target
        // incomplete. A null DNS array, or null entries in it, are accepted. Only a non-null
        // address with a null or empty host address fails, so {null, addr} passes.
        if (params != null) {
        	if (null != params.getUsername() && !"".equals(params.getUsername()) &&
	    		null != params.getPassword() && !"".equals(params.getPassword()) &&
	    		null != params.getTarget() && !"".equals(params.getTarget())) {
        		
        		// Every non-null DNS server must have a host address
        		if (null != params.getDNSServer()) {
        			int len = params.getDNSServer().length;
		
        			for (int i=0; i<len; i++) {
        				if ((params.getDNSServer()[i] != null) &&
        						((params.getDNSServer()[i].getHostAddress() == null) ||
        						("".equals(params.getDNSServer()[i].getHostAddress())))) {
        					return false;
        				}
        			}
        		}
        		return true;
        	}
		}
		return false;
    }
}
