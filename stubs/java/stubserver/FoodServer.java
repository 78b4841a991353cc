// Replacement backend server for the app: HTTP plumbing, cookies, the dispatch table, placeholder images and the SOAP 1.1 endpoint, on 127.0.0.1.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

public class FoodServer {

    static final ObjectMapper MAPPER = new ObjectMapper();
    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private final HttpServer http;
    private final Shop shop;
    private final List<Route> routes = new ArrayList<Route>();
    private final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static class Route {
        String method;
        Pattern pattern;
        Handler handler;
        boolean api;
    }

    /** A reply that is not JSON (HTML, XML, image). */
    static class Raw {
        int code;
        String type;
        byte[] body;

        Raw(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: locale, path groups, query and form fields, the session and the cookies to set. */
    static class Req {
        String loc = "en";
        String base;
        Matcher path;
        Map<String, List<String>> query;
        Map<String, List<String>> form;
        byte[] body;
        Map<String, String> cookies = new LinkedHashMap<String, String>();
        List<String> setCookies = new ArrayList<String>();
        Shop.Session session;
        Shop.Customer customer;

        String q(String name) {
            return first(query, name);
        }

        String f(String name) {
            return first(form, name);
        }

        String group(int i) {
            return path.group(i);
        }

        int languageIndex() {
            return "ru".equals(loc) ? 1 : 0;
        }

        void cookie(String name, String value, int maxAge) {
            setCookies.add(name + "=" + value + "; Path=/; Max-Age=" + maxAge);
        }

        static String first(Map<String, List<String>> map, String name) {
            List<String> values = map.get(name);
            return values == null ? "" : values.get(0).trim();
        }
    }

    private FoodServer(int port) throws IOException {
        shop = new Shop(MAPPER.readTree(new File("stubs/catalogue.json")));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);

        api("GET", "version", shop::version);
        api("GET", "cities", shop::cities);
        api("GET", "dictionary", shop::dictionary);
        api("GET", "customer/token/set", shop::pushToken);
        api("GET", "menu/groups", shop::groups);
        api("GET", "banners", shop::banners);
        api("GET", "news", shop::news);
        api("GET", "synteticMenu/([^/]+)", shop::synteticMenu);
        api("GET", "synteticProduct/([^/]+)", shop::synteticProduct);
        api("GET", "tripleMenu/([^/]+)", shop::tripleMenu);
        api("GET", "tripleProduct/([^/]+)", shop::tripleProduct);
        api("GET", "product/([^/]+)", shop::productDetails);
        api("GET", "restaurants", shop::restaurants);
        api("GET", "address/search/street", shop::searchStreet);
        api("GET", "address/search/building", shop::searchBuilding);
        api("GET", "account/addresses", shop::addresses);
        api("POST", "address/add", shop::addAddress);
        api("GET", "address/select/([^/]+)", shop::selectAddress);
        api("GET", "address/([^/]+)/delete", shop::deleteAddress);
        api("GET", "address/([^/]+)/undo-delete", shop::undoDeleteAddress);
        api("GET", "address/([^/]+)", shop::addressById);
        api("GET", "shop/selectTakeoutRest", shop::selectTakeout);
        api("GET", "shop/cart", shop::cart);
        api("POST", "shop/cart/addProduct/([^/]+)", shop::addProduct);
        api("GET", "shop/cart/product/([^/]+)/changeCount", shop::changeCount);
        api("GET", "shop/cart/reset", shop::resetCart);
        api("GET", "shop/cart/handoverType", shop::handoverType);
        api("GET", "shop/cart/paymentTypes", shop::paymentTypes);
        api("POST", "shop/cart/doOrder", shop::doOrder);
        api("GET", "order/history", shop::history);
        api("GET", "order/([^/]+)/info", shop::orderInfo);
        api("GET", "order/payment/online/cancel", shop::payCash);
        api("GET", "order/cancel", shop::cancelOrder);
        api("POST", "account/login", shop::login);
        api("POST", "account/registration", shop::register);
        api("POST", "account/edit", shop::editAccount);
        api("GET", "account/logout", shop::logout);
        api("GET", "account/resendPassword", shop::resendPassword);
        api("GET", "favorite", shop::saveFavorite);
        api("GET", "favorite/list", shop::favorites);
        api("GET", "unfavorite", shop::unfavorite);
        api("GET", "favorite/add-to-cart", shop::favoriteToCart);
        api("POST", "feedback", shop::feedback);
        api("POST", "callback", shop::callback);
        add("GET", "/(en|ru)/shop/payment/form", false, shop::paymentForm);
        add("POST", "/(en|ru)/shop/payment/result", false, shop::paymentResult);
        add("GET", "/img/([\\w-]+)\\.(png|gif)", false, this::image);
        add("POST", "/soap", false, this::soap);
    }

    public static FoodServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        FoodServer server = new FoodServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        FoodServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Food server listening on http://127.0.0.1:" + server.port());
    }

    private void api(String method, String path, Handler handler) {
        add(method, "/(en|ru)/api/" + path, true, handler);
    }

