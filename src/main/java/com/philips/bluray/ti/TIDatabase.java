package com.philips.bluray.ti;

import com.philips.bluray.application.bdjo.BDJOParseException;
import com.philips.bluray.application.bdjo.BDJOPlayListParser;
import com.philips.bluray.application.bdjo.TableOfAccessiblePlayLists;
import com.philips.bluray.logger.Log;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bluray.net.BDLocator;
import org.bluray.ti.Disc;
import org.bluray.ti.DiscManager;
import org.bluray.ti.PlayItem;
import org.bluray.ti.TitleType;
import org.davic.net.InvalidLocatorException;

/**
 * The TIDatabase class provides read-only access to the database that
 * contains the Title Information for the title stored on the Blu-ray
 * Disc. Internally this class keeps a cache of information.
 *
 * This implementation asks the logical file system for information
 *
 */
public class TIDatabase {

    private final String ENTNAME = this.getClass().getName();
    /**
     * The implementation is a singleton.
     */
    protected static TIDatabase instance = null;

    /**
     * TitleInfo holds all information for a specific title. Since the
     * availability of the information depends on views, parts of the
     * information may be marked invalid.
     */
    private class TitleInfo
    {
        /**
         * Implementation of the title.
         */
        TitleImpl title;

        /**
         * A flag indicating that the BD-J object for the title has
         * been read. If this flag is false, the other information in
         * this object is invalid.
         */
        boolean hasBDJOFileBeenRead = false;

        /**
         * If the BD-J object has been read, and the movies
         * flags indicates that the first play list should
         * be autostarted, this flag will be true
         */
        boolean hasAutoStartPlayList;

        /**
         * If the BD-J object has been read, this contains
         * the implementation of the play lists.
         */
        PlayListImpl[] accessiblePlayLists;
    }

    /**
     * Cache of titles, stored by a Integer for the titleNumber.
     */
    private HashMap titleInfoCache = new HashMap();

    /**
     * Cache of play lists, stored by Integers for the playListId.
     */
    private HashMap playListCache = new HashMap();

    /**
     * Cache of play items.
     */
    private HashMap playItemCache = new HashMap();

    /**
     * true iff all play lists (all possible playLists) have been
     * fetched from the database.
     */
    private boolean allPlayListsRead = false;

    /**
     * true iff all titles have been fetched from the database.
     */
    private boolean allTitlesRead = false;

    /**
     * The constructor for the database.
     */
    protected TIDatabase() {
    }

    /**
     * Invoked to return the database
     *
     * @return The interface to the database
     */
    public static TIDatabase getInstance() {

        // Created on first call; every later call returns the same object. clear() empties its
        // caches but never replaces the instance.
        if (instance == null) {
            instance = new TIDatabase();
        }
        return instance;
    }

    /**
     * Use title update view to calculate which titles and play lists
     * are available for this title.
     *
     * @param titleNr an integer indicating the title to be updated.
     */
    private void updateTitle(int titleNr) {
        Log.debug(ENTNAME,"updateTitle(): titleNr=" + titleNr);

        // Only the cache is searched here; a title that addAllTitles() has not loaded is logged
        // and left unchanged.
        TitleInfo titleInfo = (TitleInfo)titleInfoCache.get(new Integer(titleNr));
        if (titleInfo == null) {
            Log.error(ENTNAME,"Could not retrieve title, titleNr=" + titleNr);
            return;
        }

        // The title's data reference is passed on as the BDJO file to parse. A null table leaves
        // hasBDJOFileBeenRead false, so a later query parses again.
        TableOfAccessiblePlayLists tableOfAccessiblePlayLists = getTableOfAccessiblePlayLists(titleInfo.title.getDataRef());
        if (tableOfAccessiblePlayLists == null) {
            Log.error(ENTNAME,"Could not get table of accessible play lists for titleNr=" + titleNr);
            return;
        }
        updateTitle(titleNr, tableOfAccessiblePlayLists);
    }

