package com.vallaro.model.RestaurantsModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The city of RestaurantsDataMap; none of its fields is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class City {
}
