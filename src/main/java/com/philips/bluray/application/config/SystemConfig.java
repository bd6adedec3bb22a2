/*
 * Publishes the player configuration as Java system properties at start-up and can mirror
 * System.err into the log. initProperties sends each key through setProperty, which uses
 * checkProperty to read the current value and log a warning or a note by the key's category, then
 * writes the result inside a privileged block. A value already present in the system properties
 * wins over the default given here. The disc root is set first because the storage roots are built
 * from it, and the Blu-ray profile keys come from the player profile register read through
 * RegisterAccess.
 */
package com.philips.bluray.application.config;

import com.philips.bluray.logger.Log;

import java.io.File;
import java.io.PrintStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Security;

import org.bluray.system.RegisterAccess;

public class SystemConfig {

    private static final String ENTNAME = SystemConfig.class.getName();

    /**
     * Category for keys expected to be defined beforehand; a warning is logged when one is
     * missing, yet the default is still applied.
     */
    private static final int MANDATORY_DEFINED = 1;

    /**
     * Category for keys that must not be preset; a warning is logged when one is, but the preset
     * value is still kept.
     */
    private static final int MANDATORY_NOT_DEFINED = 2;

    private static final int OPTIONAL = 3;

    /**
     * Category for keys that are only checked and logged, never written.
     */
    private static final int OPTIONAL_BOOTTIME = 4;

    public static int INTERRUPT_TIMEOUT = 10000;

    /**
     * Resolves the value to write: with an existing "D:\\" and a default of "C:\\MNT\\" the
     * existing value is written back, with no existing value the default is written, and when both
     * are null nothing is written. A null default with an existing value rewrites that value
     * unchanged.
     */
    private static void setProperty(int type, final String key, String value) {
        Log.debug(ENTNAME, "setProperty: '" + key + "' = '" + value + "'");
        String oldValue = checkProperty(type, key);

        if (value != null || oldValue != null) {
            final String val;
            if (value != null) {
                if (value.equals(oldValue)) {
                    val = value;
                } else {
                    // An already defined value takes precedence
                    val = oldValue != null ? oldValue : value;
                    Log.debug(ENTNAME, "Override value: '" + value + "' with '" + val
                            + "'");
                }
            } else {
                Log.debug(ENTNAME, "Override value: '" + value + "' with '" + oldValue + "'");
                val = oldValue;
            }

            // The write runs privileged, so the permission check stops at this class's protection
            // domain instead of also covering its callers.
            AccessController.doPrivileged(new PrivilegedAction() {

                public Object run() {
                    return System.setProperty(key, val);
                }
            });

        }
    }

    private static String getProperty(final String key) {
        return (String) AccessController.doPrivileged(new PrivilegedAction() {

            public Object run() {
                return System.getProperty(key);
            }
        });
    }

    /**
     * Reads the key with privilege, logs by category and returns the current value or null; it
     * never writes.
     */
    private static String checkProperty(int type, final String key) {
        String stringVal = (String) AccessController.doPrivileged(new PrivilegedAction() {

            public Object run() {
                return System.getProperty(key);
            }
        });
        if (stringVal != null && type == MANDATORY_NOT_DEFINED) {
            Log.warning(ENTNAME, "Property : '" + key + "'already defined, this is forbidden");
        } else if (stringVal == null) {
            if (type == MANDATORY_DEFINED) {
                Log.warning(ENTNAME, "Property : '" + key + "' not defined, this is mandatory");
            } else if (type != MANDATORY_NOT_DEFINED) {
                Log.info(ENTNAME, "Property : '" + key + "' not defined, but this is optional");
            }
        }

        return stringVal;
    }