    /**
     * Update title using the given table of accessible play lists.
     *
     * @param titleNr the title to be updated
     * @param tableOfAccessiblePlayLists the play lists accessible to the title
     */
    public void updateTitle(int titleNr, TableOfAccessiblePlayLists
            tableOfAccessiblePlayLists) {
        Log.debug(ENTNAME,"updateTitle(): titleNr=" + titleNr + ", tableOfAccessiblePlayLists=" + tableOfAccessiblePlayLists);
        TitleInfo titleInfo = (TitleInfo)titleInfoCache.get(new Integer(titleNr));
        if (titleInfo == null) {
            Log.error(ENTNAME,"Could not retrieve title, titleNr=" + titleNr);
            return;
        }
        // Play lists and the autostart flag are recorded only for BD-J titles; for HDMV titles
        // nothing changes and hasBDJOFileBeenRead stays false.
        if (titleInfo.title.getServiceType() == TitleType.BDJ_INTERACTIVE ||
                titleInfo.title.getServiceType() == TitleType.BDJ_MOVIE) {
            if (tableOfAccessiblePlayLists.isAccessToAllFlag()) {
                addAllPlayLists(titleInfo);
            } else {
                // The list must hold at least this many names, otherwise get() throws.
                int nAccesiblePlayLists =
                        tableOfAccessiblePlayLists.getNumberOfAccPlayLists();
                List listOfPlayListFileName =
                        tableOfAccessiblePlayLists.getListOfPlayListFileName();

                PlayListImpl[] playLists = new PlayListImpl[nAccesiblePlayLists];
                for (int i=0;i<nAccesiblePlayLists;i++) {
                    // Each file name is read as a decimal number, so "00005" gives play list id 5;
                    // a name that is not a decimal integer throws NumberFormatException. A slot
                    // whose play list cannot be read is left null.
                    playLists[i] = addPlayListById(Integer.valueOf(listOfPlayListFileName.get(i).toString()).intValue());
                }
                titleInfo.accessiblePlayLists = playLists;
            }
            // The title is marked read only after its play lists are stored; the autostart flag
            // comes from the same table.
            titleInfo.hasBDJOFileBeenRead = true;
            titleInfo.hasAutoStartPlayList =
                    tableOfAccessiblePlayLists.isAutostartFirstPlayListFlag();
        }
    }

    /**
     * Returns the currently mounted disc id, left-padded with '0' to 32 characters
     * @return disc id of mounted disc, or null if there is none
     */
    private String getCurrentDiscId() {
        Log.debug(ENTNAME,"getCurrentDiscId()");
        Disc disc = DiscManager.getDiscManager().getCurrentDisc();
        if (disc != null) {
            StringBuffer discId = new StringBuffer(disc.getId());
            // Short ids are left-padded, so "1A2B" becomes 28 zeros followed by "1A2B". Ids of 32
            // characters or more are kept whole, not cut.
            while (discId.length() < 32) {
                discId.insert(0,'0');
            }
            return discId.toString();
        }
        // With no disc mounted, callers pass this null on into their locators.
        return null;
    }

    /**
     * Creates the play items of the provided playList.
     *
     * @param playListId an int giving the id of the playList that the items belong to.
     *
     * @return an array of play items.
     */
    private PlayItem[] addPlayItems(int playListId) {
        Log.debug(ENTNAME,"addPlayItems(): playListId=" + playListId);

        // The disc id is read once and shared by every item of this play list.
        PlayItemRecord[] piRecords = nGetPlayItems(playListId);
        PlayItem[] pis = new PlayItem[piRecords.length];
        String discId = getCurrentDiscId();

        for (int i=0;i<piRecords.length;i++) {
            BDLocator locator = null;
            try {
                // -1 leaves the title number and mark unspecified; the locator names disc, play
                // list and item only.
                locator = new BDLocator(discId,-1,playListId,piRecords[i].playItemId,-1,null);
            } catch (org.davic.net.InvalidLocatorException e) {
                // The item is still created below, with a null locator.
                Log.error(ENTNAME, e,"Invalid locator, playListId=" + playListId +
                        ", playItemId=" + piRecords[i].playItemId);
            }
            pis[i] = new PlayItemImpl(
                    locator,
                    discId,
                    piRecords[i].playItemId,
                    piRecords[i].inTime,
                    piRecords[i].outTime,
                    piRecords[i].nAngles);
        }
        /* Sort the resulting array of play items */
        Arrays.sort(pis,new PlayItemComparator());

        return pis;
    }

