/*
 * Reads the common header of a stream message: four hex digits of title number, one attribute byte
 * whose top four bits become four flags, then an alignment byte. StreamEventMessage calls this
 * first and continues reading from the same stream.
 */
package com.philips.bluray.io.dsmcc;

import com.philips.bluray.io.UnsignedByteEnabledInputStream;

import java.io.IOException;

public class StreamMessage
{

  private int titleNumber = 0;

  private boolean isAudioStream = false;

  private boolean isVideoStream = false;

  private boolean isDataStream  = false;

  private boolean isMpegProgram = false;

  private static final short AUDIO_MASK = 0x0080;

  private static final short VIDEO_MASK = 0x0040;

  private static final short DATA_MASK  = 0x0020;

  private static final short MPEG_MASK  = 0x0010;

  protected StreamMessage() {
  }

  public boolean isMPEGProgram() {
    return isMpegProgram;
  }

  public boolean isAudio() {
    return isAudioStream;
  }

  public boolean isVideo() {
    return isVideoStream;
  }

  public boolean isData() {
    return isDataStream;
  }

  public int getTitleNumber() {
    return titleNumber;
  }

    protected void parseStream(UnsignedByteEnabledInputStream inputStream_)
    throws IOException {

    byte b[] = new byte[4];
    inputStream_.read(b);
    // Parsed as hexadecimal, so "001A" gives 26; non-hex text throws NumberFormatException out of
    // parseStream.
    titleNumber = Integer.parseInt(new String(b), 16);

    short attributes = inputStream_.readUnsignedByte();

    // For example, attributes 0xA0 set audio and data and leave video and MPEG clear.
    isAudioStream = ((attributes&AUDIO_MASK)!=0) ? true : false;
    isVideoStream = ((attributes&VIDEO_MASK)!=0) ? true : false;
    isDataStream = ((attributes&DATA_MASK)!=0) ? true : false;
    isMpegProgram = ((attributes&MPEG_MASK)!=0) ? true : false;

    /** reserved_for_alignment
    * a byte reserved for 16-bit word alignment
    */
    inputStream_.readUnsignedByte();
  }

}
