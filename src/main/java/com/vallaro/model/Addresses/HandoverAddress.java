package com.vallaro.model.Addresses;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The delivery address of the handover reply; only its presence is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HandoverAddress {
}
