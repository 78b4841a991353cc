/*
 * Jackson reply model that adds the customer record to the status and errors inherited from
 * StatusErrors; unknown keys are ignored.
 */
package com.vallaro.model.Account;

import com.vallaro.model.CustomerData;
import com.vallaro.model.StatusErrors;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/** Reply to login, registration and account edit.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomerResponse extends StatusErrors {

    private CustomerData customer;

    public CustomerData getCustomer() {
        return customer;
    }
}
