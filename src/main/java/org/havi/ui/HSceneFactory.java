/*
 * Hands out one scene per running application and checks scene templates against the default
 * screen. Scenes are kept in a map keyed by the calling application's AppID and are looked up or
 * created under the instance lock by retrieveScene. A second list records which scenes have
 * already been handed out, so the public getters can refuse a repeat request. getBestSceneTemplate
 * runs three checks in sequence (graphics configuration, pixel location and size, then normalized
 * screen location and size), copies each accepted or clamped preference into a fresh template, and
 * gives null as soon as one check fails. dispose and disposeAll undo creation by removing scenes
 * from the map and from the shared frame.
 */
package org.havi.ui;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.graphics.HSceneCleanup;
import com.philips.bluray.graphics.HSceneFrame;
import com.philips.bluray.logger.Log;
import com.philips.bluray.test.Assert;
import com.philips.bluray.ui.HSceneImpl;

import java.awt.Dimension;
import java.awt.Point;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppsDatabase;

public class HSceneFactory
{

    /**
     * Lazily created singleton. getInstance creates it under the class lock, and disposeAll resets
     * it to null so the next getInstance starts with empty collections.
     */
    private static HSceneFactory hsceneFactory = null;
    /**
     * Scenes already returned by getBestScene or getFullScreenScene. A scene found here is not
     * returned again by those methods, but getDefaultHScene may return it again. Nothing in this
     * class removes entries from this list.
     */
    private Vector requestedScenes;
    /**
     * Maps each application's AppID to its single scene. createScene fills it, and disposeInternal
     * and disposeAll empty it. retrieveScene and disposeInternal access it under the instance
     * lock.
     */
    private Map scenes;
    private static final int X = 0;
    private static final int Y = 0;
    /**
     * Tag passed to every Log call, the fully qualified class name.
     */
    private static final String ENTNAME = HSceneFactory.class.getName();
    /**
     * Length of an order array when both the location and the dimension preference are present. A
     * length-1 array means only one was set, so no balancing follows.
     */
    private static final int ORDER_LENGTH = 2;

    /**
     * Private, so instances come only through getInstance.
     */
    private HSceneFactory()
    {
        requestedScenes = new Vector();
        scenes = new HashMap();
    }

    /**
     * Returns the scene registered under the calling application's AppID, or null when that
     * application has none yet. retrieveScene calls it while holding the instance lock, so the
     * lookup and a following createScene happen as one step.
     */
    private HScene getHScene()
    {
        AppID appId = AppInfo.getAppId();
        Assert.check(appId != null, "Warning, no appId found in getHScene()");
        if(scenes.containsKey(appId))
            return (HScene)scenes.get(appId);
        else
            return null;
    }

    /**
     * Synchronized on the class so that two first callers cannot each create a factory.
     */
    public static synchronized HSceneFactory getInstance()
    {
        if(hsceneFactory == null)
            hsceneFactory = new HSceneFactory();
        return hsceneFactory;
    }

    /**
     * Builds a new template by running the graphics configuration, pixel and screen checks in that
     * order. Each step runs only if the previous one succeeded, so any failure makes the result
     * null. A null request also gives null. The screen step may add default screen preferences to
     * the passed template itself.
     */
    public HSceneTemplate getBestSceneTemplate(HSceneTemplate template)
    {
        HSceneTemplate bestTemplate = null;
        if(template != null)
        {
            bestTemplate = new HSceneTemplate();
            boolean res = getGraphicsConfigTemplate(template, bestTemplate);
            if(res)
                res = getScenePixelTemplate(template, bestTemplate);
            if(res)
                res = getSceneScreenTemplate(template, bestTemplate);
            if(!res)
                bestTemplate = null;
        }
        return bestTemplate;
    }

    /**
     * Returns null when there is no default screen or graphics device, when the scene rejects the
     * template, or when the scene was already handed out. A null template is replaced by an empty
     * one, so the scene is still looked up or created.
     */
    public HScene getBestScene(HSceneTemplate template)
    {
        HScreen hscreen = HScreen.getDefaultHScreen();
        HScene hscene;
        if(template == null)
            template = new HSceneTemplate();
        if(hscreen == null)
            return null;
        if(hscreen.getDefaultHGraphicsDevice() == null)
            return null;
        hscene = retrieveScene(template);
        if(hscene != null)
        {
            // One hand-out per scene: the first request records it, and any later request for the
            // same application's scene gets null.
            if(requestedScenes.contains(hscene))
                hscene = null;
            else
                requestedScenes.addElement(hscene);
        }
        return hscene;
    }

