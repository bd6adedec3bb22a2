/*
 * Declares gain adjustment through db and level setters that each return a float, mute switching,
 * and GainChangeListener registration.
 */
package javax.media;

public interface GainControl extends Control {

    boolean getMute();

    float getDB();

    float getLevel();

    float setDB(float db);

    float setLevel(float level);

    void addGainChangeListener(GainChangeListener gainchangelistener);

    void removeGainChangeListener(GainChangeListener gainchangelistener);

    void setMute(boolean mute);
}
