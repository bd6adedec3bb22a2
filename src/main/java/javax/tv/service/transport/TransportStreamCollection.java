package javax.tv.service.transport;

/**
 * A transport that groups transport streams; it is the source of their change events.
 */
public interface TransportStreamCollection extends Transport {
}