    /**
     * A null or invisible scene throws IllegalStateException. The template is handed to the scene,
     * and the same reference is returned rather than anything resizeSceneTemplate produces. A null
     * template skips the resize and returns null.
     */
    public HSceneTemplate resizeScene(HScene scene, HSceneTemplate sceneTemplate)
        throws IllegalStateException
    {
        if(scene != null && scene.isVisible())
        {
            if(sceneTemplate != null)
                scene.resizeSceneTemplate(sceneTemplate);
        } else
        {
            throw new IllegalStateException();
        }
        return sceneTemplate;
    }

    /**
     * Asks for the full-screen scene of the screen's default device and allows a scene that was
     * handed out before to be returned again. A null screen or device gives null.
     */
    public HScene getDefaultHScene(HScreen hscreen)
    {
        HScene hscene = null;
        if(hscreen != null)
        {
            HGraphicsDevice gdevice = hscreen.getDefaultHGraphicsDevice();
            if(gdevice != null)
                hscene = getFullScreenScene(gdevice, true);
        }
        return hscene;
    }

    public HScene getDefaultHScene()
    {
        return getDefaultHScene(HScreen.getDefaultHScreen());
    }

    /**
     * Creates and registers a scene for the calling application. It must run under the instance
     * lock, as it does in retrieveScene, so that one AppID never gets two scenes. If the apps
     * database or the AppProxy is missing, only an error is logged and the scene is still
     * returned. In that case it lacks the HSceneCleanup listener that is otherwise added for the
     * application's state changes.
     */
    private HScene createScene()
    {
        HSceneFrame frame = null;
        AppID appId = AppInfo.getAppId();
        Assert.check(appId != null, "Warning, no appId");
        HScene scene = new HSceneImpl(appId);
        // The scene is registered before the frame and listener steps, so getHScene finds it even
        // if those later steps only log errors.
        scenes.put(appId, scene);
        frame = HSceneFrame.getInstance();
        Assert.check(frame != null, "No frame defined");
        // The scene is hidden before it joins the frame, so it stays invisible until the
        // application shows it.
        scene.setVisible(false);
        frame.add(scene);
        AppsDatabase appsDb = AppsDatabase.getAppsDatabase();
        if(appsDb == null)
        {
            Log.error(ENTNAME, "HSceneFactory.createScene() cannot get apps database");
        } else
        {
            AppProxy appProxy = appsDb.getAppProxy(appId);
            if(appProxy == null)
                Log.error(ENTNAME, (new StringBuffer()).append("HSceneFactory.createScene() cannot get apps proxy for appId=").append(appId).toString());
            else
                appProxy.addAppStateChangeEventListener(new HSceneCleanup(scene));
        }
        return scene;
    }

    /**
     * Full-screen request that returns null when the scene was already handed out, unlike
     * getDefaultHScene.
     */
    public HScene getFullScreenScene(HGraphicsDevice gdevice)
    {
        return getFullScreenScene(gdevice, false);
    }

    /**
     * A null scene is ignored. The map entry is dropped first. Then the scene is hidden, its own
     * bounds are repainted, and it is removed from the shared frame, which is repainted
     * afterwards.
     */
    public void dispose(HScene scene)
    {
        if(scene == null)
            return;
        disposeInternal(scene);
        scene.setVisible(false);
        // Repaints the scene's full area, from 0,0 to its current size, right after hiding it.
        scene.repaint(0L, 0, 0, scene.getSize().width, scene.getSize().height);
        HSceneFrame sceneFrame = HSceneFrame.getInstance();
        Assert.check(sceneFrame != null, "Frame not defined");
        sceneFrame.remove(scene);
        sceneFrame.repaint();
    }

    /**
     * Acts only if the scene is one of the map's values. When the caller's AppID is known, the
     * entry under that AppID is removed. When the AppID is null, the keys are searched for the
     * entry whose scene equals the argument, and a miss is logged and ends the call.
     */
    final synchronized void disposeInternal(HScene scene)
    {
        if(scenes.containsValue(scene))
        {
            AppID appId = AppInfo.getAppId();
            if(appId == null)
            {
                boolean found = false;
                // The found flag stops the loop at the first matching key.
                for(Iterator keys = scenes.keySet().iterator(); keys.hasNext() && !found;)
                {
                    AppID id = (AppID)keys.next();
                    if(((HScene)scenes.get(id)).equals(scene))
                    {
                        appId = id;
                        found = true;
                    }
                }

                if(!found)
                {
                    Log.error(ENTNAME, "HSceneFactory.disposeInternal() cannot find scene in scene list");
                    return;
                }
            }
            // The AppID lookup can still come up empty when the current application has no entry;
            // that case is only logged.
            if(scenes.get(appId) != null)
                scenes.remove(appId);
            else
                Log.error(ENTNAME, (new StringBuffer()).append("HSceneFactory.disposeInternal() cannot retrieve scene with appId: ").append(appId).toString());
        }
    }

