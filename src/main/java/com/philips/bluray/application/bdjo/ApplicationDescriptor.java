package com.philips.bluray.application.bdjo;

import com.philips.bluray.io.UnsignedByteEnabledInputStream;
import com.philips.bluray.logger.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Class to parse the APPLICATION_DESCRIPTOR from the disc Note: This is a class
 * which reads the binary data from the input stream. This class doesn't do
 * anything other than parsing the data.
 * 
 */
public class ApplicationDescriptor {
	/**
	 * Tag, length-size byte, 4-byte length, 4 skipped bytes, priority and the binding/visibility
	 * byte: 1+1+4+4+1+1 = 12.
	 */
	private static final int NUM_BYTES_HEADER = 12;
	private static final String UTF_8_ENCODING = "UTF-8"; //$NON-NLS-1$
	/**
	 * Top two bits of the binding/visibility byte; shifting down by 6 gives 0..3.
	 */
	private static final short BINDING_MASK = 0x00C0;
	/**
	 * Next two bits; shifting down by 4 gives 0..3.
	 */
	private static final short VISIBILITY_MASK = 0x0030;
	private static final int BYTE_SIZE = 256;

	// Save ENTNAME
	private final String ENTNAME = this.getClass().getName();

	private short descriptorTag;
	private long descriptorLength;
	private Vector listOfApplicationProfiles;
	private short applicationPriority;
	private byte applicationBinding;
	private byte visibility;
	private Vector listOfApplicationNames;
	private Vector listOfApplicationLanguageCodes;
	private String applicationIconLocator;
	private int applicationIconFlags;
	private String baseDirectory;
	private String classpathExtension;
	private String initialClassName;
	private Vector listOfParameters; // list of String

	// attributes in Getter Methods
	public byte getApplicationBinding() {
		return applicationBinding;
	}

	public int getApplicationIconFlags() {
		return applicationIconFlags;
	}

	public String getApplicationIconLocator() {
		return applicationIconLocator;
	}

	public short getApplicationPriority() {
		return applicationPriority;
	}

	public String getBaseDirectory() {
		return baseDirectory;
	}

	public String getClasspathExtension() {
		return classpathExtension;
	}

	public String getInitialClassName() {
		return initialClassName;
	}

	public Vector getListOfApplicationLanguageCodes() {
		return listOfApplicationLanguageCodes;
	}

	public Vector getListOfApplicationNames() {
		return listOfApplicationNames;
	}

	/**
	 * Returns a new vector holding only the profiles this player supports; the stored list is left
	 * unchanged. Needs read() first, because the list is null before it.
	 */
	public Vector getListOfApplicationProfiles() {
		Vector listOfProfiles = new Vector();
		Iterator itr = listOfApplicationProfiles.iterator();
		while (itr.hasNext()) {
			ApplicationProfile profile = (ApplicationProfile) itr.next();
			if (profile.isSupported()) {
				listOfProfiles.addElement(profile);
			}
		}
		return listOfProfiles;
	}

	public Vector getListOfParameters() {
		return listOfParameters;
	}

	public byte getVisibility() {
		return visibility;
	}

