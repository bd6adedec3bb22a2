package javax.tv.service.transport;

/**
 * A transport that groups bouquets; it is the source of their change events.
 */
public interface BouquetCollection extends Transport {
}
