package javax.tv.service.guide;

/**
 * Schedule of the program events of a service. Disc titles have no program guide, so no
 * schedule is ever handed out (ServiceDetails.getProgramSchedule returns null).
 */
public interface ProgramSchedule {
}
