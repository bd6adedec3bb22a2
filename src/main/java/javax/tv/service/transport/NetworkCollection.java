package javax.tv.service.transport;

/**
 * A transport that groups networks; it is the source of their change events.
 */
public interface NetworkCollection extends Transport {
}
