/*
 * Contract for sources whose rate configurations can be listed and one of them chosen.
 */
package javax.media.protocol;

public interface RateConfigureable {
    public RateConfiguration setRateConfiguration(RateConfiguration rateconfiguration);

    public RateConfiguration[] getRateConfigurations();
}
