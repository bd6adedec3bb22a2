/*
 * Pairs a trigger name with an event id, both set in the constructor and only read through getters
 * afterwards.
 */
package com.philips.bluray.io.dsmcc;

public final class Trigger
{
  private String triggerName;
  private int eventId;
  
  public Trigger(final String triggerName, final int eventId) {
    this.triggerName = triggerName;
    this.eventId = eventId;
  }
  
  public String getTriggerName() {
    return this.triggerName;
  }
  
  public int getEventId() {
    return this.eventId;
  }
}
