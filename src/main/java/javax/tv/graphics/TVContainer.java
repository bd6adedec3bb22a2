/*
 * Static helper that gives an xlet its root AWT container, which is the default HScene from the
 * HSceneFactory singleton; the context is only checked for null, and a null scene is logged as a
 * warning and still returned.
 */
package javax.tv.graphics;

import com.philips.bluray.logger.Log;

import java.awt.Container;

import javax.tv.xlet.XletContext;

import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;

public class TVContainer {

    public static Container getRootContainer(XletContext ctx) {
        if (ctx == null)
            throw new NullPointerException("Cannot initialize with null parameter.");
        HScene scene = HSceneFactory.getInstance().getDefaultHScene();
        if (scene == null)
            Log.warning(TVContainer.class.getName(), "Default HScene is null.");
        return scene;
    }

    private TVContainer() {
    }

}
