/*
 * Parses the trigger section that follows the common stream-message header and holds the results.
 * parseStream lets StreamMessage read the header, then reads a 16-bit trigger count. For each
 * trigger it reads a name, a 14-bit event id and a nested list of marks. Triggers are kept by
 * event id, and marks are grouped in lists keyed by playlist id and mark id, each mark tagged with
 * its trigger's event id. getEventNames, getEventId, eventIdKnown and getMarks only read these
 * maps.
 */
package com.philips.bluray.io.dsmcc;

import com.philips.bluray.io.FileParseException;
import com.philips.bluray.io.UnsignedByteEnabledInputStream;
import com.philips.bluray.logger.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class StreamEventMessage extends StreamMessage
{

  private static final String ENTNAME = StreamEventMessage.class.getName();

  /**
   * Contains <code>Triggers</code>
   * indexed on their one and only <code>eventId</code>
   */
  private Map triggers = new Hashtable();

  /**
   * Contains <code>List</code>s of <code>Marks</code> indexed by
   * <code>MarkKey</code> (playlist_id and mark_id).
   */
  Map marks = new Hashtable();

  protected StreamEventMessage() {
  }

  public Map getTriggers() {
    return triggers;
  }

  /**
   * Returns null when no mark was parsed for that pair; otherwise it returns the list held in the
   * map.
   */
  public List getMarks(int playListId_, int markId_) {
    MarkKey key = new MarkKey(playListId_, markId_);
    return (List)marks.get(key);
  }

  /**
   * Takes whatever <code>InputStream</code> that
   * is coming from a <code>*.sef</code>-file,
   * and constructs a <code>Mark</code> accordingly.
   *
   * @throws IOException
   */
  public void parseMarksFromStream(UnsignedByteEnabledInputStream inputStream_, Integer eventId_)
    throws IOException {

    // Get (unsignedInt(16)
    int numMarks = inputStream_.readUnsignedInt16();
    Log.debug(ENTNAME, "numMarks = " + numMarks);
    // Each record has 5 playlist digits, 1 reserved byte, a 16-bit mark id, a size byte, 1
    // reserved byte, the payload, and 1 pad byte when the size is odd. For example, size 5 gives
    // 5+1+2+1+1+5+1 = 16 bytes, keeping records even-length.
    for (int i = 0; i < numMarks; i++) {
      String playlistIdText = null;
      byte[] playlistIdBytes = new byte[5];
      // contId + reserved_for_word_markalignment
      inputStream_.read(playlistIdBytes);
      inputStream_.readUnsignedByte();

      // markId
      int markId = inputStream_.readUnsignedInt16();
      Log.debug(ENTNAME, "markId = " + markId);

      // payload size
      short size = inputStream_.readUnsignedByte();
      Log.debug(ENTNAME, "payloadSize = " + size);

      // Throwing aborts the whole parse, so one oversized payload rejects the file.
      if (size > 220) {
        throw new FileParseException("Payload size too large");
      }

      // reserved word alignment
      inputStream_.readUnsignedByte();

      // payload
      byte[] payload = new byte[size];
      inputStream_.read(payload);

      // new reserved_for_word_markalignment
      if (size%2>0) {
        inputStream_.readUnsignedByte();
      }

      try {
        playlistIdText = new String(playlistIdBytes);

        // If the digits do not parse, the mark is dropped, but its bytes were already consumed, so
        // the next record is still read from the right position.
        int playlistId = Integer.parseInt(playlistIdText);
        // The key is a MarkKey-object of playlist id and mark id.
        MarkKey key = new MarkKey(playlistId, markId);
        // Marks sharing playlist id and mark id, even from different triggers, accumulate in one
        // list.
        List marksForPlaylistOfInterest = (List)marks.get(key);
        if (marksForPlaylistOfInterest == null) {
          marksForPlaylistOfInterest = new ArrayList();
          marks.put(key, marksForPlaylistOfInterest);
        }
        Mark mark = new Mark(markId, playlistId, payload, eventId_);
        marksForPlaylistOfInterest.add(mark);
      }
      catch (NumberFormatException e) {
      }

    }

  }

  /**
   * Takes whatever <code>InputStream</code> that
   * is coming from a <code>*.sef</code>-file
   * and constructs a <code>Trigger</code> accordingly.
   *
   * @throws IOException
   */
  public void parseTriggersFromStream(UnsignedByteEnabledInputStream inputStream_)
   throws IOException {
    int      numTriggers = inputStream_.readUnsignedInt16();
    Log.debug(ENTNAME, "numTriggers = " + numTriggers);
    for (int i = 0; i < numTriggers; i++) {

      // triggername_length
      short triggernameLength = inputStream_.readUnsignedByte();
      // Accepts name lengths 0 to 199.
      if (triggernameLength >= 200) {
        throw new FileParseException("Triggername length exceeds 199 positions");
      }

      // triggername (printable ASCII)
      byte[] triggerNameBytes = new byte[triggernameLength];
      inputStream_.read(triggerNameBytes);
      // Check for any non-printable character
      // PRIOR to building the String
      for (int j = 0; j < triggernameLength; j++) {
        // Java bytes are signed, so any byte of 0x80 or above is negative and fails the first
        // test; only 0x20 to 0x7E pass.
        if (triggerNameBytes[j] < 0x20 || triggerNameBytes[j] > 0x7E) {
          throw new FileParseException("Triggername contains invalid characters");
        }
      }
      String triggerName = new String(triggerNameBytes);
      Log.debug(ENTNAME, "triggerName = " + triggerName);

      // reserved_for_word_markalignment
      if (triggernameLength%2 == 0) {
        inputStream_.readUnsignedByte();
      }

      // eventId is held in the upper 14 bits
      int eventBytes = inputStream_.readUnsignedInt16();
      // For example, 0x0015 >>> 2 = 5; the low two bits are discarded.
      int eventId = eventBytes >>> 2;
      Log.debug(ENTNAME, "eventBytes = " + eventBytes);
      Log.debug(ENTNAME, "eventId    = " + eventId);

      Integer eventIdObject = new Integer(eventId);

      // num_marks loop
      parseMarksFromStream(inputStream_, eventIdObject);

      // A later trigger with the same event id replaces the earlier Trigger, but the earlier
      // trigger's marks stay in marks.
      triggers.put(eventIdObject, new Trigger(triggerName, eventId));
    }
  }

  /**
   * The stream is sequential, so the header must be consumed before the trigger section.
   */
  protected void parseStream(UnsignedByteEnabledInputStream inputStream_)
    throws IOException {
    super.parseStream(inputStream_);
    parseTriggersFromStream(inputStream_);
  }

  public String[] getEventNames() {
    List eventNames = new ArrayList();
    Iterator it = triggers.values().iterator();
    while (it.hasNext()) {
      Trigger trigger = (Trigger)it.next();
      eventNames.add(trigger.getTriggerName());
    }
    // Names follow Hashtable iteration order, not file order.
    return (String[])eventNames.toArray(new String[eventNames.size()]);
  }

  public Integer getEventId(String eventName_) {
    Integer foundId = null;
    // The loop stops at the first case-sensitive name match and returns null when none matches.
    for (Iterator i = triggers.values().iterator(); foundId == null && i.hasNext();) {
      Trigger t = (Trigger)i.next();
      if (t.getTriggerName().equals(eventName_)) {
        foundId = new Integer(t.getEventId());
      }
    }
    return foundId;
  }

  public boolean eventIdKnown(Integer eventId_) {
    return triggers.containsKey(eventId_);
  }

    /**
     * Value equality lets the key built in getMarks find the list stored during parsing. For
     * example, hashCode for (1,2) is 37*17+1 = 630, then 37*630+2 = 23312.
     */
    class MarkKey {
      private int playListId;
      private int markId;

      MarkKey(int playListId_, int markId_) {
        playListId = playListId_;
        markId = markId_;
      }

      public boolean equals(Object obj_) {
        boolean match = false;
        if (obj_ != null && obj_ instanceof MarkKey) {
          match = ((MarkKey)obj_).playListId == this.playListId &&
                  ((MarkKey)obj_).markId == this.markId ;
        }
        return match;
      }

      public int hashCode() {
        int result = 17;
        result = 37 * result + playListId;
        result = 37 * result + markId;
        return result;
      }

    }

}
