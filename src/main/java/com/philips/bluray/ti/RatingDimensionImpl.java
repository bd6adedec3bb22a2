package com.philips.bluray.ti;

import com.philips.bluray.test.Assert;

import javax.tv.service.RatingDimension;
import javax.tv.service.SIException;

final class RatingDimensionImpl implements RatingDimension {

    private String name;
    private short numberOfLevels;

	static final String BD_ROM_PARENTAL_LOCK = "BD_ROM_PARENTAL_LOCK";

	private String numberToText(int value) {
	    // The upper limit of 300 follows from the hundreds table, which covers only 0 to 2.
	    Assert.preCondition(value >= 0 && value < 300, "Invalid number");
	    String[] ones = {"", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten", 
	                     "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen"};
	    String[] tens = {"", "ten", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety"};
	    String[] hundreds = {"", "one hundred", "two hundred"};
	    String result = "";
	    
	    // Handle the trivial case
	    if (value == 0) {
	        // Zero is rendered as the word "zero".
	        return "zero";
	    }
	    
	    int hundredsDigit = value / 100; // Hundreds
	    int rest = value % 100;
	    int tensDigit = rest / 10; // Tens
	    int unitsDigit = rest % 10; // Units
	    
	    // Values below 20 after the hundreds come straight from ones, with no "and": 215 gives
	    // "two hundred fifteen".
	    if (rest < 20) {
	        result = hundreds[hundredsDigit] + " " + ones[rest];
	    }
	    else if (hundredsDigit>0) {
	        // For example, 245 gives "two hundred and forty five".
	        result = hundreds[hundredsDigit] + " and " + tens[tensDigit] + " " + ones[unitsDigit];
	    }
	    else {
	        // For example, 45 gives "forty five".
	        result = tens[tensDigit] + " " + ones[unitsDigit];
	    }
	    
	    // trim strips the spaces left by empty table entries: 200 gives "two hundred", and 30
	    // gives "thirty".
	    return result.trim();
	}

	
	/**
	 * Constructor of a rating dimension object.
	 * @param name Name of the dimension
	 * @param levels Number of levels of the dimension
	 */
	RatingDimensionImpl(String name, short levels) {
	    // Only the BD_ROM_PARENTAL_LOCK dimension with 255 levels is accepted.
	    Assert.preCondition(name!=null && BD_ROM_PARENTAL_LOCK.equals(name), "Invalid dimension name");
	    Assert.preCondition(levels==255, "Invalid number of levels");
		this.name = name;
		numberOfLevels = levels;
	}

	/**
	 * Implements the RatingDimension interface.
	 */
	public String getDimensionName() {
		return name;
	}

	/**
     * Implements the RatingDimension interface.
     */
	public short getNumberOfLevels() {
		return numberOfLevels;
	}

	/**
     * Implements the RatingDimension interface.
     */
	public String[] getRatingLevelDescription(short ratingLevel)
			throws SIException {
	    // Valid levels are 0 to 255. Entry 0 holds the decimal digits and entry 1 holds the
	    // English words, for example "12" and "twelve".
	    if (ratingLevel<0 || ratingLevel>255) {
	    	throw new SIException("Invalid ratingLevel");
	    }
	    	
	    String[] description = new String[2];
		description[0] = Integer.toString(ratingLevel);  // Index 0: String representation
		description[1] = numberToText(ratingLevel);      // Index 1: Text in English
		return description;
	}
}
