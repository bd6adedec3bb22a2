package com.philips.bluray.ti;

import com.philips.bluray.application.lifecycle.ApplicationManager;
import com.philips.bluray.io.PathFactory;
import com.philips.bluray.logger.Log;

import java.io.File;
import java.security.AccessControlException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.navigation.StreamType;

import org.bluray.media.InvalidPlayListException;
import org.bluray.net.BDLocator;
import org.bluray.system.RegisterAccess;
import org.bluray.ti.Disc;
import org.bluray.ti.DiscManager;
import org.bluray.ti.PlayItem;
import org.bluray.ti.PlayList;
import org.bluray.ti.TitleComponent;

/**
 * SIUtil is a utility class which will provide generic methods to retrieve
 * current BD information to the SI package.
 */
public class SIUtil
{
	private static final String ENTNAME = SIUtil.class.getName();

	public static final String SYM_STREAM_TYPE_V1 = "V1:";

	public static final String SYM_STREAM_TYPE_V2 = "V2:";

	public static final String SYM_STREAM_TYPE_A1 = "A1:";

	public static final String SYM_STREAM_TYPE_A2 = "A2:";

	public static final String SYM_STREAM_TYPE_P = "P:";

	/**
	 * Keeps the low 16 bits of the register. For example, 0x00120005 gives 5.
	 */
	private static final int MASK_PLAYLIST_ID = 0x0000ffff;

	private static final int MASK_PLAYITEM_ID = 0x0000ffff;

	/**
	 * Low 12 bits, read when the bit in MASK_PIP_STN is clear.
	 */
	private static final int MASK_SUBT_STREAM_NUMBER = 0x00000fff;

	/**
	 * Bits 16 to 27, read when the bit in MASK_PIP_STN is set.
	 */
	private static final int MASK_PIP_SUBT_STREAM_NUMBER = 0x0fff0000;

	private static final int MASK_PRIMARY_AUDIO_STREAM_NUMBER = 0xff;

	private static final int MASK_SECONDARY_AUDIO_STREAM_NUMBER = 0xff;

	private static final int MASK_SECONDARY_VIDEO_STREAM_NUMBER = 0xff;

	/**
	 * The same bit 30 as MASK_PIP_STN, but read from PSR 14 instead of PSR 2.
	 */
	private static final int MASK_IS_SECONDARY_AUDIO_ENABLED = 0x40000000;

	/**
	 * Bit mask for PiP SUBT control.
	 */
	private static final int MASK_PIP_STN = 0x40000000;

	// static instance
	protected static SIUtil instance = new SIUtil();

	/**
	 * Constructor for <code>SIUtil</code>.
	 */
	SIUtil()
	{
	}

	/**
	 * Returns the one shared instance. The constructor is package-private, so code in other
	 * packages cannot create another.
	 */
	public static SIUtil getInstance()
	{
		return instance;
	}

	/**
	 * Gets the title that is currently selected
	 * @return The current title number
	 */
	public int getCurrentTitleNumber()
	{
		// read title from the ApplicationManager
		int title = ApplicationManager.getCurrentTitle();

		Log.debug(getClass().getName(), "Get Current playlist" + " is retrieved from ApplicationManager : ." + title);

		return title;
	}

	/**
	 * Gets the playlist that is currently selected by the user
	 * @return The current playlist number
	 */
	public int getCurrentPlayListId()
	{
		// read playlist from PSR 6

		int playlistId = RegisterAccess.getInstance().getPSR(RegisterAccess.PSR_PLAYLIST_ID);

		// apply the mask
		playlistId = playlistId & MASK_PLAYLIST_ID;

		Log.debug(getClass().getName(), "Get Current playlist" + " is retrieved through PSR : ." + playlistId);

		return playlistId;
	}

