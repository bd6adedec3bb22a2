/*
 * Holds one entry parsed by AppCacheInfo: its type, a five-byte name and a three-byte language
 * code, all kept as they were read.
 */
package com.philips.bluray.application.bdjo;

class AppCacheInfoEntry {
	
	// represents the ref_to_name
	private String refToName;
	
	// language code of the entry
	private String languageCode;
	
	// entry type value
	private short entryType;
	
	short getEntryType() {
        return entryType;
    }

    String getLanguageCode(){
		return languageCode;
	}
	
	String getRefToName(){
		return refToName;
	}

    AppCacheInfoEntry(short entryType, String refToName, String languageCode) {
        this.entryType      = entryType;
        this.refToName      = refToName;
        this.languageCode   = languageCode;
	}

    /**
     * Types 0 and 3 fail before the name is looked at, and a null name fails before Check is
     * called, so Check never receives null.
     */
    boolean isValid() {
        if((entryType < 0x01) || (entryType > 0x02) ||
           (refToName == null) ||
           !Check.isValidNumber(refToName, 5)) {
            return false;
        }
        return true;
    }
  }
