/*
 * Jackson reply model that adds the banner list, read from the data key, to the inherited status;
 * a missing key leaves it empty.
 */
package com.vallaro.model.Banners;

import com.vallaro.model.Status;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannersResponse extends Status {

    private List<Banner> data = new ArrayList<Banner>();

    public List<Banner> getData() {
        return data;
    }
}
