// Replacement for ksoap2's AndroidHttpTransport: the same HTTP transport under its older name.
package org.ksoap2.transport;

public class AndroidHttpTransport extends HttpTransportSE {

    public AndroidHttpTransport(String url) {
        super(url);
    }
}
