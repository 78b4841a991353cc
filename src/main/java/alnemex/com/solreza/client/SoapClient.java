/*
 * Sends SOAP 1.1 calls through ksoap2 to one endpoint and namespace, with the stored login and
 * password carried in a header. execute turns a request object into properties through SoapUtility
 * and wraps them in a request element named after the method. It then attaches the header built by
 * buildAuthHeader, posts the envelope and returns the response cast to the caller's type.
 */
package alnemex.com.solreza.client;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

import alnemex.com.solreza.utils.SoapUtility;

public class SoapClient {

    public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
    public static final String AUTH_HEADER = "AuthHeader";
    public static final String USER_NAME = "UserName";
    public static final String PASSWORD = "Password";
    private String login;
    private String password;
    private String url;
    private String namespace;

    public SoapClient(String url, String namespace, String login, String password) {
        this.namespace = namespace;
        this.url = url;
        this.login = login;
        this.password = password;
    }

    /**
     * The method name serves both as the request element name and as the action passed to call.
     * The cast to T is unchecked, so a wrong T fails with ClassCastException where the caller
     * assigns the result.
     */
    public <T, U> T execute(String method, U requestData) {
        // Only fields with a non-empty SoapProperty name become request properties. Each value is
        // sent as its text form, a null value as an empty element.
        PropertyInfo[] infos = SoapUtility.convertToProperties(requestData);
        SoapObject request = new SoapObject(namespace, method);
        // convertToProperties returns an array, possibly empty; a null requestData already fails
        // inside it with NullPointerException.
        if (infos != null) {
            for (PropertyInfo property : infos) {
                request.addProperty(property);
            }
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        buildHeaders(envelope);
        // Asks ksoap2 to write the envelope in the style that ASP.NET web services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new AndroidHttpTransport(url);
        androidHttpTransport.setXmlVersionTag(XML_HEADER);

        // Network and parse failures and SOAP faults reach the caller as a RuntimeException
        // carrying the cause.
        try {
            androidHttpTransport.call(method, envelope);
            return (T) envelope.getResponse();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (XmlPullParserException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * headerOut is replaced on each call and holds only the authentication element.
     */
    private void buildHeaders(SoapSerializationEnvelope envelope) {
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();
    }

    /**
     * Builds AuthHeader holding UserName and Password children, in that order, all in the service
     * namespace.
     */
    private Element buildAuthHeader() {
        Element h = new Element().createElement(namespace, AUTH_HEADER);
        Element username = new Element().createElement(namespace, USER_NAME);
        username.addChild(Node.TEXT, login);
        h.addChild(Node.ELEMENT, username);
        Element pass = new Element().createElement(namespace, PASSWORD);
        pass.addChild(Node.TEXT, password);
        h.addChild(Node.ELEMENT, pass);
        return h;
    }

}