	/**
	 * Gets the playitem that is currently selected by the user
	 * @return The current playitem number
	 */
	public int getCurrentPlayItemId()
	{
		// read playitem from PSR 7
		int playitemId = RegisterAccess.getInstance().getPSR(RegisterAccess.PSR_PLAYITEM_ID);
		// apply the mask
		playitemId = playitemId & MASK_PLAYITEM_ID;

		Log.debug(getClass().getName(), "Get Current playItem" + " is retrieved through PSR : ." + playitemId);

		return playitemId;

	}

	/**
	 * Gets the current subtitling stream selected by the user
	 * @return The current subtitling stream number
	 */
	public int getCurrentSubtitlingStreamId()
	{
		// read stream from PSR 2
		int streamId = 0;
		int psr2 = RegisterAccess.getInstance().getPSR(RegisterAccess.PSR_PG_TXTST_STN);

		// Bit 30 selects which field holds the stream number. For example, 0x40050003 gives 5
		// (bits 16 to 27 shifted down by 16), while 0x00050003 gives 3.
		if ((psr2 & MASK_PIP_STN) == 0)
		{
			streamId = psr2 & MASK_SUBT_STREAM_NUMBER;
		}
		else
		{
			streamId =
				(psr2 & MASK_PIP_SUBT_STREAM_NUMBER) >> Integer
					.numberOfTrailingZeros(MASK_PIP_SUBT_STREAM_NUMBER);
		}

		Log.debug(getClass().getName(), "Get Current subtitling Stream" + " is retrieved through PSR : ." + streamId);
		return streamId;
	}

	/**
	 * Gets the current Primary audio stream selected by the user
	 * @return The current Primary Audio stream number
	 */
	public int getCurrentPrimaryAudioStreamId()
	{
		// read stream from PSR 1
		int streamId = RegisterAccess.getInstance().getPSR(RegisterAccess.PSR_AUDIO_STN);
		// apply the mask
		streamId = streamId & MASK_PRIMARY_AUDIO_STREAM_NUMBER;

		Log.debug(getClass().getName(), "Get Current Primary Audio Stream" + " is retrieved through PSR : ." + streamId);

		return streamId;
	}

	/**
	 * Gets the current Secondary audio stream selected by the user
	 * @return The current Secondary audio stream number
	 */
	public int getCurrentSecondaryAudioStreamId()
	{
		int streamId = RegisterAccess.getInstance().getPSR(RegisterAccess.PSR_SECONDARY_AUDIO_STN);

		Log.debug(getClass().getName(),
			"Get Current secondary audio stream" + " is retrieved through PSR : ." + streamId);

		// apply the mask to retrieve secondary audio stream
		streamId = (streamId & MASK_SECONDARY_AUDIO_STREAM_NUMBER);

		return streamId;
	}

	/**
	 * Gets the current Primary video stream selected by the user
	 * @return The current Primary Video stream number
	 */
	public int getCurrentPrimaryVideoStreamId()
	{
		// Always 1
		return 1;
	}

	/**
	 * Check if the secondary audio stream is enabled.
	 * @return True if the secondary audio stream is enabled.
	 */
	public boolean isSecondaryAudioEnabled()
	{
		// read information from PSR 14
		int psr14 = RegisterAccess.getInstance().getPSR(RegisterAccess.PSR_SECONDARY_AUDIO_STN);

		Log.debug(getClass().getName(),
			"Get Current secondary audio stream" + " is retrieved through PSR : ." + psr14);

		return (psr14 & MASK_IS_SECONDARY_AUDIO_ENABLED) != 0;
	}

	/**
	 * Gets the current secondary video stream selected by the user
	 * @return The current secondary video stream number
	 */
	public int getCurrentSecondaryVideoStreamId()
	{
		// read stream from PSR 14
		int streamId = RegisterAccess.getInstance().getPSR(RegisterAccess.PSR_SECONDARY_AUDIO_STN);
		// The secondary video number sits in bits 8 to 15. For example, 0x00000305 gives 3 here,
		// while getCurrentSecondaryAudioStreamId reads 5 from the same value.
		streamId = (streamId >> 8) & MASK_SECONDARY_VIDEO_STREAM_NUMBER;

		Log.debug(getClass().getName(),
			"Get Current secondary video stream" + " is retrieved through PSR : ." + streamId);

		return streamId;
	}

