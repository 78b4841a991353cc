// Replacement for ksoap2's SoapObject: an element in a namespace holding named properties in order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public void addProperty(PropertyInfo property) {
        properties.add(property);
    }

    /**
     * The value of the first property with this name (a String, or a SoapObject for an element
     * with children), or null when there is none.
     */
    public Object getProperty(String name) {
        for (PropertyInfo property : properties) {
            if (property.name.equals(name)) {
                return property.value;
            }
        }
        return null;
    }
}