    public static void initProperties() {

        // This runs first because the four storage roots below append their names directly to it,
        // so it needs a trailing separator: "C:\\MNT\\" gives "C:\\MNT\\PRS" before conversion to
        // an absolute path.
        setProperty(MANDATORY_DEFINED, "bluray.disc.root", "C:\\MNT\\");

        String rootFS = System.getProperty("bluray.disc.root");
        // Stops start-up with an Error instead of building the storage paths from a missing root.
        if (rootFS == null) {
            throw new Error("Disc root not defined");
        }
        setProperty(MANDATORY_DEFINED, "dvb.persistent.root", new File(rootFS
                + "PRS").getAbsolutePath());
        setProperty(MANDATORY_DEFINED, "bluray.vfs.root", new File(rootFS
                + "VFS").getAbsolutePath());
        setProperty(MANDATORY_DEFINED, "bluray.bindingunit.root", new File(rootFS
                + "BND").getAbsolutePath());
        setProperty(MANDATORY_DEFINED, "bluray.jar.root", new File(rootFS
                + "JAR").getAbsolutePath());

        // RC Capabilities
        setProperty(MANDATORY_DEFINED, "bluray.rccapability.release", "YES");
        setProperty(MANDATORY_DEFINED, "bluray.rccapability.holdandrelease", "YES");
        setProperty(MANDATORY_DEFINED, "bluray.rccapability.repeatonhold", "NO");

        // Audio Channels
        setProperty(MANDATORY_NOT_DEFINED, "bluray.audiomixing.channels", new Integer(
                nativeGetNrOfSupportedInterActiveAudioChannels()).toString());
        setProperty(MANDATORY_DEFINED, "dvb.returnchannel.timeout", "");

        //Profiles

        setProperty(MANDATORY_DEFINED, "mhp.profile.enhanced_broadcast", "YES");
        setProperty(MANDATORY_DEFINED, "mhp.profile.interactive_broadcast", "YES");
        setProperty(MANDATORY_DEFINED, "mhp.profile.internet_access", "YES");

        // Enhanced Broadcast profile

        setProperty(MANDATORY_DEFINED, "mhp.eb.version.major", "1");
        setProperty(MANDATORY_DEFINED, "mhp.eb.version.minor", "0");
        setProperty(MANDATORY_DEFINED, "mhp.eb.version.micro", "3");

        // Interactive Broadcast profile

        setProperty(MANDATORY_DEFINED, "mhp.ib.version.major", "1");
        setProperty(MANDATORY_DEFINED, "mhp.ib.version.minor", "0");
        setProperty(MANDATORY_DEFINED, "mhp.ib.version.micro", "3");

        // Internet Access profile

        setProperty(MANDATORY_DEFINED, "mhp.ia.version.major", "1");
        setProperty(MANDATORY_DEFINED, "mhp.ia.version.minor", "0");
        setProperty(MANDATORY_DEFINED, "mhp.ia.version.micro", "3");

        // Bluray profiles

        int version = RegisterAccess.getInstance().getPSR(RegisterAccess.PSR_PLAYER_PROFILE);
        // Bits 16 to 19 of the register hold the profile: 0x00030000 masks and shifts to 3.
        int profile = (version & 0x00F0000) >> 16;

        Log.info(ENTNAME, "PSR31 value is " + version + ", profile is " + profile);

        // Profile 0 or 1 sets bluray.profile.1 to YES, and only profile 0 sets the p1 minor
        // version to 0. Profile 3 sets bluray.profile.2 and the p2 major version to 1. Any other
        // value, such as 2, leaves both profiles at NO.
        boolean profile0 = profile == 0;
        boolean profile1 = profile == 1;
        boolean profile2 = profile == 3;
        setProperty(MANDATORY_NOT_DEFINED, "bluray.profile.1", profile0 ? "YES" : (profile1 ? "YES" : "NO"));
        setProperty(MANDATORY_NOT_DEFINED, "bluray.profile.2", profile2 ? "YES" : "NO");

        setProperty(MANDATORY_NOT_DEFINED, "bluray.p1.version.major", "1");
        setProperty(MANDATORY_NOT_DEFINED, "bluray.p1.version.minor", profile0 ? "0" : "1");
        setProperty(MANDATORY_NOT_DEFINED, "bluray.p1.version.micro", "0");

        setProperty(MANDATORY_NOT_DEFINED, "bluray.p2.version.major", profile2 ? "1" : "0");
        setProperty(MANDATORY_NOT_DEFINED, "bluray.p2.version.minor", "0");
        setProperty(MANDATORY_NOT_DEFINED, "bluray.p2.version.micro", "0");
        setProperty(MANDATORY_NOT_DEFINED, "bluray.redirect.system.err", "false");

        //Optional Properties
        setProperty(OPTIONAL, "bluray.library.name", null);
        setProperty(MANDATORY_DEFINED, "bluray.default.font.name", "SansSerif");

        // Video modes

        setProperty(MANDATORY_DEFINED, "bluray.sd_720_576.supported", "NO");
        setProperty(MANDATORY_DEFINED, "bluray.sd_720_480.supported", "YES");
        setProperty(MANDATORY_DEFINED, "bluray.sd.default", "SD_720_576");

        // HaVi

        setProperty(MANDATORY_DEFINED, "havi.specification.vendor", "ExampleVendor");
        setProperty(MANDATORY_DEFINED, "havi.specification.name", "");
        setProperty(MANDATORY_DEFINED, "havi.specification.version", "1.0.2");

        setProperty(MANDATORY_DEFINED, "havi.implementation.vendor", "ExampleVendor");
        setProperty(MANDATORY_DEFINED, "havi.implementation.version", "0.54");
        setProperty(MANDATORY_DEFINED, "havi.implementation.name", "");

        //Coloured keys
        setProperty(OPTIONAL, "org.havi.ui.event.VK_COLORED_KEY_0.color", null);
        setProperty(OPTIONAL, "org.havi.ui.event.VK_COLORED_KEY_0.string", null);
        setProperty(OPTIONAL, "org.havi.ui.event.VK_COLORED_KEY_0.symbol", null);

        //Debug
        checkProperty(OPTIONAL_BOOTTIME, "bluray.jvm.bufferedmode");
        checkProperty(OPTIONAL_BOOTTIME, "bluray.jvmlog.enable");
        checkProperty(OPTIONAL_BOOTTIME, "bluray.jvm.enableJarCaching");
        checkProperty(OPTIONAL_BOOTTIME, "flushThread");
        checkProperty(OPTIONAL_BOOTTIME, "content.types.user.table");
        checkProperty(OPTIONAL_BOOTTIME, "bluray.memory.relocate");
        checkProperty(OPTIONAL_BOOTTIME, "trustProxy");
        checkProperty(OPTIONAL_BOOTTIME, "directfb.input.enabled");
        checkProperty(OPTIONAL_BOOTTIME, "file.encoding");

        setProperty(MANDATORY_DEFINED, "bluray.localstorage.level", "48000000");

        // Names the class used for the JSSE default SSLSocketFactory; this runs privileged because
        // it changes a security property.
        AccessController.doPrivileged(
                new PrivilegedAction() {

                    public Object run() {
                        Security.setProperty("ssl.SocketFactory.provider", "com.philips.bluray.security.ssl.BDJSSLSocketFactory");
                        return "";
                    }

                });

    }

