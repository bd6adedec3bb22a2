package javax.tv.service.guide;

import javax.tv.service.SIChangeEvent;
import javax.tv.service.SIChangeType;

public class ProgramScheduleEvent extends SIChangeEvent
{
    /**
     * Returns the <code>ProgramEvent</code> this event was constructed with. This value is the same as the return
     * value of <code>getSIElement()</code>, except cast to a more specific type.
     * 
     * @return the <code>ProgramEvent</code> for which this event indicates an addition, deletion, or modification.
     */
    public ProgramEvent getProgramEvent()
    {
        // The constructor only accepts a ProgramEvent, so this cast cannot fail; a null element
        // yields null.
        return (ProgramEvent) getSIElement();
    }

    /**
     * Returns the <code>ProgramSchedule</code> that is the source of this <code>ProgramScheduleEvent</code>. This
     * value is the same as the value returned by <code>EventObject.getSource()</code>, except cast to a more specific
     * type.
     * 
     * @return the <code>ProgramSchedule</code> to which the represented <code>ProgramEvent</code> was added, deleted or
     *         modified.
     */
    public ProgramSchedule getProgramSchedule()
    {
        // The source is always the ProgramSchedule given to the constructor, so this cast cannot
        // fail.
        return (ProgramSchedule) getSource();
    }

    /**
     * Creates a new <code>ProgramScheduleEvent</code> to represent the addition, deletion, or modification of a
     * program event.
     * 
     * @param src the <code>ProgramSchedule</code> that is detecting the change.
     * @param type the <code>SIChangeType</code> of this <code>SIChangeEvent</code>.
     * @param programEvent the <code>ProgramEvent</code> that was added, deleted, or modified.
     * 
     * @throws IllegalArgumentException if <code>src</code> is <code>null</code>.
     * 
     * @see java.util.EventObject#EventObject(java.lang.Object)
     * @see #getProgramSchedule()
     * @see #getChangeType()
     * @see #getProgramEvent()
     */
    public ProgramScheduleEvent(ProgramSchedule src, SIChangeType type, ProgramEvent programEvent)
    {
        // A null src makes EventObject throw IllegalArgumentException; type and programEvent are
        // not checked.
        super(src, type, programEvent);
    }

}