	/**
	 * Fields are read in on-disc order and every step consumes bytes, so reordering shifts all
	 * later fields. Ends by checking the parsed sizes against descriptorLength.
	 */
	public void read(UnsignedByteEnabledInputStream dataInput)
			throws IOException, BDJOParseException {

		descriptorTag = dataInput.readUnsignedByte();
		dataInput.readUnsignedByte(); // skip "descriptorLengthSize'

		// isValid compares this with size() - 6, so it excludes the tag, the length-size byte and
		// this 4-byte field.
		descriptorLength = dataInput.readUnsignedInt32();

		dataInput.readUnsignedInt32(); // skip

		// extract the 'application profiles' fields
		readVersionAndProfile(dataInput);

		applicationPriority = dataInput.readUnsignedByte();

		// read the binding and visibility bits
		short temp = dataInput.readUnsignedByte();
		
		// Example: 0xD0 gives binding 3 and visibility 1.
		applicationBinding = Check
				.convertUnsignedIntToByte((temp & BINDING_MASK) >> 6);
		
		visibility = Check.convertUnsignedIntToByte((temp & VISIBILITY_MASK) >> 4);

		// extract the vectors 'application_name' and 'application_name_language
		readNameLanguage(dataInput);

		// readIcon
		readIcon(dataInput);
		short baseDirLength = dataInput.readUnsignedByte();
		byte baseDirBuff[] = new byte[baseDirLength];
		dataInput.read(baseDirBuff);
		baseDirectory = new String(baseDirBuff, UTF_8_ENCODING);
		// The length byte plus the string must end on an even offset. An even length makes the
		// pair odd, so one pad byte follows; length 4 gives 5 bytes plus a pad.
		if (baseDirLength % 2 == 0)
			dataInput.readUnsignedByte(); // skip
		short classpathExtensionLength = dataInput.readUnsignedByte();

		// read classpathExtension
		if (classpathExtensionLength > 0) {
			byte classpathExtensionBuff[] = new byte[classpathExtensionLength];
			dataInput.read(classpathExtensionBuff);
			classpathExtension = new String(classpathExtensionBuff,
					UTF_8_ENCODING);
		}
		// A zero length still reads a pad byte, because the lone length byte is odd.
		if (classpathExtensionLength % 2 == 0)
			dataInput.readUnsignedByte(); // skip setting on stream

		short initialClassNameLength = dataInput.readUnsignedByte();
		byte initialClassNameBuff[] = new byte[initialClassNameLength];
		dataInput.read(initialClassNameBuff);
		initialClassName = new String(initialClassNameBuff, UTF_8_ENCODING);
		if (initialClassNameLength % 2 == 0)
			dataInput.readUnsignedByte(); // skip setting on stream

		listOfParameters = new Vector();
		// Counts each parameter's length byte and bytes, but not this byte itself.
		short parameterLength = dataInput.readUnsignedByte();
		int tempLength = parameterLength;
		while (tempLength > 0) {
			short length = dataInput.readUnsignedByte();
			// Example: parameterLength 7 holding parameters of 2 and 3 bytes gives 7-3 = 4, then
			// 4-4 = 0.
			tempLength = tempLength - 1 - length;
			byte parameterBuff[] = new byte[length];
			dataInput.read(parameterBuff);
			listOfParameters.add(new String(parameterBuff, UTF_8_ENCODING));
		}

		if (parameterLength % 2 == 0)
			dataInput.readUnsignedByte(); // skip setting on stream

		if (!isValid()) {
			throw new IOException("Error parsing ApplicationDescriptor");
		}
	}

	/**
	 * Reads the locator length, an optional locator, a pad to an even offset, then the 16-bit
	 * flags. The locator stays null when its length is zero.
	 */
	private void readIcon(UnsignedByteEnabledInputStream dataInput)
			throws IOException {
		short applicationIconLocatorLength = dataInput.readUnsignedByte();
		if (applicationIconLocatorLength > 0) {

			// read applicationIconLocator info
			byte applicationIconLocatorBuff[] = new byte[applicationIconLocatorLength];
			dataInput.read(applicationIconLocatorBuff);

			// To get the string from bin buffer
			applicationIconLocator = new String(applicationIconLocatorBuff,
					UTF_8_ENCODING);
		}

		if (applicationIconLocatorLength % 2 == 0)
			dataInput.readUnsignedByte(); // skip setting on stream
		applicationIconFlags = dataInput.readUnsignedInt16();
	}

	private void readVersionAndProfile(
			UnsignedByteEnabledInputStream dataInput) throws IOException {

		// read version info
		int tempField = dataInput.readUnsignedInt16();
		// The top 4 bits of the 16-bit field hold the profile count, 0..15; the low 12 bits are
		// dropped.
		byte applicationProfilesCount = Check
				.convertUnsignedIntToByte(tempField >> 12);
		if (applicationProfilesCount < 0)
			Log.debug(ENTNAME, "applicationProfilesCount is a negative number."); //$NON-NLS-1$

		listOfApplicationProfiles = new Vector(applicationProfilesCount);

		// Each profile takes 6 bytes: a 2-byte profile, 3 version bytes and 1 reserved byte.
		// size() counts profiles the same way.
		for (int i = 0; i < applicationProfilesCount; ++i) {
			int applicationProfile = dataInput.readUnsignedInt16();
			short versionMajor = dataInput.readUnsignedByte();
			short versionMinor = dataInput.readUnsignedByte();
			short versionMicro = dataInput.readUnsignedByte();
			dataInput.readUnsignedByte();
			
			ApplicationProfile appProfile = new ApplicationProfile(applicationProfile,
					versionMajor, versionMinor, versionMicro);
			listOfApplicationProfiles.add(appProfile);
		}
	}

