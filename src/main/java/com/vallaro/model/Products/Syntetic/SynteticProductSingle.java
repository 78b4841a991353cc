/*
 * Response wrapper that adds one SynteticProduct under data to the fields of Status, ignoring
 * unknown JSON keys.
 */
package com.vallaro.model.Products.Syntetic;

import com.vallaro.model.Status;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SynteticProductSingle extends Status {

    private SynteticProduct data;

    public SynteticProduct getData() {
        return data;
    }

    public void setData(SynteticProduct data) {
        this.data = data;
    }
}
