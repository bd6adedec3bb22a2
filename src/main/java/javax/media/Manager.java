/*
 * Creates players, data sources and the shared system time base from media locators, URLs or data
 * sources. The locator's protocol selects candidate DataSource class names built from
 * PackageManager's prefix lists; each class is loaded by reflection and connected. Its content
 * type then selects either a built-in handler factory (MPEG video, PCM audio, drip-feed video) or
 * reflective MediaHandler classes named after the MIME type. MPEG video locators must parse as BD
 * locators and name a playlist the current title context allows. Player creation retries once with
 * the content type treated as unknown when the first pass finds no player.
 */
package javax.media;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.TimeBaseImpl;
import com.philips.bluray.media.player.content.AudioPcmHandlerFactory;
import com.philips.bluray.media.player.content.VideoDripfeedHandlerFactory;
import com.philips.bluray.media.player.content.VideoMpegHandlerFactory;
import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.media.support.player.PlayerManagerFactory;
import com.philips.bluray.ti.selection.TitleContextImpl;

import java.awt.Dimension;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.media.protocol.URLDataSource;
import javax.tv.media.AWTVideoSizeControl;
import javax.tv.service.selection.ServiceContext;
import javax.tv.service.selection.ServiceContextFactory;

import org.bluray.media.InvalidPlayListException;
import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;

public final class Manager {
    
    /**
     * Logging tag used by every Log call in this class.
     */
    private static final String ENTNAME = Manager.class.getName();
    /**
     * Content type used on the retry pass; getHandlerClassList then looks up handler classes for
     * this name instead of the type the data source reports.
     */
    public static final String UNKNOWN_CONTENT_NAME = "unknown";
    
    /**
     * Package-private constructor; every public member is static.
     */
    Manager() {        
    }

    /**
     * Wraps the URL in a MediaLocator built from its string form and follows the locator path.
     */
    public static Player createPlayer(URL url) throws IOException, NoPlayerException {
        return createPlayer(new MediaLocator(url));
    }

    /**
     * The first pass lets each data source's own content type pick the handler. If that ends in
     * NoPlayerException, a second pass builds fresh data sources and uses the unknown content
     * type. An IOException from either pass, or a NoPlayerException from the second, reaches the
     * caller.
     */
    public static Player createPlayer(MediaLocator mediaLocator) throws IOException, NoPlayerException {
        Player player;
        try {
            player = createPlayerFromLocator(mediaLocator, false);
        } catch (NoPlayerException nd) {
            // retry ignoring the content type reported by the data source
            player = createPlayerFromLocator(mediaLocator, true);
        }
        if (player == null) {
            throw new NoPlayerException("Player couldn't have been created");
        } else {
            Log.info(ENTNAME, new StringBuffer().append(player).append(" created from media locator : ").
                    append(mediaLocator.toString()).toString());
            return player;
        }
    }

    public static Player createPlayer(DataSource dataSource) throws IOException, NoPlayerException {
        // A null source is reported as NoPlayerException before getContentType would be called on
        // it.
        if (dataSource == null) {
            throw new NoPlayerException("DataSource is null");
        }
        Player player;
        try {
            // The retry reuses this same, already supplied data source, whereas the locator path
            // instantiates new ones for each pass.
            player = createPlayerFromDataSource(dataSource, dataSource.getContentType());
        } catch (NoPlayerException nd) {
            // retry ignoring the content type reported by the data source
            player = createPlayerFromDataSource(dataSource, UNKNOWN_CONTENT_NAME);
        }
        if (player == null) {
            throw new NoPlayerException("Player couldn't have been created");
        } else {
            Log.info(ENTNAME, new StringBuffer().append(player).append(" created from a data source : ").
                    append(dataSource.getLocator()).toString());
            return player;
        }
    }

    /**
     * Lazily creates a single TimeBaseImpl on the first call. The method is synchronized so
     * concurrent first calls cannot create two, and every later call returns the same instance.
     */
    public static synchronized TimeBase getSystemTimeBase() {
        if (null == systemTimeBase) {            
            systemTimeBase = new TimeBaseImpl();            
        }
        return systemTimeBase;
    }

    public static DataSource createDataSource(URL url) throws IOException, NoDataSourceException {
        return createDataSource(new MediaLocator(url));
    }

