/*
 * Build-wide constants: debugging is switched off and the log level is fixed at 50.
 */
package buildsupport;

public final class BuildSupport {

    public static final boolean DEBUG = false;

    public static final int LOG_LEVEL = 50;
}
