package com.philips.bluray.security;

/**
 * The security manager of the platform. Checks are left to SecurityManager and BDJPolicy; this
 * class only makes the call stack readable, so the platform can tell which xlet is calling.
 */
public class BDJSecurityManager extends SecurityManager {

    /**
     * The classes of the methods on the current thread's stack, innermost first.
     */
    public Class[] getStack() {
        return getClassContext();
    }
}