    /**
     * Tries each DataSource class named for the locator's protocol, in list order, and returns the
     * first one that loads, accepts the locator and connects. MPEG video sources must also name a
     * valid, accessible playlist. If no class succeeds, a URLDataSource over the locator's URL is
     * tried before giving up.
     */
    public static DataSource createDataSource(MediaLocator mediaLocator) throws IOException, NoDataSourceException {
        if (mediaLocator == null) {
            throw new NoDataSourceException("No valid MediaLocator.");
        }
        String protocol = mediaLocator.getProtocol();
        // A locator with no colon, or one starting with a colon, yields an empty protocol; for
        // example "file.m2ts" gives "" and is rejected here.
        if (protocol == null || "".equals(protocol)) {
            throw new NoDataSourceException("No valid protocol.");
        }
        // For protocol "file" and prefix list ["p"], the candidates are
        // "media.protocol.file.DataSource" and then "p.media.protocol.file.DataSource".
        Enumeration enumeration = getDataSourceList(protocol).elements();
        do {
            if (!enumeration.hasMoreElements()) {
                break;
            }
            String message = null;
            String dataSourceClassName = (String) enumeration.nextElement();
            try {
                // newInstance needs an accessible no-argument constructor; loading and
                // construction failures are caught below, and the loop moves to the next name.
                DataSource dataSource = (DataSource) Class.forName(dataSourceClassName).newInstance();
                dataSource.setLocator(mediaLocator);
                // An IOException from connect is not caught, so it ends the whole search instead
                // of moving to the next class.
                dataSource.connect();
                // Only MPEG video is checked against the disc, and the source is disconnected
                // before each exception so it is not left connected.
                if ("video/mpeg".equals(dataSource.getContentType())) {
                    if (!isLocatorValid(dataSource.getLocator())) {
                        dataSource.disconnect();
                        throw new InvalidPlayListException("Media locator doesn't exist on the disc");
                    }
                    if (!isPlayListAccessible(dataSource.getLocator())) {
                        dataSource.disconnect();
                        throw new InvalidPlayListException("Media locator is not accessible within the current title");
                    }
                }
                Log.info(ENTNAME, new StringBuffer().append("Data source created from a media locator : ").append(mediaLocator.toString()).toString());
                return dataSource;
            } catch (ClassNotFoundException e) {
                message = e.toString();
            } catch (InstantiationException e) {
                message = e.toString();
            } catch (IllegalAccessException e) {
                message = e.toString();
            } catch (IllegalArgumentException e) {
                message = e.toString();
            }
            // Each caught failure is only logged at debug level before the loop moves to the next
            // class name.
            Log.debug(ENTNAME, new StringBuffer().append("createDataSource(): ").append(message).toString());
        } while (true);
        // no protocol-specific data source found, fall back to a URL based one
        try {
            // Reached only after every named class failed. getURL throws MalformedURLException for
            // schemes java.net.URL does not know, and that path ends in NoDataSourceException.
            URLDataSource urlDataSource = new URLDataSource(mediaLocator.getURL());
            urlDataSource.connect();
            Log.info(ENTNAME, new StringBuffer().append("Data source created from a media locator URL : ").append(mediaLocator.getURL()).toString());
            return urlDataSource;
        } catch (MalformedURLException e) {
            Log.debug(ENTNAME, new StringBuffer().append("createDataSource(): ").append(e).toString());
        }
        throw new NoDataSourceException("No DataSource found.");
    }

    /**
     * Builds handler class names for a MIME type: first the unprefixed
     * "media.content.<pkg>.Handler", then one per content prefix; with prefix list ["p"] the
     * result is ["media.content.<pkg>.Handler", "p.media.content.<pkg>.Handler"].
     */
    public static Vector getHandlerClassList(String contentType) {
        String packageName = ContentDescriptor.mimeTypeToPackageName(contentType);
        // appendToVectorElements returns a new Vector, so inserting at index 0 leaves the list
        // held by PackageManager unchanged.
        Vector vector = appendToVectorElements(PackageManager.getContentPrefixList(), new StringBuffer().
                append(".media.content.").append(packageName).append(".Handler").toString());
        vector.insertElementAt(new StringBuffer().append("media.content.").append(packageName)
                .append(".Handler").toString(), 0);
        return vector;
    }

