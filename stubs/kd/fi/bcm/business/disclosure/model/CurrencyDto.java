// Stand-in for the BCM product's resolved currency of an org, currency member and process.
package kd.fi.bcm.business.disclosure.model;

public class CurrencyDto {

    public final String entity;
    public final String currency;
    public final String process;
    public final Object value;

    public CurrencyDto(String entity, String currency, String process, Object value) {
        this.entity = entity;
        this.currency = currency;
        this.process = process;
        this.value = value;
    }
}
