package com.philips.bluray.test;

import com.philips.bluray.logger.Log;

/**
 * A class that allows you to check the state and certain assumptions within the JVM.
 * <p>
 * The pre condition methods throw an AssertException if there is a violation.
 * <p>
 * As an extension, this class implements a check method which accepts a string to log, when
 * the condition is not matched.
 * Example:<br>
 * String errorMessage = "Objects A and B are incompatible";<br>
 * Assert.check(A.compareWith(B), errorMessage); <br>
 */
public class Assert {

    /**
     * Activates/deactivates the assert macro.
     */
    public static final boolean ON = true;

    /**
     * Short-hand for assert
     * @param condition condition
     * @param msg message to print if assertion fails
     * @throws AssertException - if assertion fails
     * @return True, so that the call can be combined with other conditions.
     */
    public static boolean check(boolean condition, String msg) throws AssertException {
        // With ON false every check passes silently, and check still returns true.
        if (ON) {
            if (!condition) {
                // The Throwable is only logged, never thrown, to record the stack trace of the
                // caller.
                Log.error("ASSERT", new Throwable(), msg);
                throw new AssertException(msg);
            }
        }
        // Reached only when the condition holds or checking is off, so the call can be chained
        // with && in a larger condition.
        return true;
    }

    /**
     * Checks a pre condition. A pre condition is checked before a statement or routine is executed.
     * @param cond condition
     * @param msg message to print if assertion fails
     * @throws AssertException - if assertion fails
     */
    public static void preCondition(boolean cond, String msg) throws AssertException {
        if (ON) {
            if (!cond) {
                // The log entry and the exception carry the same "Precondition [msg]" text.
                Log.error( "ASSERT", new Throwable(), "Precondition [" + msg + "]");
                throw new AssertException("Precondition [" + msg + "]");
            }
        }
    }

    /**
     * Checks a post condition. A post condition is checked after a statement or routine is executed to ensure
     * that the code left the system in a valid state
     * @param cond condition
     * @param msg message to print if assertion fails
     * @throws AssertException - if assertion fails
     */
    public static void postCondition(boolean cond, String msg) throws AssertException {
        if (ON) {
            if (!cond) {
                Log.error("ASSERT", new Throwable(), "Postcondition [" + msg + "]");
                throw new AssertException("Postcondition [" + msg + "]");
            }
        }
    }
}
