/*
 * Implements language and stream queries for audio on top of the audio components of the current
 * title, as listed by SIUtil. Subclasses provide the actual stream selection and current stream
 * number. Each query rebuilds the component list, so results follow whatever title is current at
 * the time of the call. Languages and stream numbers are listed in component order with duplicates
 * removed. Selection by language tries each matching component in turn.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.ti.SIUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.tv.service.navigation.StreamType;

import org.bluray.media.AudioControl;
import org.bluray.media.StreamNotAvailableException;
import org.bluray.ti.TitleComponent;
import org.davic.media.LanguageNotAvailableException;
import org.davic.media.NotAuthorizedException;

public abstract class AudioControlImpl extends GenericControl implements
		AudioControl {
	/**
	 * Stream number used for default selection; it is also the top of the range getCurrentLanguage
	 * accepts.
	 */
	private static final int DEFAULT_AUDIO_STREAM = 255;

	protected AudioControlImpl(Handler player) {
		super(player);
	}

	/**
	 * Empty language strings are skipped. For components with languages eng, fra, eng, "" the
	 * result is [eng, fra].
	 */
	public String[] listAvailableLanguages() {
		List languages = new ArrayList();
		List audioPIs = getCurrentAudioComponents();
		for (Iterator iter = audioPIs.iterator(); iter.hasNext();) {
			TitleComponent titleCompAI = (TitleComponent) iter.next();
			String lang = titleCompAI.getAssociatedLanguage();
			// Check for duplicate and add
			if (!"".equals(lang)) {
				if (!languages.contains(lang)) {
					languages.add(lang);
				}
			}
		}
		return (String[]) languages.toArray(new String[languages.size()]);
	}

	/**
	 * Matching components are tried in order. If selecting one throws StreamNotAvailableException
	 * it is logged and the next match is tried. Only when every match fails, or none exists, is
	 * LanguageNotAvailableException thrown.
	 */
	public void selectLanguage(String language) throws LanguageNotAvailableException,
			NotAuthorizedException {
		List audioPIs = getCurrentAudioComponents();
		for (Iterator iter = audioPIs.iterator(); iter.hasNext();) {
			TitleComponent titleCompAI = (TitleComponent) iter.next();
			String lang = titleCompAI.getAssociatedLanguage();
			if (lang != null && lang.equals(language)) {
				int streamNumber = titleCompAI.getStreamNumber();
				try {
					selectStreamNumber(streamNumber);
					return; // Illegal stream number or not authorized will both
							// cause
							// an exception and terminate the execution
				} catch (StreamNotAvailableException snae) {
					Log.error(getClass().toString(), snae, "Audio stream with requested language is not available.");
				}
			}
		}
		// We did not find it
		throw new LanguageNotAvailableException(
				"Audio Language not found in the current service list");
	}

	public String getCurrentLanguage() {
		int currentStreamNumber = getCurrentStreamNumber();
		// Numbers outside 1 to 255 give null. A valid number with no matching audio component
		// gives an empty string through getComponentLanguage.
		if (currentStreamNumber < 1 || currentStreamNumber > 255) {
			return null; // If the stream number is less than one, or larger
							// than 255,
							// it is invalid
		}
		return getComponentLanguage(currentStreamNumber);
	}

	/**
	 * A StreamNotAvailableException from selecting stream 255 is reported as
	 * NotAuthorizedException. On success it returns that stream's language, or an empty string if
	 * no audio component has number 255.
	 */
	public String selectDefaultLanguage() throws NotAuthorizedException {
		try {
			selectStreamNumber(DEFAULT_AUDIO_STREAM);
		} catch (StreamNotAvailableException e) {
			throw new NotAuthorizedException("Default language selection not authorized");
		}
		return getComponentLanguage(DEFAULT_AUDIO_STREAM);
	}

	public abstract void selectStreamNumber(int streamNumber)
			throws StreamNotAvailableException;

	/**
	 * Duplicates are removed while the first-seen order is kept; components with streams 1, 2, 1
	 * give [1, 2]. The boxed list is then copied into a primitive array.
	 */
	public int[] listAvailableStreamNumbers() {
		ArrayList availableStreams = new ArrayList();
		List titleComponentsAI = getCurrentAudioComponents();
		for (Iterator iter = titleComponentsAI.iterator(); iter.hasNext();) {
			TitleComponent titleCompAI = (TitleComponent) iter.next();
			int num = titleCompAI.getStreamNumber();
			Integer stream = Integer.valueOf(num);
			if (!availableStreams.contains(stream)) {
				availableStreams.add(stream);
			}
		}

		int[] availableStrms = new int[availableStreams.size()];
		Object[] streams = availableStreams.toArray();

		for (int i = 0; i < streams.length; i++) {
			Integer strm = (Integer) streams[i];
			availableStrms[i] = strm.intValue();
		}
		return availableStrms;
	}

	public abstract int getCurrentStreamNumber();

	/**
	 * Returns the language of the first audio component with this stream number, or an empty
	 * string when none matches.
	 */
	private String getComponentLanguage(int streamNumber) {
		List titleComponentsAI = getCurrentAudioComponents();
		for (Iterator iter = titleComponentsAI.iterator(); iter.hasNext();) {
			TitleComponent titleComp = (TitleComponent) iter.next();
			if (titleComp.getStreamNumber() == streamNumber) {
				return titleComp.getAssociatedLanguage();
			}
		}
		return "";
	}

	/**
	 * Builds a new list of only the audio-type components each time it is called, so callers may
	 * change the result without affecting SIUtil.
	 */
	List getCurrentAudioComponents() {
		SIUtil siUtil = SIUtil.getInstance();
		List components = siUtil.getCurrentTitleComponents();
		List result = new ArrayList();
		for (Iterator iter = components.iterator(); iter.hasNext();) {
			TitleComponent titleCompAI = (TitleComponent) iter.next();
			if (titleCompAI.getStreamType() == StreamType.AUDIO) {
				result.add(titleCompAI);
			}
		}
		return result;
	}
}
