package com.philips.bluray.io.dsmcc;

/**
 * An immutable class that describes a Java(TM) representation
 * of a Mark as described in byte code
 * in UO Stream Event Message
 */
public final class Mark
{

    /*
     * mark_id (16 bits)
     */
    private int  markId;

    /*
     * playlist_id, parsed from 5 ASCII digits
     */
    private int  playlistId;

    // max 220 bytes
    private byte[]  payload;

  /**
   * The id of the event the Mark belongs to
   */
  private Integer eventId;

  /**
   * The payload array is stored and returned without copying, so changes through either reference
   * are visible in the Mark.
   */
  public Mark(int markId_,
                      int  playlistId_,
                      byte[]  payload_,
                      Integer eventId_) {
    this.markId     = markId_;
    this.playlistId = playlistId_;
    this.payload    = payload_;
    this.eventId    = eventId_;
  }

  public int getMarkId() {
    return markId;
  }

  public byte[] getPayload() {
    return payload;
  }

  public int getPlaylistId() {
    return playlistId;
  }

  public Integer getEventId() {
    return eventId;
  }

}
