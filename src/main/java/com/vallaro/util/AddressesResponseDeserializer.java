package com.vallaro.util;

import com.vallaro.model.Addresses.Address;
import com.vallaro.model.Addresses.AddressesResponse;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

/**
 * Reads the address list reply. "addresses" may be an array or an object keyed by address id,
 * and {} or [] when there are none; a missing list gives an empty one.
 */
public class AddressesResponseDeserializer extends JsonDeserializer<AddressesResponse> {

    @Override
    public AddressesResponse deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        JsonNode root = jp.readValueAsTree();
        AddressesResponse response = new AddressesResponse();
        response.setStatus(root.path("status").getTextValue());
        for (JsonNode address : root.path("addresses")) {
            response.getAddresses().add(jp.getCodec().treeToValue(address, Address.class));
        }
        return response;
    }
}
