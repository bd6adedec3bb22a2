/*
 * Checks whether a byte array looks like a JFIF JPEG and, if so, writes its pixel size into the
 * caller's Dimension. isValidJpeg first requires the start-of-image marker, the APP0 marker and
 * the JFIF identifier at fixed offsets. It then walks the segment chain using each segment's
 * two-byte big-endian length. It stops at the first start-of-frame marker, where height and width
 * are read. The small marker helpers all check bounds before indexing, so short input yields false
 * rather than an exception.
 */
package com.philips.bluray.graphics.devices;

import java.awt.Dimension;

public class BDJBackgroundImageTypeChecker {

	private static final byte[] jpegSOI =  { (byte) 0xFF, (byte) 0xD8 }; // Start of Image
	private static final byte[] jpegAPP0 =  { (byte) 0xFF, (byte) 0xE0 }; // Application segment 0
	private static final byte[] jpegIdentifier =  { (byte) 0x4A, (byte) 0x46, (byte) 0x49, (byte) 0x46, (byte) 0 }; // JFIF identifier

	private static final byte[] jpegSOF0 =  { (byte) 0xFF, (byte) 0xC0 }; // Start of frame 0
	private static final byte[] jpegSOF1 =  { (byte) 0xFF, (byte) 0xC1 }; // Start of frame 1
	private static final byte[] jpegSOF2 =  { (byte) 0xFF, (byte) 0xC2 }; // Start of frame 2
	private static final byte[] jpegSOF3 =  { (byte) 0xFF, (byte) 0xC3 }; // Start of frame 3
	private static final byte[] jpegSOF5 =  { (byte) 0xFF, (byte) 0xC5 }; // Start of frame 5
	private static final byte[] jpegSOF6 =  { (byte) 0xFF, (byte) 0xC6 }; // Start of frame 6
	private static final byte[] jpegSOF7 =  { (byte) 0xFF, (byte) 0xC7 }; // Start of frame 7
	private static final byte[] jpegJPG =  { (byte) 0xFF, (byte) 0xC8 }; // JPeg marker
	private static final byte[] jpegSOF9 =  { (byte) 0xFF, (byte) 0xC9 }; // Start of frame 9
	private static final byte[] jpegSOF10 =  { (byte) 0xFF, (byte) 0xCA }; // Start of frame 10
	private static final byte[] jpegSOF11 =  { (byte) 0xFF, (byte) 0xCB }; // Start of frame 11
	private static final byte[] jpegSOF13 =  { (byte) 0xFF, (byte) 0xCD }; // Start of frame 13
	private static final byte[] jpegSOF14 =  { (byte) 0xFF, (byte) 0xCE }; // Start of frame 14
	private static final byte[] jpegSOF15 =  { (byte) 0xFF, (byte) 0xCF }; // Start of frame 15

	
	private static boolean soi(byte[] data, int offset)
	{
		boolean res =false; 
		if(offset+1< data.length)
		{
			res = (jpegSOI[0]== data[offset]) && (jpegSOI[1]== data[offset+1]);
		}
		return res;
	}

	/**
	 * Looks at bytes 2 and 3 past offset, which is where APP0 must follow the two start-of-image
	 * bytes.
	 */
	private static boolean app(byte[] data, int offset)
	{
		boolean res =false; 
		if(offset+3< data.length)
		{
			res = (jpegAPP0[0]== data[offset+2]) && (jpegAPP0[1]== data[offset+3]);
		}
		return res;
	}

	/**
	 * Bytes 4 and 5 hold the APP0 length, so the identifier starts at offset+6; the check covers
	 * five bytes ending with a zero byte.
	 */
	private static boolean identifier(byte[] data, int offset)
	{
		boolean res =false; 
		if(offset+10< data.length)
		{
			res = (jpegIdentifier[0]== data[offset+6]) && (jpegIdentifier[1]== data[offset+7]) && (jpegIdentifier[2]== data[offset+8]) && (jpegIdentifier[3]== data[offset+9]) && (jpegIdentifier[4]== data[offset+10]);
		}
		return res;
	}
	
	/**
	 * Markers 0xC4 and 0xCC are not in this list, so segments with those markers are skipped like
	 * any other segment.
	 */
	private static boolean sof(byte[] data, int offset)
	{
		boolean res =false; 
		if(offset+1< data.length)
		{
			res = (jpegSOF0[0]== data[offset] && jpegSOF0[1]== data[offset+1]) ||
			(jpegSOF1[0]== data[offset] && jpegSOF1[1]== data[offset+1]) ||
			(jpegSOF2[0]== data[offset] && jpegSOF2[1]== data[offset+1]) ||
			(jpegSOF3[0]== data[offset] && jpegSOF3[1]== data[offset+1]) ||
			(jpegSOF5[0]== data[offset] && jpegSOF5[1]== data[offset+1]) ||
			(jpegSOF6[0]== data[offset] && jpegSOF6[1]== data[offset+1]) ||
			(jpegSOF7[0]== data[offset] && jpegSOF7[1]== data[offset+1]) ||
			(jpegJPG[0]== data[offset] && jpegJPG[1]== data[offset+1]) ||
			(jpegSOF9[0]== data[offset] && jpegSOF9[1]== data[offset+1]) ||
			(jpegSOF10[0]== data[offset] && jpegSOF10[1]== data[offset+1]) ||
			(jpegSOF11[0]== data[offset] && jpegSOF11[1]== data[offset+1]) ||
			(jpegSOF13[0]== data[offset] && jpegSOF13[1]== data[offset+1]) ||
			(jpegSOF14[0]== data[offset] && jpegSOF14[1]== data[offset+1]) ||
			(jpegSOF15[0]== data[offset] && jpegSOF15[1]== data[offset+1]);
		}
		return res;
	}

	/**
	 * Java bytes are signed; for example 0xFF is read as -1 and mapped to 0x100-1 = 255.
	 */
	private static int toUnsignedByte(byte b)
	{
		if(b<0)
			return 0x100+b;
		else 
			return b;
	}
	
	public static boolean isValidJpeg(byte[] data, Dimension size)
	{
		boolean valid =false;
		int offset=0;
		
		if(!soi(data, offset))
			return valid;
		
		if(!app(data, offset))
			return valid;
		
		if(!identifier(data, offset))
			return valid;
		
		// Moves offset to the APP0 length field, so each pass of the loop starts on a length
		// field.
		offset+=4;
		
		while(offset+1 < data.length)
		{
			// The length counts its own two bytes, so offset+length lands on the next marker; for
			// example an APP0 length of 16 takes offset from 4 to 20.
			int length = toUnsignedByte(data[offset]) * 256 + toUnsignedByte(data[offset+1]);
			// Both bytes are unsigned, so this only catches a zero length.
			if(length <=  0)
				return valid;
			
			offset+=length;

			if(!sof(data, offset))
			{
				// Steps over a non-frame marker onto that segment's length field.
				offset+=2;
				continue;
			}

			// A frame segment is marker(2), length(2), precision(1), then height at +5..6 and
			// width at +7..8. If fewer bytes remain, the next pass reads the marker itself as a
			// length of at least 0xFFC0, which runs past the end and ends with false.
			if(offset+8 < data.length)
			{
				// The caller's size is written only on success.
				size.height = toUnsignedByte(data[offset + 5]) * 256 + toUnsignedByte(data[offset + 6]);
				size.width = toUnsignedByte(data[offset + 7]) * 256 + toUnsignedByte(data[offset + 8]);
				valid=true;
				return valid;
			}
		}
		return valid;
	}
	
}
