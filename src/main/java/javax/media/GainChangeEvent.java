/*
 * Notifies gain listeners of a GainControl's new mute flag, db value and level, captured as final
 * values at construction. The source is the GainControl itself, and getSourceGainControl recovers
 * it.
 */
package javax.media;

import java.util.EventObject;

public class GainChangeEvent extends EventObject implements MediaEvent {
    public boolean getMute() {
        return this.mute;
    }

    public float getDB() {
        return this.db;
    }

    /**
     * The cast holds because the constructor accepts only a GainControl as the event source.
     */
    public GainControl getSourceGainControl() {
        return (GainControl) getSource();
    }

    public float getLevel() {
        return this.level;
    }

    public GainChangeEvent(GainControl gaincontrol, boolean mute, float db, float level) {
        super(gaincontrol);
        this.mute = mute;
        this.db = db;
        this.level = level;
    }
    
    /**
     * Reads the inherited protected source field directly, which is the same object getSource
     * returns.
     */
    public String toString() {
        return new StringBuffer().append(this.getClass().getName())
                .append("[")
                .append("source=")
                .append(this.source)
                .append(", mute=")
                .append(this.mute)
                .append(", db=")
                .append(this.db)
                .append(", level=")
                .append(this.level)
                .append("]")
                .toString();
    }

    private final boolean mute;
    private final float db;
    private final float level;
}
