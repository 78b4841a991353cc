/*
 * Response wrapper that adds a list of SynteticProduct under data to the fields of Status; unknown
 * JSON keys are ignored.
 */
package com.vallaro.model.Products.Syntetic;

import com.vallaro.model.Status;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SynteticProductsList extends Status {

    private List<SynteticProduct> data;

    public List<SynteticProduct> getData() {
        return data;
    }

    public void setData(List<SynteticProduct> data) {
        this.data = data;
    }
}