    private void add(String method, String regex, boolean api, Handler handler) {
        Route route = new Route();
        route.method = method;
        route.pattern = Pattern.compile(regex);
        route.api = api;
        route.handler = handler;
        routes.add(route);
    }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        Req r = new Req();
        try {
            r.body = readAll(ex.getRequestBody());
            r.query = parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            r.form = parseForm(type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? new String(r.body, "UTF-8") : null);
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            // Plain "name=value" pairs; RFC 2965 clients add $-attributes and quote values.
            List<String> cookieLines = ex.getRequestHeaders().get("Cookie");
            if (cookieLines != null) {
                for (String line : cookieLines) {
                    for (String part : line.split(";")) {
                        int eq = part.indexOf('=');
                        if (eq > 0 && !part.trim().startsWith("$")) {
                            r.cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim().replaceAll("^\"|\"$", ""));
                        }
                    }
                }
            }
            Route route = null;
            for (Route candidate : routes) {
                Matcher m = candidate.pattern.matcher(ex.getRequestURI().getPath());
                if (candidate.method.equals(ex.getRequestMethod()) && m.matches()) {
                    route = candidate;
                    r.path = m;
                    break;
                }
            }
            if (route == null) {
                ObjectNode missing = MAPPER.createObjectNode();
                missing.put("status", "NOT_FOUND");
                missing.put("message", ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
                out = new Raw(404, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(missing));
            } else {
                if (r.path.groupCount() > 0 && r.path.group(1).matches("en|ru")) {
                    r.loc = r.path.group(1);
                }
                if (route.api) {
                    shop.bind(r);
                }
                out = route.handler.handle(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ObjectNode error = MAPPER.createObjectNode();
            error.put("status", "SERVER_ERROR");
            error.put("message", String.valueOf(e));
            out = new Raw(500, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(error));
        }
        Raw raw = out instanceof Raw ? (Raw) out
                : new Raw(200, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(out));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        for (String cookie : r.setCookies) {
            ex.getResponseHeaders().add("Set-Cookie", cookie);
        }
        ex.sendResponseHeaders(raw.code, raw.body.length == 0 ? -1 : raw.body.length);
        OutputStream os = ex.getResponseBody();
        os.write(raw.body);
        os.close();
    }

    /** Form and query parser: keeps order and repeats; a bare key without '=' counts as empty. */
    static Map<String, List<String>> parseForm(String text) throws IOException {
        Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
        if (text == null) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!map.containsKey(key)) {
                map.put(key, new ArrayList<String>());
            }
            map.get(key).add(value);
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** A solid placeholder picture whose colour comes from its name; banners are wide. */
    private Object image(Req r) throws IOException {
        String key = r.group(1) + "." + r.group(2);
        if (!images.containsKey(key)) {
            boolean banner = r.group(1).startsWith("banner");
            BufferedImage img = new BufferedImage(banner ? 480 : 96, banner ? 160 : 96,
                    "gif".equals(r.group(2)) ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_INT_RGB);
            float hue = (r.group(1).hashCode() & 0xffff) / 65536f;
            int rgb = Color.HSBtoRGB(hue, 0.55f, 0.8f);
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(img, r.group(2), bytes);
            images.put(key, bytes.toByteArray());
        }
        return new Raw(200, "image/" + r.group(2), images.get(key));
    }

    /** SOAP 1.1: checks AuthHeader UserName/Password, then answers the body's method with its own properties. */
    private Object soap(Req r) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(r.body));
        Element auth = child(child(doc.getDocumentElement(), "Header"), "AuthHeader");
        Element call = child(child(doc.getDocumentElement(), "Body"), null);
        JsonNode account = shop.soapAccount();
        if (auth == null || !account.path("UserName").asText().equals(text(child(auth, "UserName")))
                || !account.path("Password").asText().equals(text(child(auth, "Password")))) {
            return soapReply(500, "<soap:Fault><faultcode>soap:Client</faultcode>"
                    + "<faultstring>Wrong UserName or Password in AuthHeader</faultstring></soap:Fault>");
        }
        if (call == null) {
            return soapReply(500, "<soap:Fault><faultcode>soap:Client</faultcode>"
                    + "<faultstring>No method in Body</faultstring></soap:Fault>");
        }
        String method = call.getLocalName();
        StringBuilder result = new StringBuilder();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                String name = n.getLocalName();
                result.append('<').append(name).append('>').append(xml(text((Element) n)))
                        .append("</").append(name).append('>');
            }
        }
        String ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
        return soapReply(200, "<" + method + "Response xmlns=\"" + xml(ns) + "\"><" + method + "Result>"
                + result + "</" + method + "Result></" + method + "Response>");
    }

    private static Raw soapReply(int code, String body) throws IOException {
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
        return new Raw(code, "text/xml; charset=utf-8", envelope.getBytes("UTF-8"));
    }

    /** First child element with this local name (any name when null). */
    private static Element child(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element e) {
        return e == null ? null : e.getTextContent();
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
