/*
 * Builds AWT fonts for the running application, either from the entries of a font index file whose
 * font files sit under the virtual file system root's BDMV/AUXDATA directory, or from one font URL
 * given by the caller. The constructors resolve the font locations into urls and register a
 * destroy listener. createFont checks its arguments, looks in the static storage shared by every
 * instance (keyed by caller app id, URL, style and size), loads missing fonts through FontHandler
 * and stores them. When the owning application is destroyed, its stored fonts are removed and
 * released. A missing app id is mapped to AppID(-1, -1) throughout, so lookups and stores agree on
 * the key.
 */
package org.dvb.ui;

import com.philips.bluray.application.listener.ApplicationDestroyedEvent;
import com.philips.bluray.application.listener.DestroyListener;
import com.philips.bluray.application.listener.DestroyListenerManager;
import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.io.PathFactory;
import com.philips.bluray.jvmbi.FontHandler;
import com.philips.bluray.logger.Log;
import com.philips.bluray.ui.dvb.FontDataStorage;
import com.philips.bluray.ui.dvb.FontEntry;
import com.philips.bluray.ui.dvb.FontParser;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import org.dvb.application.AppID;

public class FontFactory
{
    private static final String ENTNAME = FontFactory.class.getName();

    /**
     * Defines the bluray specific directory under which font related helper files are stored as well
     * as the font files themselves.
     */
    private static final String fontIndexPath = File.separator + "BDMV" + File.separator + "AUXDATA" + File.separator;

    /**
     * Looked up first under this bare name and only then under the root's font directory.
     */
    private static final String FONT_INDEX_FILE = "dvb.fontindex";

    /**
     * Manages the font data collection.
     */
    private static final FontDataStorage fontStorage = new FontDataStorage();

    /**
     * Manages access to the font index file.
     */
    private FontParser parser = null;

    /**
     * List of the meta-data of the fonts that could be created by this instance.
     */
    FontEntry[] list = null;

    /**
     * The location of the different fonts.
     */
    URL[] urls = null;
    
    /**
     * The app id associated with this instance of FontFactory.
     */
    private AppID appID = null;
    
    /**
     * Destroylistener for the associated fonts.
     */
    DestroyListener destroyListener = new DestroyListener() {
        // The manager may deliver events meant for other factories, so hasReference ties the event
        // to this instance. Removing the listener first keeps it from running twice. The fonts
        // released are those stored under the app id captured at construction.
        public void destroy( final ApplicationDestroyedEvent event )
        {
            Log.info( ENTNAME, "called DestroyListener for appID: " + appID );
            
            if ( DestroyListenerManager.hasReference( FontFactory.this, event ) )
            {
                // remove listener from manager, since it has been called
                removeListener();
                if ( appID != null )
                {
                	destroyFonts( appID );                
                }
            }
        }
    };

    public FontFactory() throws FontFormatException, IOException
    {
    	// Must use the same AppID(-1, -1) fallback as createFont and loadFontData, or stored fonts
    	// would be filed under a key the later lookups never use.
    	appID = AppInfo.getAppId();
   
        if(appID == null) {
        	appID = new AppID(-1, -1);
        }
        
        // The root is required because both the fallback index path and every font file location
        // are built from it.
        String path = PathFactory.getRootVfs();

        if (path == null) {
            Log.error(ENTNAME, "Constructor: bluray.vfs.root property cannot be null");
            throw new IOException("FontFactory: constructor found bluray.vfs.property is null");
        }

        parser = new FontParser();

        // attempts to load a font index file from the application's base directory.
        try {
            // If the parser cannot read the bare name it throws IOException, and the full path
            // under the root is tried. An IOException from that second attempt propagates out of
            // the constructor.
            list = parser.getFontList(FONT_INDEX_FILE);
        }
        catch (IOException e) {
            Log.info(
                ENTNAME,
                "FontFactory: font index file doesn't exist application's base directory, checking: "
                    + path
                    + fontIndexPath);
            list = parser.getFontList(path + fontIndexPath + FONT_INDEX_FILE);
        }

        // urls is kept parallel to list: urls[i] is the file of list[i], so createFont can use one
        // index for both. For example, a file name x.ttf under root /vfs gives
        // /vfs/BDMV/AUXDATA/x.ttf on a system whose separator is '/'.
        if (list != null) {
            urls = new URL[list.length];

            for (int i = 0; i < list.length; i++) {
                String location = path + fontIndexPath + list[i].getFileName();
                Log.debug(ENTNAME, "Checking font: " + location);
                urls[i] = makeURL(location);
                Log.debug(ENTNAME, "CHECKED font: " + location);
            }
        }
        else {
            Log.debug(ENTNAME, "Constructor found empty font list");
        }
        
        // Registered only after all loading has succeeded, so a constructor that throws leaves no
        // listener behind.
        DestroyListenerManager.addListener(destroyListener);
    }

