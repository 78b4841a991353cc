/*
 * Receives payment types as an untyped JSON value and turns them, on demand, into Payment objects
 * keyed by id. getPaymentMap calls getPaymentTypesList, which calls getPaymentTypesMap. Each step
 * stops early when the raw value is not a Map.
 */
package com.vallaro.model.DoOrder;

import com.vallaro.model.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.ObjectMapper;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentTypes extends Status {

    /**
     * Starts as a plain Object, not a Map, so getPaymentMap returns an empty map until a setter
     * stores a map.
     */
    private Object paymentTypes = new Object();


    public Object getPaymentTypes() {
        return paymentTypes;
    }

    public void setPaymentTypes(Object paymentTypes) {
        this.paymentTypes = paymentTypes;
    }

    private Map<String, Object> getPaymentTypesMap() {
        return ( (paymentTypes instanceof Map) ? (Map) paymentTypes : null );
    }

    private List<Payment> getPaymentTypesList() {

        Map<String, Object> payments_map = getPaymentTypesMap();

        if (payments_map == null)
            return null;

        List<Payment> payments = new ArrayList<>();
        ObjectMapper mapper = new ObjectMapper();
        // Converts each map value to a Payment with Jackson and drops the outer keys; ids come
        // only from inside each entry.
        for (Object iter_payment : payments_map.values()) {
            payments.add(mapper.convertValue(iter_payment, Payment.class));
        }

        return payments;
    }

    public Map<String, Payment> getPaymentMap() {

        Map<String, Payment> payment = new HashMap<>();
        List<Payment> payments_list = getPaymentTypesList();

        // A null list gives an empty map. Entries that share an id overwrite one another, so the
        // last one iterated wins.
        if (payments_list != null) {
            for (Payment iter_payment : payments_list) {
                payment.put(iter_payment.getId(), iter_payment);
            }
        }

        return payment;
    }

}
