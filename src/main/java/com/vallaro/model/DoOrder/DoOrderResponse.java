/*
 * Jackson reply model for placing an order. It holds status and errors from StatusErrors plus a
 * nested order with its id and hash.
 */
package com.vallaro.model.DoOrder;

import com.vallaro.model.StatusErrors;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/** Reply to placing an order: the new order's id and hash.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DoOrderResponse extends StatusErrors {

    /**
     * Null when the reply carries no order object.
     */
    private Order order;

    public Order getOrder() {
        return order;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Order {
        private String id;
        private String hash;

        public String getId() {
            return id;
        }

        public String getHash() {
            return hash;
        }
    }
}