    /**
     * Same scheme as getHandlerClassList, but for DataSource classes keyed by protocol, with the
     * unprefixed name first.
     */
    public static Vector getDataSourceList(String protocol) {
        Vector vector = appendToVectorElements(PackageManager.getProtocolPrefixList(), new StringBuffer().
                append(".media.protocol.").append(protocol).append(".DataSource").toString());
        vector.insertElementAt(new StringBuffer().append("media.protocol.").append(protocol).
                append(".DataSource").toString(), 0);
        return vector;
    }

    /**
     * Creates a fresh DataSource for each candidate class name and hands it to
     * createPlayerFromDataSource. The content type passed is either the one the source reports or
     * the unknown name when useUnknownContentType is set. The first player returned ends the
     * search.
     */
    private static Player createPlayerFromLocator(MediaLocator mediaLocator, boolean useUnknownContentType) throws IOException, NoPlayerException {
        if (mediaLocator == null) {
            throw new NoPlayerException("No valid MediaLocator.");
        }
        String protocol = mediaLocator.getProtocol();
        Log.debug(ENTNAME, new StringBuffer().append("locator=").append(mediaLocator).append(", protocol=").append(protocol).toString());
        // Same empty-protocol rule as createDataSource: no colon, or a leading colon, is rejected.
        if (protocol == null || "".equals(protocol)) {
            throw new NoPlayerException("No protocol found.");
        }
        Enumeration enumeration = getDataSourceList(protocol).elements();
        do {
            if (!enumeration.hasMoreElements()) {
                break;
            }
            String dataSourceClassName = (String) enumeration.nextElement();
            Log.debug(ENTNAME, new StringBuffer().append("dataSourceClassName=").append(dataSourceClassName).toString());
            DataSource dataSource = null;
            try {
                dataSource = (DataSource) Class.forName(dataSourceClassName).newInstance();
                dataSource.setLocator(mediaLocator);
                dataSource.connect();
                Log.debug(ENTNAME, new StringBuffer().append("dataSource=").append(dataSource).append(", contentType=").append(dataSource.getContentType()).toString());
                // With the flag set, the MPEG, PCM and drip-feed branches are skipped, because the
                // unknown name never equals those types.
                if (useUnknownContentType)
                    return createPlayerFromDataSource(dataSource, UNKNOWN_CONTENT_NAME);
                else
                    return createPlayerFromDataSource(dataSource, dataSource.getContentType());
            } catch (ClassNotFoundException e) {
                // Each handled failure disconnects any source created in this iteration before the
                // next class name is tried.
                if(dataSource != null) {
                    dataSource.disconnect();
                }
                Log.debug(ENTNAME, new StringBuffer().append("createPlayerFromLocator(): ").append(e).toString());
            } catch (InstantiationException e) {
                if(dataSource != null) {
                    dataSource.disconnect();
                }
                Log.debug(ENTNAME, new StringBuffer().append("createPlayerFromLocator(): ").append(e).toString());
            } catch (IllegalAccessException e) {
                if(dataSource != null) {
                    dataSource.disconnect();
                }
                Log.debug(ENTNAME, new StringBuffer().append("createPlayerFromLocator(): ").append(e).toString());
            } catch (NoPlayerException e) {
                if(dataSource != null) {
                    dataSource.disconnect();
                }
                Log.debug(ENTNAME, new StringBuffer().append("createPlayerFromLocator(): ").append(e).toString());
            } catch (IllegalArgumentException e) {
                if(dataSource != null) {
                    dataSource.disconnect();
                }
                Log.debug(ENTNAME, new StringBuffer().append("createPlayerFromLocator(): ").append(e).toString());
            } catch (IOException e) {
                if(dataSource != null) {
                    dataSource.disconnect();
                }
                // IOException is rethrown after the disconnect, ending the search; the other
                // caught failures fall through to the next class name.
                throw e;
            }
        } while (true);
        // Reached when the candidate list is exhausted; createPlayer then either retries or
        // reports the failure.
        throw new NoPlayerException("No Player found.");
    }