	/**
	 * applicationLength covers all language/name pairs. Each pair is a 3-byte code, a length byte
	 * and the name bytes.
	 */
	private void readNameLanguage(UnsignedByteEnabledInputStream dataInput)
			throws IOException {

		// application length
		int applicationLength = dataInput.readUnsignedInt16();

		// get application name info
		int tempLength = applicationLength;
		byte languageCodeBytes[] = new byte[3];

		// initialize attributes
		listOfApplicationLanguageCodes = new Vector();
		listOfApplicationNames = new Vector();

		// read applicaiton names
		short applicationNameLength;
		while (tempLength > 0) {
			// Fewer than 3 remaining bytes cannot hold a language code, so parsing stops with an
			// error.
			if (tempLength < 3)
				throw new IOException("Not enough data for application_descriptor"); //$NON-NLS-1$

			// read application language info
			dataInput.read(languageCodeBytes);
			tempLength = tempLength - 3; // decrease in number of bytes

			// add new Language Code string of 3 byte in length
			listOfApplicationLanguageCodes.add(new String(languageCodeBytes));

			// read application name length
			applicationNameLength = dataInput.readUnsignedByte();
			tempLength -= 1;
			// read application name
			byte nameBuff[] = new byte[applicationNameLength];
			dataInput.read(nameBuff);
			tempLength -= applicationNameLength;
			// add application name
			listOfApplicationNames.add(new String(nameBuff, UTF_8_ENCODING));
		}

		// Pads so that the 2-byte length plus the pairs end even; a length of 9 gives 11 bytes
		// plus a pad.
		if (applicationLength % 2 != 0)
			dataInput.readUnsignedByte(); // read padding byte
	}

	/**
	 * Recomputes the encoded size from the parsed fields, re-encoding strings as UTF-8 with
	 * read()'s padding rules. baseDirectory and initialClassName must be non-null here.
	 */
	public int size() throws BDJOParseException {

		int size = NUM_BYTES_HEADER;
		try {

			// calculate size of profiles
			if (listOfApplicationProfiles != null)
				size += 6 * listOfApplicationProfiles.size();

			/*
			 * profiles list is preceded by a two byte length
			 */
			size += 2;

			// calculate size of application name and Language Code
			int nameSize = 2; // because it also includes the name length
								// attribute
			if (listOfApplicationNames != null) {
				nameSize += calculateSizeOfApplicationName();
			}
			// nameSize includes the 2-byte length, so its parity matches the applicationLength % 2
			// check in read().
			size += nameSize;

			// add 1 for padding byte
			if (nameSize % 2 != 0) {
				size += 1;
			}

			// 1 byte as locator length
			// and rest for locator
			int locatorIconSize = 1;
			if (applicationIconLocator != null) {
				locatorIconSize += applicationIconLocator.getBytes(UTF_8_ENCODING).length;
			}
			size += locatorIconSize;

			// add 1 for padding byte
			if (locatorIconSize % 2 != 0) {
				size += 1;
			}

			// 16 bit icon flags
			size += 1 + 1;

			// Calculate size of base directory location
			int baseDirSize = 1 + baseDirectory.getBytes(UTF_8_ENCODING).length;
			// Length byte plus string; an odd total gets a pad byte, as in read().
			size += baseDirSize;

			// Add 1 for padding byte
			if (baseDirSize % 2 != 0) {
				size++;
			}

			// Calculate size of class path extension
			int classPathExtensionSize = 1;
			if (classpathExtension != null) {
				classPathExtensionSize += classpathExtension.getBytes(
						UTF_8_ENCODING).length;
			}
			size += classPathExtensionSize;
			// add 1 for padding byte
			if (classPathExtensionSize % 2 != 0) {
				size += 1;
			}

			// Calculate size of Initial Class Name
			int initialClassNameSize = 1 + initialClassName.getBytes(UTF_8_ENCODING).length;
			size += initialClassNameSize;

			// add 1 for padding byte
			if (initialClassNameSize % 2 != 0) {
				size += 1;
			}

			// calculate size of parameters
			int parameterNameSize = 1; // because it also includes the name
										// length attribute
			if (listOfParameters != null) {
				parameterNameSize += calculateSizeOfParameters();
			}
			size += parameterNameSize;

			// add 1 for padding byte
			if (parameterNameSize % 2 != 0) {
				size += 1;
			}

		} catch (UnsupportedEncodingException exception) {
			// Java always provides UTF-8, so this path is not expected to run.
			throw new BDJOParseException("Error in format: " //$NON-NLS-1$
					+ exception.getMessage());
		}

		return size;
	}