	/**
	 * Getting the titles
	 * @return Return all titles from the TIDatabase.
	 */
	public TitleImpl[] getAllTitles()
	{
		TIDatabase database = TIDatabase.getInstance();
		return database.getAllTitles();
	}

	/**
	 * Getting the title given the number.
	 * @param number The title number.
	 * @return Return the title from the TIDatabase.
	 */
	public TitleImpl getTitle(int number)
	{
		TIDatabase database = TIDatabase.getInstance();

		return database.getTitle(number);
	}

	/**
	 * Getting the playlist given the playlistId.
	 * @param playListId The playlist Id
	 * @return Return the playlist from the TIDatabase.
	 */
	public PlayListImpl getPlayList(int playListId)
	{
		TIDatabase database = TIDatabase.getInstance();

		return database.getPlayList(playListId);
	}

	/**
	 * Get a play list from a title.
	 * @param title Title to get the play list from.
	 * @param playListId Id of the play list to retrieve.
	 * @return Play list if exist else null
	 */
	public PlayListImpl getPlayList(TitleImpl title, int playListId)
	{
		PlayListImpl playList = null;
		// A negative id returns null without touching the title.
		if (playListId > -1)
		{
			PlayList[] playLists = title.getPlayLists();
			if (playLists != null)
			{
				for (int i = 0; i < playLists.length; i++)
				{
					if (playLists[i].getId() == playListId)
					{
						playList = (PlayListImpl) playLists[i];
						break;
					}
				}
			}
		}
		return playList;
	}

	/**
	 * Get the playitem from the given playlist.
	 * @param playList The play list to get the PlayItem from.
	 * @param playItemId The Play item Id.
	 * @return Returns the given playitem else null
	 */
	public PlayItemImpl getPlayItem(PlayListImpl playList, int playItemId)
	{
		PlayItemImpl playItem = null;
		if (playItemId > -1)
		{
			PlayItem[] playItems = playList.getPlayItems();
			for (int i = 0; i < playItems.length; i++)
			{
				playItem = (PlayItemImpl) playItems[i];
				Log.debug(ENTNAME, "getPlayItem(): playItemId=" + playItem.getPlayItemId());
				if (playItem.getPlayItemId() == playItemId)
				{
					break;
				}
				// Reset so that null, not the last playitem checked, is returned when no id
				// matches.
				playItem = null;
			}
		}

		return playItem;
	}

	/**
	 * Retrieves the play list's mark.
	 * @param playList The playlist
	 * @param markId The playlistmark identifier
	 * @return Return a PlayListMark
	 */
	public PlayListMark getPlayListMark(PlayListImpl playList, int markId)
	{
		PlayListMark playlistMark = null;
		if (markId > -1)
		{
			PlayListMark[] marks = playList.getPlayListMarks();
			for (int i = 0; i < marks.length; i++)
			{
				playlistMark = marks[i];
				if (playlistMark.getPlayListMarkId() == markId)
				{
					break;
				}
				// Reset so that null, not the last mark checked, is returned when no id matches.
				playlistMark = null;
			}
		}

		return playlistMark;
	}