    /**
     * Removes every registered scene from the shared frame, clears and drops the map, and nulls
     * the singleton so the next getInstance builds a fresh factory. If the frame is unavailable,
     * nothing changes.
     */
    static void disposeAll()
    {
        if(hsceneFactory != null)
        {
            Iterator iter = hsceneFactory.scenes.values().iterator();
            HSceneFrame sceneFrame = HSceneFrame.getInstance();
            if(sceneFrame != null)
            {
                // The loop body is empty; each iteration removes the next scene from the frame in
                // the update clause.
                for(; iter.hasNext(); sceneFrame.remove((HScene)iter.next()));
                hsceneFactory.scenes.clear();
                hsceneFactory.scenes = null;
                sceneFrame.repaint();
                hsceneFactory = null;
            }
        }
    }

    /**
     * With no graphics configuration preference, the step passes and copies nothing. With one,
     * whatever its priority, the step passes only if the configuration equals one of the device's
     * configurations, and it is then copied with its priority into bestTemplate. A null
     * configuration array fails the step.
     */
    private boolean getGraphicsConfigTemplate(HSceneTemplate template, HSceneTemplate bestTemplate)
    {
        if(template == null || bestTemplate == null)
            return false;
        boolean res = true;
        HGraphicsConfiguration gconfig0 = (HGraphicsConfiguration)template.getPreferenceObject(HSceneTemplate.GRAPHICS_CONFIGURATION);
        int priority0 = template.getPreferencePriority(HSceneTemplate.GRAPHICS_CONFIGURATION);
        HGraphicsDevice defaultGDevice = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice();
        if(gconfig0 != null)
        {
            res = false;
            // Only the configurations of the default screen's default device are searched.
            HGraphicsConfiguration gconfigs[] = defaultGDevice.getConfigurations();
            if(gconfigs != null)
            {
                for(int i = 0; i < gconfigs.length; i++)
                    if(gconfigs[i].equals(gconfig0))
                    {
                        res = true;
                        break;
                    }

                if(res)
                    bestTemplate.setPreference(HSceneTemplate.GRAPHICS_CONFIGURATION, gconfig0, priority0);
            }
        }
        return res;
    }

    /**
     * Runs the pixel dimension and pixel location checks in the order given by getScenePixelOrder
     * and skips the rest after the first failure. If both preferences were set, the second one is
     * then fitted to the first within the frame.
     */
    private boolean getScenePixelTemplate(HSceneTemplate template, HSceneTemplate bestTemplate)
    {
        if(template == null || bestTemplate == null)
            return false;
        boolean res = true;
        // order is null when neither pixel preference is set; the step then passes without copying
        // anything.
        int order[] = getScenePixelOrder(template);
        if(order != null)
        {
            for(int i = 0; i < order.length; i++)
                if(res)
                    switch(order[i])
                    {
                    case HSceneTemplate.SCENE_PIXEL_DIMENSION:
                        res = boundsCheckScenePixelDimension(template, bestTemplate);
                        break;

                    case HSceneTemplate.SCENE_PIXEL_LOCATION:
                        res = boundsCheckScenePixelLocation(template, bestTemplate);
                        break;
                    }

            // With both preferences set, the later one is balanced against the earlier one
            if(res && order.length == ORDER_LENGTH)
            {
                // The order {location, dimension} arises only when the location is REQUIRED and
                // the dimension is not, so in that case the dimension is the value that gets
                // shrunk to fit.
                if(order[0] == HSceneTemplate.SCENE_PIXEL_LOCATION)
                    res = balanceScenePixelDimension(bestTemplate);
                else
                if(order[0] == HSceneTemplate.SCENE_PIXEL_DIMENSION)
                    res = balanceScenePixelLocation(bestTemplate);
            }
        }
        return res;
    }