    /**
     * This method creates a playListImpl from the given PlayListRecord and
     * invokes addPlayItems() for this play list. The new play list is added
     * to the cache.
     */
    private PlayListImpl addPlayListByRecord(PlayListRecord plr) {
        Log.debug(ENTNAME,"addPlayListByRecord(): plr=" + plr);

        // pl stays null when the locator cannot be built, and that null is what gets cached and
        // returned.
        PlayListImpl pl = null;
        try {
            String discId = getCurrentDiscId();

            // The locator uses the mounted disc's padded id, while the play list keeps the disc id
            // from the native record.
            pl = new PlayListImpl(
                    new BDLocator(discId,-1, plr.playListId),
                    plr.discId,
                    plr.playListId,
                    plr.playBackCount,
                    plr.playBackType,
                    plr.randomAccess);
        } catch (InvalidLocatorException ile) {
            Log.error(ENTNAME, ile, "Invalid locator");
        }
        // Cached under the play list id before its items are read; a later entry for the same id
        // replaces this one.
        playListCache.put(new Integer(plr.playListId),pl);
        addPlayItems(plr.playListId);
        return pl;
    }

    /**
     * This method adds a specific playList to the cache.
     *
     * @param playListId an integer specifying the requested play list.
     *
     * @return the added play list, or null if it could not be read
     */
    private PlayListImpl addPlayListById(int playListId){
        Log.debug(ENTNAME,"addPlayListById(): playListId=" + playListId);

        // A null record means the list could not be read; nothing is cached, so the next request
        // asks the native side again.
        PlayListRecord plr = nGetPlayListById(playListId);
        if (plr == null) {
            Log.error(ENTNAME,"Could not read play list with playList = " + playListId);
            return null;
        } else {
            return addPlayListByRecord(plr);
        }
    }

    /**
     * This method adds all accessible play lists to the internal cache.
     *
     * @param titleInfo a TitleInfo object that will reference all the add
     *                  play lists.
     */
    private void addAllPlayLists(TitleInfo titleInfo)
    {
        Log.debug(ENTNAME,"addAllPlayLists(): titleInfo=" + titleInfo);
        if (allPlayListsRead) {
            // Once every play list has been read, the cache is taken as the full set and the
            // native side is not asked again.
            PlayListImpl[] allPlayListsArray =
                    (PlayListImpl[])playListCache.values().toArray(new PlayListImpl[0]);
            Arrays.sort(allPlayListsArray,new PlayListComparator());
            titleInfo.accessiblePlayLists = allPlayListsArray;
        } else {
            Log.debug(ENTNAME,"addAllPlayLists(): adding to cache");
            PlayListRecord[] allPlayLists = nGetAllPlayLists();
            int len = allPlayLists.length;
            PlayListImpl[] allPlayListsArray = new PlayListImpl[len];
            // Lists already cached, for example by getPlayList(), are reused so each id keeps a
            // single PlayListImpl object.
            for (int i=0;i<len;i++) {
                allPlayListsArray[i] = (PlayListImpl)
                        playListCache.get(new Integer(allPlayLists[i].playListId));
                if (allPlayListsArray[i] == null) {
                    allPlayListsArray[i] = addPlayListByRecord(allPlayLists[i]);
                }
            }
            // Both branches sort with the same comparator, so callers see the same order whichever
            // path ran.
            Arrays.sort(allPlayListsArray, new PlayListComparator());
            titleInfo.accessiblePlayLists = allPlayListsArray;
            // Set only after the whole loop, so an exception part way through leaves the full set
            // to be read again.
            allPlayListsRead = true;
        }
    }

