// Replacement for ksoap2's SoapSerializationEnvelope: writes a SOAP 1.1 envelope (header elements, body object) and reads the reply body into SoapObjects.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public Element[] headerOut;
    /** The first element of the reply's body, read by parse. */
    public Object bodyIn;
    /** Writes the body object's properties in its namespace, as .NET services expect. */
    public boolean dotNet;
    private SoapObject bodyOut;

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject body) {
        bodyOut = body;
    }

    public void write(XmlSerializer xs) throws IOException {
        xs.setPrefix("soap", ENV);
        xs.startTag(ENV, "Envelope");
        xs.startTag(ENV, "Header");
        if (headerOut != null) {
            for (Element header : headerOut) {
                header.write(xs);
            }
        }
        xs.endTag(ENV, "Header");
        xs.startTag(ENV, "Body");
        String propertyNamespace = dotNet ? bodyOut.namespace : "";
        if (dotNet) {
            xs.setPrefix("", bodyOut.namespace);
        }
        xs.startTag(bodyOut.namespace, bodyOut.name);
        for (PropertyInfo property : bodyOut.properties) {
            xs.startTag(propertyNamespace, property.name);
            if (property.value != null) {
                xs.text(property.value.toString());
            }
            xs.endTag(propertyNamespace, property.name);
        }
        xs.endTag(bodyOut.namespace, bodyOut.name);
        xs.endTag(ENV, "Body");
        xs.endTag(ENV, "Envelope");
    }

    /** Reads the reply; a SOAP fault becomes an IOException carrying its faultstring. */
    public void parse(XmlPullParser xp) throws IOException, XmlPullParserException {
        Document document = new Document();
        document.parse(xp);
        Element envelope = document.getRootElement();
        int body = envelope.indexOf(ENV, "Body", 0);
        if (body < 0) {
            throw new XmlPullParserException("The reply has no SOAP Body");
        }
        Element content = firstElement(envelope.getElement(body));
        SoapObject result = content == null ? null : readObject(content);
        if (content != null && ENV.equals(content.getNamespace()) && "Fault".equals(content.getName())) {
            // A fault is thrown here as a plain IOException, unlike ksoap2, which stores a
            // SoapFault in bodyIn and throws it from getResponse.
            throw new IOException("SOAP fault: " + result.getProperty("faultstring"));
        }
        bodyIn = result;
    }

    /** The first property of the reply's body element (the method's result), or null when there is none. */
    public Object getResponse() {
        SoapObject body = (SoapObject) bodyIn;
        return body == null || body.properties.isEmpty() ? null : body.properties.get(0).value;
    }

    private static Element firstElement(Element parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getType(i) == Node.ELEMENT) {
                return parent.getElement(i);
            }
        }
        return null;
    }

    private static SoapObject readObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespace(), element.getName());
        for (int i = 0; i < element.getChildCount(); i++) {
            if (element.getType(i) == Node.ELEMENT) {
                Element child = element.getElement(i);
                PropertyInfo property = new PropertyInfo();
                property.name = child.getName();
                // Leaf values are kept as Strings here, unlike ksoap2, which reads untyped simple
                // elements as SoapPrimitive objects.
                property.value = firstElement(child) == null ? text(child) : readObject(child);
                object.addProperty(property);
            }
        }
        return object;
    }

    private static String text(Element element) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < element.getChildCount(); i++) {
            if (element.isText(i)) {
                text.append(element.getText(i));
            }
        }
        return text.toString();
    }
}