    public FontFactory(URL url) throws IOException, FontFormatException
    {
    	// Without the profile 2 property set, only http URLs are refused here; any other protocol
    	// goes on to the open check below.
    	if (System.getProperty("bluray.profile.2") == null)
    	{
    		// without profile 2, http URLs are rejected
    		if ("http".equals(url.getProtocol()))
    			throw new IllegalArgumentException("FontFactory URL is not valid");
    	}

    	appID = AppInfo.getAppId();
        if(appID == null) {
        	appID = new AppID(-1, -1);
        }
        
        // list stays null for this constructor, so createFont takes its raw-font branch and loads
        // from urls[0] without matching any metadata.
        urls = new URL[1];

        urls[0] = new URL(url.toExternalForm());

        // The stream is opened and closed only to prove the URL can be read. A failure propagates
        // before the listener is registered.
        InputStream in = null;
        try {
        	in = openFontStream(url);
        } finally {
            if (in != null)
            	in.close();
        }
        
        DestroyListenerManager.addListener(destroyListener);
    }

    public Font createFont(String name, int style, int size)
        throws FontNotAvailableException, FontFormatException, IOException
    {
        int i = 0; // index of urls[] that map to font in question
        boolean found = false;

        Log.debug(ENTNAME, "createFont: name = " + name + ", style = " + style + ", size = " + size);

        // Example: a size of 0 or -5 is rejected. For style, Font.BOLD | Font.ITALIC (3) is
        // accepted, but 4 is not one of the four allowed combinations.
        if (size <= 0)
        {
        	throw new IllegalArgumentException( "Illegal Font size specified: " + size );
        }

        if (  (style != Font.PLAIN)
            && (style != Font.BOLD)
            && (style != Font.ITALIC)
            && (style != (Font.BOLD | Font.ITALIC)) )
        {
        	throw new IllegalArgumentException( "Illegal Font style specified: " + style );
        }

        // If Font is already in our buffer - quick exit
        for (i = 0; i < urls.length; i++) 
        {
        	// The cache key uses the app id of the current caller, not the appID stored in this
        	// factory.
        	AppID callerAppId = AppInfo.getAppId();
        	
            if(callerAppId == null) {
               	callerAppId = new AppID(-1, -1);
            }
        	
            // On a hit, break leaves i at the matching URL index, which the final getFont call
            // reuses.
            if ((found = fontStorage.isFontCached(callerAppId, urls[i], name, style, size))) 
            {
            	Log.debug(ENTNAME, "createFont: isFontCached succeeded");
                break;//we found it.
            }
        }

        if (!found) {
            Log.debug(ENTNAME, "createFont: font not found, loading...");          

            if (list != null) {
                // search list of parsed entries for meta-data matching the
                // parameters
                Log.debug(ENTNAME, "createFont: checking parsed font list of " + list.length + " items");
                for (i = 0; i < list.length; i++) {
                    FontEntry entry = list[i];
                    Log.debug(ENTNAME, "createFont: checking item " + i + ", " + entry);
                    // The first entry whose name, style and size all match wins. The stream is
                    // opened and closed first so that access errors surface before FontHandler
                    // loads the font.
                    if (   entry.getName().equals(name)
                        && entry.hasStyle(style)
                        && entry.hasSize(size) )
                    {
                        // item found, try loading the font
                        InputStream in = null;
                        try {
                        	in = openFontStream(urls[i]);
                        } finally {
                        	if (in != null)
                        		in.close();
                        }
                        loadFontData(urls[i], name, style, size);
                        found = true;
                        break;
                    }
                }
            }
            else {
                // no parsed entries found; just try a raw font (without
                // meta-data)
            	InputStream in = null;
                try {
                	in = openFontStream(urls[0]);
                } finally {
                	if (in != null)
                		in.close();
                }
                loadFontData(urls[0], name, style, size);
                i = 0;
                found = true;
            }
        }

        Font font = null;

        // Reached only when the index list exists and none of its entries matched.
        if (!found)
        {
            throw new FontNotAvailableException( "Font does not exist - name: '" + name + "', style: " + style + ", size: " + size );
        }

        AppID callerAppId = AppInfo.getAppId();
        
        if(callerAppId == null) {
        	callerAppId = new AppID(-1, -1);
        }
                
        // The lookup key has no name. A null result is logged but still returned to the caller as
        // null.
        font = fontStorage.getFont(callerAppId, urls[i], style, size);
        
        if (font != null) {
            Log.debug(ENTNAME, "createFont: font data found for URL " + urls[i].toExternalForm());
        }
        else {
            // font creation problem
            Log.error(ENTNAME, "createFont: font data not found for URL " + urls[i].toExternalForm());
        }

        return font;
    }