    private native static int nativeGetNrOfSupportedInterActiveAudioChannels();

    /**
     * The property is read at call time and must equal "true". Calling this before initProperties
     * therefore sees only a value preset from outside, and no redirection happens when the
     * property is absent.
     */
    public static void redirectSystemErr() {
        String value = getProperty("bluray.redirect.system.err");
        if (value != null && "true".equals(value)) {
            // Wraps the current System.err so each println overload logs its text through
            // Log.error under the tag "System.err" and then prints as before; print and write
            // calls are not overridden and reach only the stream.
            System.setErr(new PrintStream(System.err) {

                public void println() {
                    Log.error("System.err", "");
                    super.println();
                }

                public void println(boolean p1) {
                    Log.error("System.err", "" + p1);
                    super.println(p1);
                }

                public void println(char p1) {
                    Log.error("System.err", "" + p1);
                    super.println(p1);
                }

                public void println(char p1[]) {
                    Log.error("System.err", new String(p1));
                    super.println(p1);
                }

                public void println(double p1) {
                    Log.error("System.err", "" + p1);
                    super.println(p1);
                }

                public void println(float p1) {
                    Log.error("System.err", "" + p1);
                    super.println(p1);
                }

                public void println(int p1) {
                    Log.error("System.err", "" + p1);
                    super.println(p1);
                }

                public void println(long p1) {
                    Log.error("System.err", "" + p1);
                    super.println(p1);
                }

                public void println(Object p1) {
                    Log.error("System.err", String.valueOf(p1));
                    super.println(p1);
                }

                public void println(String p1) {
                    Log.error("System.err", p1);
                    super.println(p1);
                }
            });
        }
    }

}