    /**
     * Picks a player for a connected source by content type. MPEG video, PCM audio and drip-feed
     * video first try a built-in handler from a factory, unless a system property disables it. Any
     * other type, or a built-in handler that rejects the source, falls back to the reflective
     * MediaHandler list. A MediaProxy handler is followed recursively through its own data source
     * and content type.
     */
    private static Player createPlayerFromDataSource(DataSource dataSource, String contentType) throws IOException, NoPlayerException {
        Player player = null;
        String message = null;
        Log.debug(ENTNAME, new StringBuffer().append("Creating player from dataSource=").append(dataSource).append(", contentType=").append(contentType).toString());
        // MPEG video must name a disc playlist that both parses and is allowed in the current
        // title; otherwise the caller gets InvalidPlayListException before any handler is built.
        if ("video/mpeg".equals(contentType)) {
            if (!isLocatorValid(dataSource.getLocator())) {
                throw new InvalidPlayListException("Media locator doesn't exist on the disc");
            }
            if (!isPlayListAccessible(dataSource.getLocator())) {
                throw new InvalidPlayListException("Media locator is not accessible within the current title");
            }
            // the built-in handler is used unless the old player is requested by a system property
            if(((String)AccessController.doPrivileged(new PrivilegedAction() {
               // The lookup runs inside doPrivileged, so it uses this class's permissions rather
               // than those of the calling code.
               public Object run() {
                    return System.getProperty("philips.bluray.useOldVideoMpegPlayer");
                } 
            })) == null) {
                // The handler is returned as the Player once setSource accepts the source; on
                // IncompatibleSourceException the reflective list below is tried instead.
                player = VideoMpegHandlerFactory.getInstance().newHandler();
                try {
                    ((Handler)player).setSource(dataSource);
                    return player;
                } catch (IncompatibleSourceException exception) {
                    Log.debug(ENTNAME, new StringBuffer().append("createPlayerFromDataSource(): ").append(exception).toString());                
                }
            }
        }
        if("audio/pcm".equals(contentType)) {
            // Same property-controlled choice as for MPEG video, here with the PCM audio handler
            // factory.
            if(((String)AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    return System.getProperty("philips.bluray.useOldAudioPcmPlayer");
                }
            })) == null) {
                player = AudioPcmHandlerFactory.getInstance().newHandler();
                try {
                    ((Handler)player).setSource(dataSource);   
                    return player;
                } catch (IncompatibleSourceException exception) {
                    Log.debug(ENTNAME, new StringBuffer().append("createPlayerFromDataSource(): ").append(exception).toString());
                }
            }            
        }
        if("video/dvb.mpeg.drip".equals(contentType)) {
            // A drip-feed player is refused while the first active video player has an HD-sized
            // source.
            if(isHDContentPlaying()) {
                throw new NoPlayerException("Can't create a dripfeed player while HD video is playing");
            }
            if(((String)AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    return System.getProperty("philips.bluray.useOldVideoDripfeedPlayer");
                }
            })) == null) {
                player = VideoDripfeedHandlerFactory.getInstance().newHandler();
                try {
                    ((Handler)player).setSource(dataSource);   
                    return player;
                } catch (IncompatibleSourceException exception) {
                    Log.debug(ENTNAME, new StringBuffer().append("createPlayerFromDataSource(): ").append(exception).toString());
                }
            }            
        }
        // Handlers are tried in getHandlerClassList order, so the unprefixed name is tried before
        // any prefixed one.
        Enumeration enumeration = getHandlerClassList(contentType).elements();
        do {
            if (!enumeration.hasMoreElements()) {
                break;
            }
            String mediaHandlerClassName = (String) enumeration.nextElement();
            try {
                MediaHandler mediaHandler = (MediaHandler) Class.forName(mediaHandlerClassName).newInstance();
                // setSource may reject the source with IncompatibleSourceException, which moves
                // the loop on to the next class name.
                mediaHandler.setSource(dataSource);
                if (mediaHandler instanceof Player) {
                    Log.debug(ENTNAME, new StringBuffer().append("using mediaHandler: ").append(mediaHandler).toString());
                    return (Player) mediaHandler;
                }
                // A handler that is not a Player is treated as a MediaProxy, and its data source
                // is fed back into this method with that source's own content type.
                MediaProxy mediaProxy = (MediaProxy) mediaHandler;
                DataSource proxyDataSource = mediaProxy.getDataSource();
                String proxyContentType = proxyDataSource.getContentType();
                Log.debug(ENTNAME, "It's a proxy, calling createPlayerFromDataSource() again");
                // A NoPlayerException or IOException from the recursive call is not caught here,
                // so it leaves this method instead of trying later handler names.
                return createPlayerFromDataSource(proxyDataSource, proxyContentType);
            } catch (ClassNotFoundException e) {
                message = e.toString();
            } catch (InstantiationException e) {
                message = e.toString();
            } catch (IllegalAccessException e) {
                message = e.toString();
            } catch (IncompatibleSourceException e) {
                message = e.toString();
            } catch (NoDataSourceException e) {
                message = e.toString();
            }
            Log.debug(ENTNAME, new StringBuffer().append("createPlayerFromDataSource(): ").append(message).toString());
        } while (true);
        throw new NoPlayerException("No Player found.");
    }

    /**
     * Only the first active video player is examined. It counts as HD when its AWTVideoSizeControl
     * reports a source height of at least 720 or a width of at least 1280; for example 1280x720 is
     * HD and 720x576 is not. No active player, or no size control, gives false.
     */
    private static boolean isHDContentPlaying() {
        Player players[] = PlayerManagerFactory.getInstance().getVideoPlayerManager().getActivePlayers();
        if(players.length > 0) {
            AWTVideoSizeControl sizeControl = (AWTVideoSizeControl)players[0].getControl(AWTVideoSizeControl.class.getName());
            if(sizeControl != null) {
                Dimension dimension = sizeControl.getSourceVideoSize();
                if(dimension != null && (dimension.height >= 720 || dimension.width >= 1280)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a new Vector with s appended to each element, keeping the order; ["a", "b"] with
     * ".x" gives ["a.x", "b.x"]. Every element must be a String.
     */
    private static Vector appendToVectorElements(Vector vector, String s) {
        Vector result = new Vector(vector.size());
        for (Enumeration enumeration = vector.elements(); enumeration.hasMoreElements();) {
            result.addElement(new StringBuffer().append((String) enumeration.nextElement()).append(s).toString());
        }

        return result;
    }

    /**
     * Valid means the locator string parses as a BDLocator; InvalidLocatorException maps to false.
     */
    private static boolean isLocatorValid(MediaLocator mediaLocator) {
        try {
            new BDLocator(mediaLocator.toString());
            return true;
        } catch (InvalidLocatorException e) {
            return false;
        }
    }

    /**
     * Same parse as isLocatorValid, but keeps the result and returns null when parsing fails.
     */
    private static BDLocator newBDLocator(MediaLocator mediaLocator) {
        try {
            return new BDLocator(mediaLocator.toString());
        } catch (InvalidLocatorException e) {
            return null;
        }
    }

    /**
     * A playlist is accessible when the first service context allows all playlists, or lists one
     * whose playlist id equals the locator's. An unparsable locator or no service contexts give
     * false, and so does a null first context.
     */
    private static boolean isPlayListAccessible(MediaLocator mediaLocator) {
        BDLocator bdlocator = newBDLocator(mediaLocator);
        if (bdlocator == null) {
            return false;
        }
        ServiceContext[] serviceContexts = ServiceContextFactory.getInstance().getServiceContexts();
        if (serviceContexts.length == 0) {
            return false;
        }
        // The first service context must be a TitleContextImpl, or this cast throws
        // ClassCastException.
        TitleContextImpl titleContext = (TitleContextImpl) serviceContexts[0];
        if (titleContext == null) {
            return false;
        }
        if (titleContext.isAllPlaylistsAvailable()) {
            return true;
        }
        List availablePlaylists = titleContext.getAvailablePlaylists();
        int playListId = bdlocator.getPlayListId();
        for (Iterator iterator = availablePlaylists.iterator(); iterator.hasNext();) {
            BDLocator bdlocatorPlayList = (BDLocator) iterator.next();
            if (playListId == bdlocatorPlayList.getPlayListId()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shared system time base, created lazily by the synchronized getSystemTimeBase.
     */
    private static TimeBaseImpl systemTimeBase = null;
}