    /**
     * Fonts are fetched before removeAll so they can still be released after the storage drops
     * them. Null entries are logged and skipped.
     */
    void destroyFonts( AppID appId )
    {
    	Font[] f = fontStorage.getAllFonts(appId);    	

    	fontStorage.removeAll(appId);
        
    	if ( f == null )
        {
    		return;
        }
    	
    	Log.debug(ENTNAME, "destroyFonts: appID = " + appId);
        
        for ( int j = 0; j < f.length; j++ )
        {
            if ( f[j] != null )
            {
                FontHandler.destroyFont( f[j] );
            }
            else
            {
                Log.error( ENTNAME, "destroyFonts: cannot destroy null font at index = " + j );
            }            
        }
    }    
    
    private InputStream openFontStream(URL url) throws IOException
    {
        InputStream in = null;

        // Font files below the vfs root font directory are opened
        // inside a PrivilegedAction.
        Log.debug(ENTNAME, "openFontStream: protocol '" + url.getProtocol() + "' = 'file', path '" + url.getPath() + "' inside '" + PathFactory.getRootVfs() + fontIndexPath + "' ?");

        // Files inside the font directory are opened within a privileged block. Any other URL is
        // opened with the caller's own permissions.
        if (isInFontDirectory(url))
        {
            try
            {
                in = (InputStream) AccessController.doPrivileged(new PrivilegedExceptionAction() {
                							public Object run() throws IOException
                							{
                								return url.openStream();
                							}
                						});
            } catch (PrivilegedActionException e)
            {
                // PrivilegedActionException carries only checked exceptions, and run declares just
                // IOException, so any other cause is cast to RuntimeException and rethrown.
                Exception ie = e.getException();

                if (ie instanceof IOException) {
                    // Java IO exception -- pass it up
                    Log.error(ENTNAME, "openFontStream: returned IOException: " + ie);
                    throw (IOException) ie;
                }
                else {
                    // Java Runtime exception -- pass it up
                    Log.error(ENTNAME, "openFontStream: returned RunTimeException: " + ie);
                    throw (RuntimeException) ie;
                }
            }
        }
        else {
            // no need to wrap stream open inside privileged action
            in = url.openStream();
        }
        return in;
    }

