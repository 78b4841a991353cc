/*
 * Holds one payment option bound from JSON. All of its fields are kept as plain strings, and
 * unknown keys are ignored. PaymentTypes builds these objects from its raw map and files them by
 * id.
 */
package com.vallaro.model.DoOrder;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Payment {
    private String id;
    private String iiko_id;
    private String code;
    private String name;
    /**
     * These two values are kept as strings, not booleans, so compare them as text.
     */
    private String need_return_cash;
    private String is_processed_externally;
    private String mode;

    /**
     * The id is the key under which PaymentTypes.getPaymentMap files this payment; a missing id
     * becomes a null key there.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIiko_id() {
        return iiko_id;
    }

    public void setIiko_id(String iiko_id) {
        this.iiko_id = iiko_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNeed_return_cash() {
        return need_return_cash;
    }

    public void setNeed_return_cash(String need_return_cash) {
        this.need_return_cash = need_return_cash;
    }

    public String getIs_processed_externally() {
        return is_processed_externally;
    }

    public void setIs_processed_externally(String is_processed_externally) {
        this.is_processed_externally = is_processed_externally;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
