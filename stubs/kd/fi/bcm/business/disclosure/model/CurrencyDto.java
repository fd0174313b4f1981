// Stand-in for the BCM product's resolved currency of an org, currency member and process.
package kd.fi.bcm.business.disclosure.model;

public class CurrencyDto {

    private final String entity;
    private final String currency;
    private final String process;
    private final Object value;

    public CurrencyDto(String entity, String currency, String process, Object value) {
        this.entity = entity;
        this.currency = currency;
        this.process = process;
        this.value = value;
    }

    public String getEntity() {
        return entity;
    }

    public String getCurrency() {
        return currency;
    }

    public String getProcess() {
        return process;
    }

    public Object getValue() {
        return value;
    }
}
