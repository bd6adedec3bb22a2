package com.philips.bluray.application.bdjo;

import com.philips.bluray.io.UnsignedByteEnabledInputStream;
import com.philips.bluray.logger.Log;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * Parses the app cache section: a 4-byte length, an entry count byte, a reserved byte, then
 * 12-byte entries.
 */
class AppCacheInfo {

	/**
	 * 4-byte length + 1 count byte + 1 reserved byte.
	 */
	private static final int NUM_BYTES_HEADER = 6;

	/**
	 * 1 type byte + 5 name bytes + 3 language bytes + 3 reserved bytes.
	 */
	private static final int NUM_BYTES_SINGLE_ENTRY = 12;

	private static final int MAX_NUM_ENTRIES = 255;

	// Save ENTNAME
	private final String ENTNAME = this.getClass().getName(); //$NON-NLS-1$

	private long appCacheInfoLength;
	private List listOfEntries;
	
	/*
	 * A Getter which returns a list
	 * containing all the AppCacheInfoEntries
	 * associated with a movie object   
	 */
	List getListOfEntries(){
		return listOfEntries;
	}
	
	void read(UnsignedByteEnabledInputStream dataInput) throws IOException,
			BDJOParseException {

		appCacheInfoLength = dataInput.readUnsignedInt32();
		
		short numberOfEntries = dataInput.readUnsignedByte();
		dataInput.readUnsignedByte();
		
		// The count is an unsigned byte, 0..255; zero leaves an empty list that still validates.
		listOfEntries = new Vector(numberOfEntries);

		// loop through listOfEntries
		for (int i = 0; i < numberOfEntries; i++) {
			byte nameBuf[] = new byte[5];
			byte langCodeBuf[] = new byte[3];
			byte reservedBuf[] = new byte[3];

			short entryType = dataInput.readUnsignedByte();
			dataInput.read(nameBuf);
			dataInput.read(langCodeBuf);
			dataInput.read(reservedBuf);

			AppCacheInfoEntry tempEntry = new AppCacheInfoEntry(entryType,
					new String(nameBuf), new String(langCodeBuf));
			listOfEntries.add(tempEntry);
		}

		// check validation
		if (!isValid())
			throw new BDJOParseException("Error in format of AppCacheInfo."); //$NON-NLS-1$

	}
	
	int size(){
		int size = NUM_BYTES_HEADER;
		if(listOfEntries!= null){
			size += NUM_BYTES_SINGLE_ENTRY*listOfEntries.size();
		}
		return size;
	}

	/*
	 * isValid function which ensures the validation
	 * of AppCacheInfo and all related entities
	 */
	final boolean isValid() {
		int size = listOfEntries.size();
		
		// check entries in listOfEntries
		for(int i = 0; i<size;i++){
			if (!((AppCacheInfoEntry) listOfEntries.get(i)).isValid()) {
				Log.debug(ENTNAME, "listOfEntries has non valid AppCacheInfoEntry element " ); //$NON-NLS-1$
				return false;
			}
		}
		// check if appCacheInfoLength is correct
		long numBytes = NUM_BYTES_HEADER+listOfEntries.size()*NUM_BYTES_SINGLE_ENTRY ;
		// The length field excludes its own 4 bytes: with 2 entries size() is 30, so the field
		// must be 26.
		if(appCacheInfoLength != size()-4){
			Log.debug(ENTNAME, "AppCacheInfo size incorrect"); //$NON-NLS-1$
			return false;
		}
		
			
		
		return true;
	}
}
