/*
 * Answers remote-control key queries: which key codes are supported, and how a key is shown as a
 * color, a label and an image. getRepresentation starts from fixed colors for the four colored
 * keys. It then finds by reflection the name of the HRcEvent constant that holds the code, and
 * lets system properties named after that constant override the label, color and image. Reflection
 * and property reads run inside doPrivileged blocks, so they use this class's permissions rather
 * than the caller's.
 */
package org.havi.ui.event;

import com.philips.bluray.application.util.SupportedKeys;
import com.philips.bluray.logger.Log;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class HRcCapabilities extends HKeyCapabilities {

    /**
     * Tag passed to every log call of this class.
     */
    private static final String ENTITY_NAME;

    static {
        ENTITY_NAME = HRcCapabilities.class.getName();
    }

    protected HRcCapabilities() {
    }

    public static HEventRepresentation getRepresentation(final int keyCode) {
        Color color = null;
        String string = null;
        Image symbol = null;
        // Default colors for the colored keys; a color property read below can replace them.
        switch (keyCode) {
            case HRcEvent.VK_COLORED_KEY_0: {
                color = Color.red;
                break;
            }
            case HRcEvent.VK_COLORED_KEY_1: {
                color = Color.green;
                break;
            }
            case HRcEvent.VK_COLORED_KEY_2: {
                color = Color.yellow;
                break;
            }
            case HRcEvent.VK_COLORED_KEY_3: {
                color = Color.blue;
                break;
            }
        }
        // find the name of the HRcEvent constant carrying this key code
        final String fieldName = (String) AccessController.doPrivileged(new PrivilegedAction() {
            @Override
            public Object run() {
                // Only public fields are scanned. The first static int field equal to the key code
                // wins, so when values are duplicated, the order returned by getFields decides.
                final Field[] rcfields = org.bluray.ui.event.HRcEvent.class.getFields();
                for (int i = 0; i < rcfields.length; ++i) {
                    try {
                        final Field rcfield = rcfields[i];
                        if (rcfield.getType() == Integer.TYPE && Modifier.isStatic(rcfield.getModifiers())) {
                            if (rcfield.getInt(null) == keyCode) {
                                return rcfield.getName();
                            }
                        }
                    } catch (IllegalArgumentException ex) {
                        Log.error(HRcCapabilities.ENTITY_NAME, ex, "HRcEvent field cannot be accessed");
                    } catch (IllegalAccessException ex2) {
                        Log.error(HRcCapabilities.ENTITY_NAME, ex2, "HRcEvent field cannot be accessed");
                    }
                }
                return null;
            }
        });
        // When no constant matches, only the default color is returned, with no label and no
        // image.
        if (fieldName != null) {
            final String property = "havi.ui.event." + fieldName;
            // The default label drops the first three characters of the constant's name, so a name
            // starting with VK_ loses that prefix.
            string = getProperty(property + ".string", fieldName.substring(3));
            final String str = getProperty(property + ".color", null);
            if (str != null) {
                try {
                    // Parsed as a long because an ARGB value with the top bit set, such as
                    // FF0000FF, overflows Integer.parseInt. The cast keeps the low 32 bits, and
                    // the alpha flag keeps the top byte as alpha, which gives opaque blue in this
                    // example.
                    final int rgb = (int) Long.parseLong(str, 16);
                    color = new Color(rgb, true);
                } catch (NumberFormatException ex3) {
                    Log.warning(HRcCapabilities.ENTITY_NAME, ex3,
                            str + "should have hexadecimal ARGB representation");
                }
            }
            // The default image is the constant's name plus .gif, looked up as a class resource
            // relative to the event package.
            final String uri = getProperty(property + ".symbol", fieldName + ".gif");
            if (uri != null) {
                final URL url = HEventRepresentation.class.getResource(uri);
                if (url != null) {
                    symbol = Toolkit.getDefaultToolkit().getImage(url);
                } else {
                    Log.warning(HRcCapabilities.ENTITY_NAME, uri + "not found");
                }
            }
        }
        return new HEventRepresentation(color, string, symbol);
    }

    public static boolean getInputDeviceSupported() {
        // Hides the base class method, which returns false.
        return true;
    }

    public static boolean isSupported(final int keyCode) {
        // Delegates to SupportedKeys instead of the base class's constant false.
        return SupportedKeys.isSupported(keyCode);
    }

    private static String getProperty(final String name, final String value) {
        // Reads a system property with a default value inside a privileged block.
        return (String) AccessController.doPrivileged(new PrivilegedAction() {
            @Override
            public Object run() {
                return System.getProperty(name, value);
            }
        });
    }
}