	/**
	 * Gets the title component.
	 * @param playItem The playitem to get the title component from.
	 * @param tag The title component tag.
	 * @return return the stream
	 */
	public TitleComponent getTitleComponent(PlayItemImpl playItem, String tag)
	{
		// first retrieve the type
		StringTokenizer tok = new StringTokenizer(tag, ":");
		// A tag has the form "<type>:<number>". For example, "A2:3" gives type "A2:" (the colon is
		// added back to match the SYM_ constants) and stream number 3. A tag with no second token
		// throws NoSuchElementException, and a non-numeric number throws NumberFormatException.
		String typeString = tok.nextToken() + ':';
		int streamNumber = new Integer(tok.nextToken()).intValue();

		StreamType type = null;
		// Level 0 goes with the "1" prefixes (A1, V1) and level 1 with the "2" prefixes. Subtitles
		// stay at 0.
		int streamLevel = 0;

		if (SYM_STREAM_TYPE_A1.equals(typeString))
		{
			type = StreamType.AUDIO;
			streamLevel = 0;
		}
		else if (SYM_STREAM_TYPE_A2.equals(typeString))
		{
			type = StreamType.AUDIO;
			streamLevel = 1;
		}
		else if (SYM_STREAM_TYPE_V1.equals(typeString))
		{
			type = StreamType.VIDEO;
			streamLevel = 0;
		}
		else if (SYM_STREAM_TYPE_V2.equals(typeString))
		{
			type = StreamType.VIDEO;
			streamLevel = 1;
		}
		else if (SYM_STREAM_TYPE_P.equals(typeString))
		{
			type = StreamType.SUBTITLES;
		}

		if (null == type)
		{
			return null;
		}

		// now find this component in the playitem
		TitleComponent[] streams = (TitleComponent[]) playItem.getComponents();
		for (int i = 0; i < streams.length; i++)
		{
			// Stream types are compared by their string form. A match needs type, stream number
			// and level to agree.
			if (streams[i].getStreamType().toString().equals(type.toString())
				&& streams[i].getStreamNumber() == streamNumber)
			{
				if (((TitleComponentImpl) streams[i]).getStreamLevel() == streamLevel)
				{
					return streams[i];
				}
			}
		}

		return null;
	}

	/**
	 * Get the title components from the current selected context.
	 * @return Returns the title components from the current selected context.
	 */
	public List getCurrentTitleComponents()
	{
		TitleImpl title = getTitle(getCurrentTitleNumber());
		if (null == title)
		{
			// Any level that cannot be resolved yields the shared immutable empty list.
			return Collections.EMPTY_LIST;
		}

		PlayListImpl playList = getPlayList(title, getCurrentPlayListId());
		if (null == playList)
		{
			return Collections.EMPTY_LIST;
		}

		PlayItemImpl playItem = getPlayItem(playList, getCurrentPlayItemId());
		if (null == playItem)
		{
			return Collections.EMPTY_LIST;
		}

		TitleComponent[] titleComponents = (TitleComponent[]) playItem.getComponents();
		if (null == titleComponents)
		{
			return Collections.EMPTY_LIST;
		}

		// A fixed-size list view backed by the component array.
		return Arrays.asList(titleComponents);
	}

	/**
	 * check if the soundfile does exists.
	 * @param soundId The soundfile to find
	 * @return return a true or false if the file can be found.
	 */
	public boolean doesSoundFileExist(int soundId)
	{
		// construct the path to BDMV/AUXDATA/<soundID>.bdmw
		String path = PathFactory.getPathVfs("BDMV/AUXDATA/" + soundId + ".bdmw");
		// The path is resolved through PathFactory. A restricted file can raise
		// AccessControlException, which validateLocator turns into InvalidLocatorException.
		File file = new File(path);
		return file.exists();
	}

