/*
 * Controller event reporting a new stop time; its toString uses getClass().getName(), so it prints
 * the bare class name, while the transition events print getClass().toString() with its "class "
 * prefix.
 */
package javax.media;

public class StopTimeChangeEvent extends ControllerEvent {

    private final Time stopTime;

    public String toString() {
        return new StringBuffer().append(getClass().getName()).append("[source=").append(source).append(
                ", stopTime=").append(stopTime).append("]").toString();
    }

    public Time getStopTime() {
        return stopTime;
    }

    public StopTimeChangeEvent(Controller controller, Time stopTime) {
        super(controller);
        this.stopTime = stopTime;
    }
}