	private int calculateSizeOfApplicationName()
			throws UnsupportedEncodingException {

		int size = 0;
		if (listOfApplicationNames != null) {

			Iterator itr = listOfApplicationNames.iterator();
			while (itr.hasNext()) {
				String name = (String) itr.next();

				// name length byte, languageCode is 3 bytes long
				size += 1 + 3;
				size += name.getBytes(UTF_8_ENCODING).length;
			}
		}
		return size;
	}

	private int calculateSizeOfParameters()
			throws UnsupportedEncodingException {

		int size = 0;
		if (listOfParameters != null) {

			Iterator itr = listOfParameters.iterator();
			while (itr.hasNext()) {
				String parameter = (String) itr.next();

				// parameter length byte
				size += 1;
				size += parameter.getBytes(UTF_8_ENCODING).length;
			}
		}
		return size;
	}

	/**
	 * Rejects a nonzero tag, a descriptorLength other than size() - 6, an empty language code or a
	 * null base directory. If size() is 40, descriptorLength must be 34.
	 */
	@SuppressWarnings("unused")
	private boolean isValid() throws BDJOParseException {

		boolean result = true;

		try {
			checkProfiles();

			if (applicationIconLocator != null) {
				// check if length of string is > 16
			}

			checkParameters();

			// check the whole object
			if (descriptorLength != size() - 6 || descriptorTag != 0x00) {
				Log.debug(ENTNAME, "descriptor is not correct"); //$NON-NLS-1$
				result = false;
			}

			if (!isValidNameLanguage())
				return false;
			if (!isValidClassesDirectories())
				return false;

		} catch (UnsupportedEncodingException exception) {
			throw new BDJOParseException("Error in format :" //$NON-NLS-1$
					+ exception.getMessage());
		}

		return result;
	}

	private void checkParameters() {

		if (listOfParameters != null) {
			int size = listOfParameters.size();
			for (int i = 0; i < size; i++) {
				// check if length of string is > 255
			}
		}
	}

	private void checkProfiles() {
		if (listOfApplicationProfiles != null) {
			int size = listOfApplicationProfiles.size();
			for (int i = 0; i < size; i++) {
				ApplicationProfile aProfile = (ApplicationProfile) listOfApplicationProfiles
						.elementAt(i);
				// check if profile is 4 bytes long : OK for Integer
			}
		}
	}

	private boolean isValidNameLanguage() {

		if (listOfApplicationNames != null) {
			int size = listOfApplicationNames.size();
			for (int i = 0; i < size; i++) {
				// TODO check if short name is > 255
			}
		}
		
		if (listOfApplicationLanguageCodes != null) {
			int size = listOfApplicationLanguageCodes.size();
			for (int i = 0; i < size; i++) {
				String languageCode = (String) listOfApplicationLanguageCodes
						.elementAt(i);
				// check the language code is not empty
				if (languageCode.length() == 0) {
					Log.debug(ENTNAME, "applicationLanguageCode length is 0."); //$NON-NLS-1$
					return false;
				}
			}
		}
		return true;
	}

	private boolean isValidClassesDirectories()
			throws UnsupportedEncodingException {

		if (baseDirectory == null) {
			Log.debug(ENTNAME, "baseDirectory is incorrect"); //$NON-NLS-1$
			return false;
		}

		if (classpathExtension != null) {
			// check if length of string < 254
		}

		if (initialClassName != null) {
			// check if length of string < 254
		}

		return true;
	}

	/**
	 * Checks if the application is supported by player
	 * @return true if the application binding has a supported value
	 */
	public boolean isSupported() {
		
		// Binding comes from 2 bits, so 0, 1 and 3 pass and only 2 is rejected.
		if ((applicationBinding != 0x01 && applicationBinding != 0x00 && applicationBinding != 0x03)) {
			Log.debug(ENTNAME, "applicationBinding has an incorrect value :" //$NON-NLS-1$
					+ applicationBinding);
			return false;
		}

		// TODO check subset of application profile

		return true;
	}
}