    /**
     * Only local file URLs with no host and no '%' qualify. getPath leaves percent escapes
     * undecoded, so such paths are refused rather than compared.
     */
    private boolean isInFontDirectory(final URL url)
    {
        final String path = url.getPath();
        String host = url.getHost();
        if (!"file".equals(url.getProtocol()) || path == null || path.indexOf('%') >= 0
            || (host != null && host.length() > 0))
        {
            return false;
        }
        try
        {
            Boolean inside = (Boolean) AccessController.doPrivileged(new PrivilegedExceptionAction() {
                                        public Object run() throws IOException
                                        {
                                            // Canonical paths resolve ".." and links, so
                                            // /vfs/BDMV/AUXDATA/../x is compared as its real
                                            // location. The trailing separator keeps a sibling
                                            // such as /vfs/BDMV/AUXDATA2/f from matching the
                                            // prefix /vfs/BDMV/AUXDATA.
                                            String base = new File(PathFactory.getRootVfs() + fontIndexPath).getCanonicalPath();
                                            if (!base.endsWith(File.separator))
                                                base += File.separator;
                                            String target = new File(path).getCanonicalPath();
                                            return Boolean.valueOf(target.startsWith(base));
                                        }
                                    });
            return inside.booleanValue();
        }
        catch (PrivilegedActionException e)
        {
            // Any failure while resolving the paths counts as outside, so the stream is then
            // opened without privileges.
            return false;
        }
    }

    /**
     * Fonts are stored per caller app id, so a repeated request for the same URL, style and size
     * is skipped. If FontHandler returns null, IOException is thrown and nothing is stored.
     */
    private void loadFontData(URL url, String name, int style, int size) throws IOException, FontFormatException
    {
        Log.debug(ENTNAME, "loadFontData: url ='" + url.toExternalForm() + "', name = '" + name + "', style = " + style + ", size = " + size);

        AppID callerAppId = AppInfo.getAppId();
        
        if(callerAppId == null) {
        	callerAppId = new AppID(-1, -1);
        }
        
        // If font's data is not already loaded, load it.
        if (!fontStorage.exists(callerAppId, url, style, size))
        {
            Log.debug(ENTNAME, "loadFontData: font doesn't yet exist, loading...");
            Font font = FontHandler.createFont(url, name, style, size);

            if (font == null) {
                // Created but could not load... throw exception
                throw new IOException("Failed to create font for name = '" + name + "', " + "style = " + style
                    + ", size = " + size);
            }
            else {
                // Store font under the key
                fontStorage.add(callerAppId, url, name, style, size, font);
            }
        }
        else
        {
        	Log.debug(ENTNAME, "loadFontData: font already exists, skipping load");
        }
    }

    /**
     * Clears the storage shared by every FontFactory instance, not just this one's fonts.
     */
    void clearFontBuffer()
    {
        fontStorage.clear();
    }

    boolean isFontBufferEmpty()
    {
        return fontStorage.isEmpty();
    }

    /**
     * Counts the fonts stored under the current caller's app id, and gives 0 when the storage has
     * none for it.
     */
    int getNumOfFonts()
    {
    	AppID callerAppId = AppInfo.getAppId();
        
        if(callerAppId == null)
        	callerAppId = new AppID(-1, -1);
        
        Font[] f = fontStorage.getAllFonts(callerAppId);
        
        int r = 0;
        
        if(f != null)
        	r = f.length;
        
        return r;        
    }

    /**
     * Checks the same key that loadFontData uses, for the current caller's app id.
     */
    boolean existsInFontBuffer(URL url, int style, int size)
    {
    	AppID callerAppId = AppInfo.getAppId();
        
        if(callerAppId == null)
        	callerAppId = new AppID(-1, -1);
        
        return fontStorage.exists(callerAppId, url, style, size);
    }

    void removeListener()
    {
        // Also called by the destroy listener itself once it has handled its own event.
        DestroyListenerManager.removeListener(destroyListener);
    }
    
    /**
     * File.toURL runs in a privileged block, and its exceptions are unwrapped the same way as in
     * openFontStream.
     */
    private URL makeURL(final String fileName) throws IOException
    {
        URL url = null;
        try
        {
            url = (URL) AccessController.doPrivileged(new PrivilegedExceptionAction() {
            							public Object run() throws IOException
            							{
            								return new File(fileName).toURL();
            							}
            						});
        }
        catch (PrivilegedActionException e)
        {
            Exception ie = e.getException();

            if (ie instanceof IOException) {
                // Java IO exception -- pass it up
                Log.error(ENTNAME, "makeURL: returned IOException: " + ie);
                throw (IOException) ie;
            }
            else {
                // Java Runtime exception -- pass it up
                Log.error(ENTNAME, "makeURL: returned RunTimeException: " + ie);
                throw (RuntimeException) ie;
            }
        }

        return url;
    }
}