	/**
	 * check if the jar file does exists.
	 * @param jarId The jar file to find
	 * @return return a true or false if the file can be found.
	 */
	public boolean doesJarFileExist(int jarId)
	{
		// construct the path to BDMV/JAR/<jarId>.jar
		String path = PathFactory.getPathVfs("BDMV/JAR/" + jarId + ".jar");
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Validates the given locator that it's a BDLocator. It's also constructed by
	 * the javax.tv.locator.LocatorFactory
	 * @param locator The locator to check.
	 * @return The BDLocator itself.
	 * @throws InvalidLocatorException Throws a InvalidLocatorException locator is
	 * null or not a instance of a BDLocator.
	 */
	public BDLocator checkIfLocatorIsBDLocator(Locator locator) throws InvalidLocatorException
	{
		if (null == locator)
		{
			throw new InvalidLocatorException(locator, "Locator is null");
		}

		if (!(locator instanceof BDLocator))
		{
			throw new InvalidLocatorException(locator,
				"Locator should be instantiated using javax.tv.locator.LocatorFactory");
		}

		// Callers may also cast the argument themselves after this returns, as SIManagerImpl does.
		return (BDLocator) locator;
	}

	/**
	 * Check the locator if it does point to non-existing resource.
	 * @param locator The locator to check.
	 * @throws InvalidLocatorException The locator is referring to non-existing
	 * resources
	 */
	public void validateLocator(BDLocator locator) throws InvalidLocatorException, InvalidPlayListException
	{
		if (locator.getDiscId() != null)
		{
			// make sure the discId is correct. If not, throw a
			// InvalidLocatorException
			Disc disc = DiscManager.getDiscManager().getCurrentDisc();
			if (null == disc)
			{
				throw new InvalidLocatorException(locator, "Invalid discId, no current disc");
			}
			// Leading zeros are stripped from the locator's id only, so "0012" matches a current
			// disc id of "12".
			if (!stripZeros(locator.getDiscId()).equals(disc.getId()))
			{
				throw new InvalidLocatorException(locator, "Invalid discId, locator discId=" + locator.getDiscId()
					+ ", discManager.discId=" + disc.getId());
			}
		}

		if (locator.getPlayListId() > -1)
		{
			TitleImpl title = null;
			PlayListImpl playList = null;
			PlayItemImpl playItem = null;

			// First retrieve the title
			title = getTitle(getCurrentTitleNumber());
			if (null == title)
			{
				throw new InvalidLocatorException(locator, "Invalid title");
			}

			if (locator.getPlayListId() < 0)
			{
				throw new InvalidLocatorException(locator, "Invalid playlist");
			}

			playList = getPlayList(title, locator.getPlayListId());
			if (null == playList)
			{
				throw new InvalidPlayListException("No playlist available");
			}

			// Retrieve the PlayItem
			playItem = null;
			if (locator.getPlayItemId() > -1)
			{
				Log.debug(ENTNAME, "playList.id=" + playList.getId() + ", playItemId=" + locator.getPlayItemId());
				playItem = getPlayItem(playList, locator.getPlayItemId());
				if (null == playItem)
				{
					throw new InvalidLocatorException(locator, "Invalid playitem");
				}
			}

			// retrieve the mark id
			int markId = locator.getMarkId();
			if (markId > -1)
			{
				// find the matching mark in the playlist
				PlayListMark mark;
				PlayListMark[] marks = playList.getPlayListMarks();
				boolean found = false;

				if (marks == null || marks.length == 0)
				{
					throw new InvalidLocatorException(locator, "Invalid playlistmark");
				}

				if (marks != null && marks.length > 0)
				{
					for (int i = 0; i < marks.length; i++)
					{
						if (markId == marks[i].getPlayListMarkId())
						{
							found = true;
							mark = marks[i];
							playItem = getPlayItem(playList, mark.getPlayItemId());
							break;
						}
					}

					if (!found)
					{
						throw new InvalidLocatorException(locator, "Invalid playlistmark");
					}

					if (null == playItem)
					{
						throw new InvalidLocatorException(locator, "Invalid playlistmark/playitem");
					}
				}
			}

			String[] tags = locator.getComponentTags();

			if (tags != null)
			{
				// Component tags can only be checked against a playitem, so the locator must have
				// supplied one.
				if (null == playItem)
				{
					throw new InvalidLocatorException(locator, "PlayItem is missing");
				}

				TitleComponent stream = null;

				// Every tag must resolve. The first one that does not fails the whole locator.
				for (int i = 0; i < tags.length; i++)
				{
					stream = getTitleComponent(playItem, tags[i]);

					if (null == stream)
					{
						throw new InvalidLocatorException(locator, "Invalid componenttag");
					}
				}
			}
		}

		if (locator.getSoundId() > -1)
		{
			// An AccessControlException during the check is reported as an
			// InvalidLocatorException, just like a missing file.
			try
			{
				if (!doesSoundFileExist(locator.getSoundId()))
				{
					throw new InvalidLocatorException(locator, "Sound file " + locator.getSoundId() + "does not excist");
				}
			}
			catch (AccessControlException ace)
			{
				// rethrow as InvalidLocatorException
				throw new InvalidLocatorException(locator, "Sound file " + locator.getSoundId() + "does not excist");
			}
		}

		if (locator.getJarFileId() > -1)
		{
			try
			{
				if (!doesJarFileExist(locator.getJarFileId()))
				{
					throw new InvalidLocatorException(locator, "Jar file " + locator.getJarFileId() + "does not excist");
				}
			}
			catch (AccessControlException ace)
			{
				// rethrow as InvalidLocatorException
				throw new InvalidLocatorException(locator, "Jar file " + locator.getJarFileId()
					+ "is not accessible");
			}
		}
	}

	/**
	 * Splits a locator with several component tags into one locator per tag.
	 * @param bdLocator The locator to split.
	 * @return The locators, or the given locator alone if it has at most one tag.
	 */
	public BDLocator[] splitUpBDLocator(BDLocator bdLocator)
	{
		String[] tags = bdLocator.getComponentTags();
		BDLocator[] bdLocators = null;

		if ((tags != null) && (tags.length > 1))
		{
			bdLocators = new BDLocator[tags.length];

			for (int i = 0; i < bdLocators.length; i++)
			{
				// Each new locator keeps the disc, title, playlist and playitem, drops the mark
				// (-1), and carries a single tag.
				bdLocators[i] = this.constructNewBDLocator(bdLocator, tags[i]);
			}
		}
		else
		{
			// With zero or one tag, the given locator is returned as the only element.
			bdLocators = new BDLocator[1];
			bdLocators[0] = bdLocator;
		}

		return bdLocators;
	}

	public BDLocator constructNewBDLocator(BDLocator bdLocator, String tag)
	{
		BDLocator retval = null;

		try
		{
			retval =
				new BDLocator(bdLocator.getDiscId(), bdLocator.getTitleNumber(), bdLocator.getPlayListId(),
					bdLocator.getPlayItemId(),
					-1, // pass on mark_id value
					new String[]
					{ tag // pass on the array which contains one tag.
					});
		}
		catch (org.davic.net.InvalidLocatorException ile)
		{
			// On failure the error is logged and null is returned instead of throwing.
			Log.error(ENTNAME, ile, "Unable to construct BDLocator");
		}
		return retval;
	}

	/**
	 * Checks whether the given disc id differs from the id of the current disc.
	 * @param discId The disc id to compare.
	 * @return True if there is no current disc or the ids differ.
	 */
	public boolean isDiscChanged(String discId)
	{
		// When there is no current disc, any id counts as changed.
		boolean result = true;

		if (DiscManager.getDiscManager().getCurrentDisc() != null)
		{
			String strippedDiscId = stripZeros(discId);
			String currentDiscId = DiscManager.getDiscManager().getCurrentDisc().getId();

			Log.debug(ENTNAME, "SIUtil.isDiscChanged(): discId=" + discId + ", strippedDiscId=" + strippedDiscId
				+ ", currentDiscId=" + currentDiscId);

			result = !currentDiscId.equals(strippedDiscId);
		}

		return result;
	}

	/**
	 * Strip leading zeros.
	 * @param input The String to filter
	 * @return The filtered String
	 */
	public String stripZeros(String input)
	{
		if (input == null)
		{
			return null;
		}

		int i = 0;
		for (; i < input.length() && input.charAt(i) == '0'; i++)
		{
			;
		} // i end up in pointing to the first non '0'
		// For example, "007" gives "7" and "000" gives "0", so an all-zero id still compares equal
		// to "0". A null input returns null.
		if (i == input.length()) // all characters are '0'
		{
			return "0";
		}
		else
		// return substring, i.e index to the end of the string.
		{
			return input.substring(i);
		}
	}
}