    /**
     * This method returns a table of accessible play list which is read from the
     * specified BD-J file.
     *
     * @param bdjoFileId an int specifying a BDJO file.
     *
     * @return the table of accessible play list in this BDJO file.
     *         Null if parsing the BDJO file fails.
     */
    protected TableOfAccessiblePlayLists getTableOfAccessiblePlayLists(final int bdjoFileId) {
        Log.debug(ENTNAME,"getTableOfAccessiblePlayLists(): bdjoFileId=" + bdjoFileId);
        final BDJOPlayListParser parser = new BDJOPlayListParser();
            try {
                // Runs the parse with this code's own permissions rather than those of its
                // callers.
                AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run () throws BDJOParseException, IOException{
                        parser.read(bdjoFileId);
                        return null;
                    }
                });

            } catch (PrivilegedActionException pae) {

                // doPrivileged() wraps only checked exceptions thrown by run(); unchecked ones
                // pass straight through to the caller.
                Exception e = pae.getException();
                if (e instanceof BDJOParseException) {
                    Log.error(ENTNAME, e,"Could not parse bdjo file, fileName=" + bdjoFileId);
                    return null;
                } else if (e instanceof IOException) {
                    Log.error(ENTNAME, e,"IOException while parsing bdjo file, fileName=" + bdjoFileId);
                    return null;
                }
            }
        // Reached only when parsing succeeded.
        return parser.getTableOfAccessiblePlayLists();
    }

    /**
     * This method stores all the title in a cache.
     */
    private void addAllTitles()
    {
        Log.debug(ENTNAME,"addAllTitles()");
        // The flag is set even when the native call returns null, so a disc with no titles is not
        // queried again until clear().
        if (!allTitlesRead) {
            Log.debug(ENTNAME,"addAllTitles(): reading all titles from disc");

            TitleImpl[] allTitles = nGetAllTitles();
            for (int i=0;allTitles!=null && i<allTitles.length; i++) {
                TitleInfo titleInfo = new TitleInfo();
                titleInfo.title = allTitles[i];
                // New entries start unread; play lists and the autostart flag are filled in lazily
                // by updateTitle().
                titleInfo.hasBDJOFileBeenRead = false;
                titleInfoCache.put(new Integer(allTitles[i].getNumber()),titleInfo);
            }
            allTitlesRead = true;
        }
    }

    /**
     * This method initializes the internal cache with title information.
     *
     */
    public void init() {
        Log.debug(ENTNAME,"init()");
        addAllTitles();
    }

    /**
     * This method removes <b>all</b> titles, play lists and play items from the
     * internal storage cache.
     */
    public void clear() {
        Log.debug(ENTNAME,"clear()");

        // The flags are reset together with the maps, so the next lookup reloads from the native
        // side.
        titleInfoCache.clear();
        playListCache.clear();
        playItemCache.clear();
        allPlayListsRead = false;
        allTitlesRead = false;
    }

    /**
     * This method returns a title matching the given titleNumber.
     *
     * @param number specifying the requested title.
     *
     * @return a reference to the a TitleImpl object with that index. Null
     *         if no objects is found.
     */
    public TitleImpl getTitle(int number) {
        Log.debug(ENTNAME,"getTitle(): titleNr=" + number);
        TitleInfo titleInfo = (TitleInfo)titleInfoCache.get(new Integer(number));
        if (titleInfo == null) {
            // A miss loads all titles once; after that a further miss returns null without another
            // native call.
            addAllTitles();
            titleInfo = (TitleInfo)titleInfoCache.get(new Integer(number));
        }
        return titleInfo == null ? null : titleInfo.title;
    }

    /**
    * Get all the titles.
    */
    public TitleImpl[] getAllTitles(){
        Log.debug(ENTNAME,"getAllTitles()");
        addAllTitles();
        // The array follows HashMap iteration order, not title number.
        TitleImpl[] titles = new TitleImpl[titleInfoCache.size()];
        Iterator i = titleInfoCache.values().iterator();
        int idx = 0;
        while (i.hasNext()) {
            titles[idx++] = ((TitleInfo)i.next()).title;
        }
        return titles;
    }

    /**
     * This method returns whether the specific title has an auto start play list
     * according to the BDJO file.
     *
     * @param titleNr specifying for which title the BDJO file is read
     *
     * @return true if the title has a first play list that is marked as an
     *         automatic starting player.
     *         False is returned if no such play list is found, if the title
     *         is not in the cache and if BDJO parsing fails.
     */
    public boolean titleHasAutoPlayList(int titleNr) {
        Log.debug(ENTNAME,"titleHasAutoPlayList(): titleNr=" + titleNr);

        TitleInfo titleInfo = (TitleInfo)titleInfoCache.get(new Integer(titleNr));
        // Titles are not loaded here; until init() or another lookup fills the cache, every title
        // reports false.
        if (titleInfo == null) {
            Log.error(ENTNAME,"Could not find title in cache, titleNr=" + titleNr);
            return false;
        }
        if (!titleInfo.hasBDJOFileBeenRead) {
            updateTitle(titleNr);
        }
        return titleInfo.hasAutoStartPlayList;
    }

    /**
     * This method returns the play lists accessible to the given title.
     *
     * @param titleNr specifying for which title the accessible play list are
     *        returned.
     *
     * @return a reference to an array of PlayListImpl objects.
     */
    public PlayListImpl[] getPlayListForTitle(int titleNr) {
        Log.debug(ENTNAME,"getPlayListForTitle(): titleNr=" + titleNr);

        // Titles are loaded before the lookup so a first call does not miss an existing title.
        addAllTitles();

        TitleInfo titleInfo = (TitleInfo)titleInfoCache.get(new Integer(titleNr));
        if (titleInfo == null) {
            Log.error(ENTNAME,"Could not find title in cache, titleNr=" + titleNr);
            return null;
        }
        if (!titleInfo.hasBDJOFileBeenRead) {
            Log.debug(ENTNAME,"getPlayListTitle(): updating title");
            updateTitle(titleNr);
        }
        // Still null when the title is not BD-J or its BDJO file could not be parsed.
        return titleInfo.accessiblePlayLists;
    }

    /**
     * This method returns the play list matching the given playListId.
     *
     * @param playListId specifying the item in the cache.
     *
     * @return a reference to the a PlayList object with that index. Null pointer
     *         is returned if no objects is found.
     */
    public PlayListImpl getPlayList(int playListId) {
        Log.debug(ENTNAME,"getPlayList(): playListId=" + playListId);
        PlayListImpl playList =
                (PlayListImpl)playListCache.get(new Integer(playListId));
        if (playList == null) {
            Log.debug(ENTNAME,"getPlayList(): adding to cache");
            // A miss goes to the native side; a null result is not cached.
            playList = addPlayListById(playListId);
        }
        return playList;
    }

    /**
     * This method returns the play items matching the given playListId.
     *
     * @param playListId specifying the play list.
     *
     * @return an array of the play items of that play list.
     */

    public PlayItem[] getPlayItems(int playListId) {
        Log.debug(ENTNAME,"getPlayItems(): playListId=" + playListId);
        PlayItem[] pis = (PlayItem[])playItemCache.get(new Integer(playListId));
        if (pis == null) {
            Log.debug(ENTNAME,"getPlayItems(): adding to cache");
            pis = addPlayItems(playListId);
        }
        return pis;
    }

    // Native methods & calls //

    protected native TitleImpl[] nGetAllTitles();
    protected native PlayListRecord[] nGetAllPlayLists();
    protected native PlayListRecord nGetPlayListById(int id);
    protected native PlayItemRecord[] nGetPlayItems(int playListId);

}
