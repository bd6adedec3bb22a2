package org.havi.ui;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Preferences for an HScene: graphics configuration, pixel size and location, and screen size
 * and location, each with a priority. Dimensions and points are stored as copies, so neither the
 * caller's object nor LARGEST_PIXEL_DIMENSION changes when HSceneFactory fits the stored value to
 * the frame; getPreferenceObject returns the stored object itself.
 */
public class HSceneTemplate {

    public static final Dimension LARGEST_PIXEL_DIMENSION = new Dimension(-1, -1);

    public static final int REQUIRED = 1;
    public static final int PREFERRED = 2;
    public static final int UNNECESSARY = 0xFFFF;

    public static final int GRAPHICS_CONFIGURATION = 0;
    public static final int SCENE_PIXEL_DIMENSION = 1;
    public static final int SCENE_PIXEL_LOCATION = 2;
    public static final int SCENE_SCREEN_DIMENSION = 4;
    public static final int SCENE_SCREEN_LOCATION = 8;

    /** Slots in the order GRAPHICS_CONFIGURATION, PIXEL_DIMENSION, PIXEL_LOCATION, SCREEN_DIMENSION, SCREEN_LOCATION */
    private final Object[] objects = new Object[5];
    private final int[] priorities = { UNNECESSARY, UNNECESSARY, UNNECESSARY, UNNECESSARY, UNNECESSARY };

    public HSceneTemplate() {
    }

    private static int index(int preference) {
        switch (preference) {
        case GRAPHICS_CONFIGURATION:
            return 0;
        case SCENE_PIXEL_DIMENSION:
            return 1;
        case SCENE_PIXEL_LOCATION:
            return 2;
        case SCENE_SCREEN_DIMENSION:
            return 3;
        case SCENE_SCREEN_LOCATION:
            return 4;
        default:
            throw new IllegalArgumentException("Unknown preference " + preference);
        }
    }

    public void setPreference(int preference, Object object, int priority) {
        int i = index(preference);
        if (object instanceof Dimension) {
            object = new Dimension((Dimension) object);
        } else if (object instanceof Point) {
            object = new Point((Point) object);
        } else if (object instanceof HScreenDimension) {
            HScreenDimension d = (HScreenDimension) object;
            object = new HScreenDimension(d.width, d.height);
        } else if (object instanceof HScreenPoint) {
            HScreenPoint p = (HScreenPoint) object;
            object = new HScreenPoint(p.x, p.y);
        }
        objects[i] = object;
        priorities[i] = priority;
    }

    public Object getPreferenceObject(int preference) {
        return objects[index(preference)];
    }

    public int getPreferencePriority(int preference) {
        return priorities[index(preference)];
    }
}