    // Order of the pixel checks: 1 is the dimension, 2 the location
    private int[] getScenePixelOrder(HSceneTemplate template)
    {
        // The first entry is checked first and kept as it is; the second is balanced against it.
        // Only one case puts the location first: location REQUIRED and dimension not REQUIRED.
        // Every other pairing of priorities, including both REQUIRED, puts the dimension first.
        int order[] = null;
        boolean location = false;
        boolean dimension = false;
        if(template == null)
            return null;
        if(template.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_LOCATION) != null)
            location = true;
        if(template.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_DIMENSION) != null)
            dimension = true;
        // With only one preference present, the result has a single entry; with neither present it
        // stays null.
        if(location)
            if(dimension)
            {
                int locationPr = template.getPreferencePriority(HSceneTemplate.SCENE_PIXEL_LOCATION);
                int dimensionPr = template.getPreferencePriority(HSceneTemplate.SCENE_PIXEL_DIMENSION);
                order = new int[ORDER_LENGTH];
                if(locationPr == HSceneTemplate.REQUIRED && dimensionPr == HSceneTemplate.REQUIRED)
                {
                    order[0] = HSceneTemplate.SCENE_PIXEL_DIMENSION;
                    order[1] = HSceneTemplate.SCENE_PIXEL_LOCATION;
                } else
                if(locationPr == HSceneTemplate.REQUIRED && dimensionPr != HSceneTemplate.REQUIRED)
                {
                    order[0] = HSceneTemplate.SCENE_PIXEL_LOCATION;
                    order[1] = HSceneTemplate.SCENE_PIXEL_DIMENSION;
                } else
                if(locationPr != HSceneTemplate.REQUIRED && dimensionPr == HSceneTemplate.REQUIRED)
                {
                    order[0] = HSceneTemplate.SCENE_PIXEL_DIMENSION;
                    order[1] = HSceneTemplate.SCENE_PIXEL_LOCATION;
                } else
                {
                    order[0] = HSceneTemplate.SCENE_PIXEL_DIMENSION;
                    order[1] = HSceneTemplate.SCENE_PIXEL_LOCATION;
                }
            } else
            {
                order = new int[1];
                order[0] = HSceneTemplate.SCENE_PIXEL_LOCATION;
            }
        else
        if(dimension)
        {
            order = new int[1];
            order[0] = HSceneTemplate.SCENE_PIXEL_DIMENSION;
        }
        return order;
    }

    /**
     * First writes defaults into the caller's template. If neither a screen nor a pixel location
     * is set, screen location (0,0) is added as REQUIRED. If neither a screen nor a pixel
     * dimension is set, screen dimension (1,1) is added as REQUIRED. It then checks and balances
     * the screen preferences the way getScenePixelTemplate handles the pixel ones. An empty
     * request therefore ends up with the whole screen at the origin.
     */
    private boolean getSceneScreenTemplate(HSceneTemplate template, HSceneTemplate bestTemplate)
    {
        if(template == null || bestTemplate == null)
            return false;
        boolean res = true;
        if(template.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_LOCATION) == null && template.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_LOCATION) == null)
            template.setPreference(HSceneTemplate.SCENE_SCREEN_LOCATION, new HScreenPoint(0.0F, 0.0F), HSceneTemplate.REQUIRED);
        if(template.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_DIMENSION) == null && template.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_DIMENSION) == null)
            template.setPreference(HSceneTemplate.SCENE_SCREEN_DIMENSION, new HScreenDimension(1.0F, 1.0F), HSceneTemplate.REQUIRED);
        // order is null only when neither screen preference exists; after the defaults, that
        // happens only when pixel preferences were given instead.
        int order[] = getSceneScreenOrder(template);
        if(order != null)
        {
            for(int i = 0; i < order.length; i++)
                if(res)
                    switch(order[i])
                    {
                    case HSceneTemplate.SCENE_SCREEN_DIMENSION:
                        res = boundsCheckSceneScreenDimension(template, bestTemplate);
                        break;

                    case HSceneTemplate.SCENE_SCREEN_LOCATION:
                        res = boundsCheckSceneScreenLocation(template, bestTemplate);
                        break;
                    }

            // With both preferences set, the later one is balanced against the earlier one
            if(res && order.length == ORDER_LENGTH)
            {
                // As with pixels, the location comes first only when it is REQUIRED and the
                // dimension is not.
                if(order[0] == HSceneTemplate.SCENE_SCREEN_LOCATION)
                    res = balanceSceneScreenDimension(bestTemplate);
                else
                if(order[0] == HSceneTemplate.SCENE_SCREEN_DIMENSION)
                    res = balanceSceneScreenLocation(bestTemplate);
            }
        }
        return res;
    }

    // Order of the screen checks: 4 is the dimension, 8 the location
    private int[] getSceneScreenOrder(HSceneTemplate template)
    {
        // Same priority rules as getScenePixelOrder, applied to the normalized screen location and
        // dimension.
        int order[] = null;
        boolean location = false;
        boolean dimension = false;
        if(template == null)
            return null;
        if(template.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_LOCATION) != null)
            location = true;
        if(template.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_DIMENSION) != null)
            dimension = true;
        if(location)
            if(dimension)
            {
                int locationPr = template.getPreferencePriority(HSceneTemplate.SCENE_SCREEN_LOCATION);
                int dimensionPr = template.getPreferencePriority(HSceneTemplate.SCENE_SCREEN_DIMENSION);
                order = new int[ORDER_LENGTH];
                if(locationPr == HSceneTemplate.REQUIRED && dimensionPr == HSceneTemplate.REQUIRED)
                {
                    order[0] = HSceneTemplate.SCENE_SCREEN_DIMENSION;
                    order[1] = HSceneTemplate.SCENE_SCREEN_LOCATION;
                } else
                if(locationPr == HSceneTemplate.REQUIRED && dimensionPr != HSceneTemplate.REQUIRED)
                {
                    order[0] = HSceneTemplate.SCENE_SCREEN_LOCATION;
                    order[1] = HSceneTemplate.SCENE_SCREEN_DIMENSION;
                } else
                if(locationPr != HSceneTemplate.REQUIRED && dimensionPr == HSceneTemplate.REQUIRED)
                {
                    order[0] = HSceneTemplate.SCENE_SCREEN_DIMENSION;
                    order[1] = HSceneTemplate.SCENE_SCREEN_LOCATION;
                } else
                {
                    order[0] = HSceneTemplate.SCENE_SCREEN_DIMENSION;
                    order[1] = HSceneTemplate.SCENE_SCREEN_LOCATION;
                }
            } else
            {
                order = new int[1];
                order[0] = HSceneTemplate.SCENE_SCREEN_LOCATION;
            }
        else
        if(dimension)
        {
            order = new int[1];
            order[0] = HSceneTemplate.SCENE_SCREEN_DIMENSION;
        }
        return order;
    }

    /**
     * A REQUIRED dimension must lie between 0 and the frame's pixel resolution on both axes, or
     * the step fails. Any other priority is clamped into that range and always passes. In both
     * cases, a value equal to LARGEST_PIXEL_DIMENSION is first replaced by the frame size.
     * Example: with a 1280x720 frame, a non-required 1500 by -10 becomes 1280 by 0. The adjusted
     * Dimension is stored in bestTemplate with its original priority.
     */
    private boolean boundsCheckScenePixelDimension(HSceneTemplate template, HSceneTemplate bestTemplate)
    {
        Dimension preferredDimension = (Dimension)template.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_DIMENSION);
        boolean res = true;
        if(preferredDimension != null)
        {
            Dimension frameDimension = getFrameDimensions();
            int i = template.getPreferencePriority(HSceneTemplate.SCENE_PIXEL_DIMENSION);
            switch(i)
            {
            case HSceneTemplate.REQUIRED:
                // Dimension.equals compares width and height, so any request with the same values
                // as LARGEST_PIXEL_DIMENSION takes the frame size.
                if(preferredDimension.equals(HSceneTemplate.LARGEST_PIXEL_DIMENSION))
                {
                    preferredDimension.width = frameDimension.width;
                    preferredDimension.height = frameDimension.height;
                }
                if(preferredDimension.width < 0 || preferredDimension.width > frameDimension.width)
                    res = false;
                if(preferredDimension.height < 0 || preferredDimension.height > frameDimension.height)
                    res = false;
                if(res)
                    bestTemplate.setPreference(HSceneTemplate.SCENE_PIXEL_DIMENSION, preferredDimension, i);
                break;

            default:
                if(preferredDimension.equals(HSceneTemplate.LARGEST_PIXEL_DIMENSION))
                {
                    preferredDimension.width = frameDimension.width;
                    preferredDimension.height = frameDimension.height;
                }
                if(preferredDimension.width < 0)
                    preferredDimension.width = 0;
                if(preferredDimension.width > frameDimension.width)
                    preferredDimension.width = frameDimension.width;
                if(preferredDimension.height < 0)
                    preferredDimension.height = 0;
                if(preferredDimension.height > frameDimension.height)
                    preferredDimension.height = frameDimension.height;
                if(res)
                    bestTemplate.setPreference(HSceneTemplate.SCENE_PIXEL_DIMENSION, preferredDimension, i);
                break;
            }
        }
        return res;
    }

    /**
     * Same scheme for the top-left point. A REQUIRED x and y must be between 0 and the frame width
     * and height, both ends inclusive, or the step fails; other priorities are clamped. Example:
     * with a 1920x1080 frame, a non-required (-5, 2000) becomes (0, 1080).
     */
    private boolean boundsCheckScenePixelLocation(HSceneTemplate template, HSceneTemplate bestTemplate)
    {
        Point preferredPoint = (Point)template.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_LOCATION);
        boolean res = true;
        if(preferredPoint != null)
        {
            Dimension frameDimension = getFrameDimensions();
            int i = template.getPreferencePriority(HSceneTemplate.SCENE_PIXEL_LOCATION);
            switch(i)
            {
            case HSceneTemplate.REQUIRED:
                if(preferredPoint.x < 0 || preferredPoint.x > frameDimension.width)
                    res = false;
                if(preferredPoint.y < 0 || preferredPoint.y > frameDimension.height)
                    res = false;
                if(res)
                    bestTemplate.setPreference(HSceneTemplate.SCENE_PIXEL_LOCATION, preferredPoint, i);
                break;

            default:
                if(preferredPoint.x < 0)
                    preferredPoint.x = 0;
                if(preferredPoint.x > frameDimension.width)
                    preferredPoint.x = frameDimension.width;
                if(preferredPoint.y < 0)
                    preferredPoint.y = 0;
                if(preferredPoint.y > frameDimension.height)
                    preferredPoint.y = frameDimension.height;
                if(res)
                    bestTemplate.setPreference(HSceneTemplate.SCENE_PIXEL_LOCATION, preferredPoint, i);
                break;
            }
        }
        return res;
    }

    /**
     * Screen dimensions are fractions of the screen, so each axis must lie between 0.0 and 1.0
     * inclusive. REQUIRED values outside that range fail; other priorities are clamped, so 1.2 by
     * 0.5 becomes 1.0 by 0.5.
     */
    private boolean boundsCheckSceneScreenDimension(HSceneTemplate template, HSceneTemplate bestTemplate)
    {
        HScreenDimension preferredScreenDimension = (HScreenDimension)template.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_DIMENSION);
        boolean res = true;
        if(preferredScreenDimension != null)
        {
            int i = template.getPreferencePriority(HSceneTemplate.SCENE_SCREEN_DIMENSION);
            switch(i)
            {
            case HSceneTemplate.REQUIRED:
                if(preferredScreenDimension.width < 0.0F || preferredScreenDimension.width > 1.0F)
                    res = false;
                if(preferredScreenDimension.height < 0.0F || preferredScreenDimension.height > 1.0F)
                    res = false;
                if(res)
                    bestTemplate.setPreference(HSceneTemplate.SCENE_SCREEN_DIMENSION, preferredScreenDimension, i);
                break;

            default:
                if(preferredScreenDimension.width < 0.0F)
                    preferredScreenDimension.width = 0.0F;
                if(preferredScreenDimension.width > 1.0F)
                    preferredScreenDimension.width = 1.0F;
                if(preferredScreenDimension.height < 0.0F)
                    preferredScreenDimension.height = 0.0F;
                if(preferredScreenDimension.height > 1.0F)
                    preferredScreenDimension.height = 1.0F;
                if(res)
                    bestTemplate.setPreference(HSceneTemplate.SCENE_SCREEN_DIMENSION, preferredScreenDimension, i);
                break;
            }
        }
        return res;
    }

    /**
     * The same 0.0 to 1.0 rule applies to the normalized top-left point. REQUIRED values outside
     * it fail and others are clamped, so (-0.1, 0.3) becomes (0.0, 0.3).
     */
    private boolean boundsCheckSceneScreenLocation(HSceneTemplate template, HSceneTemplate bestTemplate)
    {
        HScreenPoint preferredScreenPoint = (HScreenPoint)template.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_LOCATION);
        boolean res = true;
        if(preferredScreenPoint != null)
        {
            int i = template.getPreferencePriority(HSceneTemplate.SCENE_SCREEN_LOCATION);
            switch(i)
            {
            case HSceneTemplate.REQUIRED:
                if(preferredScreenPoint.x < 0.0F || preferredScreenPoint.x > 1.0F)
                    res = false;
                if(preferredScreenPoint.y < 0.0F || preferredScreenPoint.y > 1.0F)
                    res = false;
                if(res)
                    bestTemplate.setPreference(HSceneTemplate.SCENE_SCREEN_LOCATION, preferredScreenPoint, i);
                break;

            default:
                if(preferredScreenPoint.x < 0.0F)
                    preferredScreenPoint.x = 0.0F;
                if(preferredScreenPoint.x > 1.0F)
                    preferredScreenPoint.x = 1.0F;
                if(preferredScreenPoint.y < 0.0F)
                    preferredScreenPoint.y = 0.0F;
                if(preferredScreenPoint.y > 1.0F)
                    preferredScreenPoint.y = 1.0F;
                if(res)
                    bestTemplate.setPreference(HSceneTemplate.SCENE_SCREEN_LOCATION, preferredScreenPoint, i);
                break;
            }
        }
        return res;
    }

    /**
     * Runs when the location was checked first and reads the preferences already accepted into
     * bestTemplate. A REQUIRED dimension fails if location plus size leaves the frame; otherwise
     * the size is shrunk to end at the frame edge. Example: with a frame 1920 wide, x 1800 plus
     * width 200 gives 2000, so the width becomes 120.
     */
    private boolean balanceScenePixelDimension(HSceneTemplate bestTemplate)
    {
        boolean res = true;
        Point preferredPoint = (Point)bestTemplate.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_LOCATION);
        Dimension preferredDimension = (Dimension)bestTemplate.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_DIMENSION);
        if(preferredPoint != null && preferredDimension != null)
        {
            int i = bestTemplate.getPreferencePriority(HSceneTemplate.SCENE_PIXEL_DIMENSION);
            Dimension frameDimension = getFrameDimensions();
            if(i == HSceneTemplate.REQUIRED)
            {
                if(preferredDimension.width + preferredPoint.x < 0 || preferredDimension.width + preferredPoint.x > frameDimension.width)
                    res = false;
                if(preferredDimension.height + preferredPoint.y < 0 || preferredDimension.height + preferredPoint.y > frameDimension.height)
                    res = false;
            } else
            {
                if(preferredDimension.width + preferredPoint.x > frameDimension.width)
                    preferredDimension.width = frameDimension.width - preferredPoint.x;
                if(preferredDimension.height + preferredPoint.y > frameDimension.height)
                    preferredDimension.height = frameDimension.height - preferredPoint.y;
            }
        }
        return res;
    }

    /**
     * Runs when the dimension was checked first. A REQUIRED location fails if the scene would
     * extend past the frame; otherwise the point is moved back so the scene ends at the edge.
     * Example: with a 1920x1080 frame and size 1920x1080, a non-required location (100,50) becomes
     * (0,0).
     */
    private boolean balanceScenePixelLocation(HSceneTemplate bestTemplate)
    {
        boolean res = true;
        Point preferredPoint = (Point)bestTemplate.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_LOCATION);
        Dimension preferredDimension = (Dimension)bestTemplate.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_DIMENSION);
        if(preferredPoint != null && preferredDimension != null)
        {
            int i = bestTemplate.getPreferencePriority(HSceneTemplate.SCENE_PIXEL_LOCATION);
            Dimension frameDimension = getFrameDimensions();
            if(i == HSceneTemplate.REQUIRED)
            {
                if(preferredDimension.width + preferredPoint.x < 0 || preferredDimension.width + preferredPoint.x > frameDimension.width)
                    res = false;
                if(preferredDimension.height + preferredPoint.y < 0 || preferredDimension.height + preferredPoint.y > frameDimension.height)
                    res = false;
            } else
            {
                if(preferredDimension.width + preferredPoint.x > frameDimension.width)
                    preferredPoint.x = frameDimension.width - preferredDimension.width;
                if(preferredDimension.height + preferredPoint.y > frameDimension.height)
                    preferredPoint.y = frameDimension.height - preferredDimension.height;
            }
        }
        return res;
    }

    /**
     * Normalized counterpart of balanceScenePixelDimension, with 1.0 as the edge. Location x 0.75
     * plus width 0.5 gives 1.25, so a non-required width becomes 0.25.
     */
    private boolean balanceSceneScreenDimension(HSceneTemplate bestTemplate)
    {
        boolean res = true;
        HScreenPoint preferredScreenPoint = (HScreenPoint)bestTemplate.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_LOCATION);
        HScreenDimension preferredScreenDimension = (HScreenDimension)bestTemplate.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_DIMENSION);
        if(preferredScreenPoint != null && preferredScreenDimension != null)
        {
            int i = bestTemplate.getPreferencePriority(HSceneTemplate.SCENE_SCREEN_DIMENSION);
            if(i == HSceneTemplate.REQUIRED)
            {
                if(preferredScreenDimension.width + preferredScreenPoint.x < 0.0F || preferredScreenDimension.width + preferredScreenPoint.x > 1.0F)
                    res = false;
                if(preferredScreenDimension.height + preferredScreenPoint.y < 0.0F || preferredScreenDimension.height + preferredScreenPoint.y > 1.0F)
                    res = false;
            } else
            {
                if(preferredScreenDimension.width + preferredScreenPoint.x > 1.0F)
                    preferredScreenDimension.width = 1.0F - preferredScreenPoint.x;
                if(preferredScreenDimension.height + preferredScreenPoint.y > 1.0F)
                    preferredScreenDimension.height = 1.0F - preferredScreenPoint.y;
            }
        }
        return res;
    }

    /**
     * Normalized counterpart of balanceScenePixelLocation. Width 0.8 at x 0.4 exceeds 1.0, so a
     * non-required x becomes 1.0 minus 0.8, about 0.2 in float arithmetic.
     */
    private boolean balanceSceneScreenLocation(HSceneTemplate bestTemplate)
    {
        boolean res = true;
        HScreenPoint preferredScreenPoint = (HScreenPoint)bestTemplate.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_LOCATION);
        HScreenDimension preferredScreenDimension = (HScreenDimension)bestTemplate.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_DIMENSION);
        if(preferredScreenPoint != null && preferredScreenDimension != null)
        {
            int i = bestTemplate.getPreferencePriority(HSceneTemplate.SCENE_SCREEN_LOCATION);
            if(i == HSceneTemplate.REQUIRED)
            {
                if(preferredScreenDimension.width + preferredScreenPoint.x < 0.0F || preferredScreenDimension.width + preferredScreenPoint.x > 1.0F)
                    res = false;
                if(preferredScreenDimension.height + preferredScreenPoint.y < 0.0F || preferredScreenDimension.height + preferredScreenPoint.y > 1.0F)
                    res = false;
            } else
            {
                if(preferredScreenDimension.width + preferredScreenPoint.x > 1.0F)
                    preferredScreenPoint.x = 1.0F - preferredScreenDimension.width;
                if(preferredScreenDimension.height + preferredScreenPoint.y > 1.0F)
                    preferredScreenPoint.y = 1.0F - preferredScreenDimension.height;
            }
        }
        return res;
    }

    /**
     * Looks up or creates the caller's scene under the instance lock, then asks the scene to
     * accept the template outside the lock. If updateSceneTemplate returns null, the caller gets
     * null. The scene stays registered in scenes and is found again by the next request.
     */
    private HScene retrieveScene(HSceneTemplate template)
    {
        HScene scene;
        synchronized(this)
        {
            scene = getHScene();
            if(scene == null)
                scene = createScene();
        }
        if(template != null)
        {
            HSceneTemplate resultTemplate = scene.updateSceneTemplate(template);
            if(resultTemplate == null)
                scene = null;
        }
        return scene;
    }

    /**
     * Builds a template that requires the device's current configuration, the largest pixel size
     * at pixel (0,0), and the whole normalized screen from (0,0). With a null device, the
     * configuration preference is left out. mayReturnOldScene decides whether a scene already in
     * requestedScenes is returned again or replaced by null. A first request records the scene.
     */
    private HScene getFullScreenScene(HGraphicsDevice gdevice, boolean mayReturnOldScene)
    {
        HScene scene = null;
        HSceneTemplate temp = new HSceneTemplate();
        if(gdevice != null)
            temp.setPreference(HSceneTemplate.GRAPHICS_CONFIGURATION, gdevice.getCurrentConfiguration(), HSceneTemplate.REQUIRED);
        temp.setPreference(HSceneTemplate.SCENE_PIXEL_DIMENSION, HSceneTemplate.LARGEST_PIXEL_DIMENSION, HSceneTemplate.REQUIRED);
        temp.setPreference(HSceneTemplate.SCENE_PIXEL_LOCATION, new Point(0, 0), HSceneTemplate.REQUIRED);
        temp.setPreference(HSceneTemplate.SCENE_SCREEN_DIMENSION, new HScreenDimension(1.0F, 1.0F), HSceneTemplate.REQUIRED);
        temp.setPreference(HSceneTemplate.SCENE_SCREEN_LOCATION, new HScreenPoint(0.0F, 0.0F), HSceneTemplate.REQUIRED);
        scene = retrieveScene(temp);
        if(scene != null)
        {
            if(requestedScenes.contains(scene))
            {
                if(!mayReturnOldScene)
                    scene = null;
            } else
            {
                requestedScenes.addElement(scene);
            }
        }
        Log.debug(ENTNAME, (new StringBuffer()).append("FullScreenHscene requested, scene=").append(scene).toString());
        return scene;
    }

    /**
     * Returns the pixel resolution of the default device's current configuration, or null when
     * there is no default screen or device.
     */
    private Dimension getFrameDimensions()
    {
        Dimension frameDimensions = null;
        HScreen screen = HScreen.getDefaultHScreen();
        if(screen != null)
        {
            HGraphicsDevice graphicsDevice = screen.getDefaultHGraphicsDevice();
            if(graphicsDevice != null)
            {
                HGraphicsConfiguration graphicsConfig = graphicsDevice.getCurrentConfiguration();
                frameDimensions = graphicsConfig.getPixelResolution();
            }
        }
        return frameDimensions;
    }
}
