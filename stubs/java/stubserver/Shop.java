// Replacement backend server: the shop's state (sessions, accounts, carts, addresses, favorites, orders) and its API handlers over stubs/catalogue.json.
package stubserver;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.node.TextNode;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.FoodServer.MAPPER;

public class Shop {

    static final String LABEL = "pizzahut.newmobile.android.";
    static final String STATUS = "shop.order.status.";
    static final int YEAR = 365 * 24 * 3600;
    static final TimeZone SERVER_TIME = TimeZone.getTimeZone("GMT+03:00");
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final JsonNode cat;
    private final ObjectNode[] dict = {MAPPER.createObjectNode(), MAPPER.createObjectNode()};
    private final Map<String, JsonNode> comboCases = new HashMap<String, JsonNode>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, Customer> logins = new HashMap<String, Customer>();
    private final List<Customer> customers = new ArrayList<Customer>();
    private final Map<String, Order> orders = new HashMap<String, Order>();
    private final List<ObjectNode> inbox = new ArrayList<ObjectNode>();
    private final SecureRandom random = new SecureRandom();
    private int lastId = 1000;

    static class Session {
        List<Line> cart = new ArrayList<Line>();
        Address address;
        JsonNode rest;
        List<Address> addresses = new ArrayList<Address>();
        List<Order> orders = new ArrayList<Order>();
        String token;
    }

    static class Customer {
        String id, phone, password, firstName = "", lastName = "", email = "", token;
        List<Address> addresses = new ArrayList<Address>();
        Map<String, Favorite> favorites = new LinkedHashMap<String, Favorite>();
        List<Order> orders = new ArrayList<Order>();
    }

    static class Line {
        String id, productId;
        Map<String, Integer> mods;
        int unit, count;
    }

    static class Address {
        String id, cityId, street, house, building, structure, entrance, floor, apartment, name;
        double lat, lng;
        boolean deleted;
    }

    static class Favorite {
        String productId, name;
        Map<String, Integer> mods;
    }

    static class Order {
        String id, hash, handover, payCode, payStatus, dateType, phone;
        long created, started, exact, canceledAt;
        int total;
        Address address;
        JsonNode rest;
        List<Line> lines;
    }

    Shop(JsonNode catalogue) {
        cat = catalogue;
        Iterator<Map.Entry<String, JsonNode>> prefixes = cat.get("dictionary").getFields();
        while (prefixes.hasNext()) {
            Map.Entry<String, JsonNode> prefix = prefixes.next();
            Iterator<Map.Entry<String, JsonNode>> labels = prefix.getValue().getFields();
            while (labels.hasNext()) {
                Map.Entry<String, JsonNode> label = labels.next();
                for (int i = 0; i < 2; i++) {
                    dict[i].put(prefix.getKey() + label.getKey(), label.getValue().get(i).asText());
                }
            }
        }
        Iterator<Map.Entry<String, JsonNode>> combos = cat.get("combos").getFields();
        while (combos.hasNext()) {
            Map.Entry<String, JsonNode> combo = combos.next();
            int step = 0;
            for (JsonNode s : combo.getValue().get("steps")) {
                for (JsonNode m : s.get("modifiers")) {
                    for (JsonNode c : m.get("cases")) {
                        ((ObjectNode) c).put("step", step);
                        comboCases.put(combo.getKey() + "/" + c.get("pmid").asText(), c);
                    }
                }
                step++;
            }
        }
        for (JsonNode a : cat.get("accounts")) {
            Customer c = new Customer();
            c.id = nextId();
            c.phone = a.get("phone").asText();
            c.password = a.get("password").asText();
            c.firstName = a.get("first_name").asText();
            c.lastName = a.get("last_name").asText();
            c.email = a.get("email").asText();
            customers.add(c);
        }
    }

    /** Finds or opens the visitor session (cookie vt) and the logged-in customer (cookie SESSIONID). */
    void bind(FoodServer.Req r) {
        String vt = r.cookies.get("vt");
        if (vt == null || vt.isEmpty()) {
            vt = token();
            r.cookie("vt", vt, YEAR);
        }
        if (!sessions.containsKey(vt)) {
            sessions.put(vt, new Session());
        }
        r.session = sessions.get(vt);
        String sid = r.cookies.get("SESSIONID");
        r.customer = sid == null ? null : logins.get(sid);
    }

    JsonNode soapAccount() {
        return cat.get("soap");
    }

    // ---- bootstrap and catalogue

    Object version(FoodServer.Req r) {
        JsonNode v = cat.get("version");
        ObjectNode o = ok();
        ObjectNode data = o.putObject("data");
        data.put("ios", v.get("ios").asText());
        data.put("android", setting("stubserver.minAndroidVersion", "STUB_MIN_ANDROID_VERSION", v.get("android").asText()));
        data.put("windows", v.get("windows").asText());
        return o;
    }

    Object cities(FoodServer.Req r) {
        ObjectNode o = ok();
        o.put("cities", loc(cat.get("cities"), r));
        return o;
    }

    Object dictionary(FoodServer.Req r) {
        ObjectNode o = ok();
        o.put("data", dict[r.languageIndex()]);
        return o;
    }

    Object pushToken(FoodServer.Req r) {
        if (r.q("token").isEmpty()) {
            return fail(r, "ERROR", "token", "token_missing");
        }
        r.session.token = r.q("token");
        if (r.customer != null) {
            r.customer.token = r.q("token");
        }
        return ok();
    }

    Object groups(FoodServer.Req r) {
        ObjectNode o = ok();
        ObjectNode data = o.putObject("data");
        for (JsonNode g : cat.get("groups")) {
            ObjectNode group = (ObjectNode) loc(g, r);
            String id = g.get("id").asText();
            group.put("product_count", inGroup(cat.get("synthetic"), id).size() + inGroup(cat.get("combos"), id).size());
            data.put(id, group);
        }
        return o;
    }

    Object banners(FoodServer.Req r) {
        ObjectNode o = ok();
        ArrayNode data = o.putArray("data");
        for (JsonNode file : cat.get("banners")) {
            data.addObject().put("file", loc(file, r));
        }
        return o;
    }

    Object news(FoodServer.Req r) {
        ObjectNode o = ok();
        o.putObject("data").put("list", loc(cat.get("news"), r));
        return o;
    }

    Object synteticMenu(FoodServer.Req r) {
        ObjectNode o = ok();
        ArrayNode data = o.putArray("data");
        for (String id : inGroup(cat.get("synthetic"), r.group(2))) {
            data.add(synthetic(id, r));
        }
        if (!knownGroup(r.group(2))) {
            o.put("status", "NOT_FOUND");
        }
        return o;
    }

    Object tripleMenu(FoodServer.Req r) {
        ObjectNode o = ok();
        ArrayNode data = o.putArray("data");
        for (String id : inGroup(cat.get("combos"), r.group(2))) {
            data.add(combo(id, r));
        }
        if (!knownGroup(r.group(2))) {
            o.put("status", "NOT_FOUND");
        }
        return o;
    }

    Object synteticProduct(FoodServer.Req r) {
        if (!cat.get("synthetic").has(r.group(2))) {
            return fail(r, "NOT_FOUND", "product", "product_unknown");
        }
        ObjectNode o = ok();
        o.put("data", synthetic(r.group(2), r));
        return o;
    }

    Object tripleProduct(FoodServer.Req r) {
        if (!cat.get("combos").has(r.group(2))) {
            return fail(r, "NOT_FOUND", "product", "product_unknown");
        }
        ObjectNode o = ok();
        o.put("data", combo(r.group(2), r));
        return o;
    }

    Object productDetails(FoodServer.Req r) {
        String id = r.group(2);
        JsonNode p = cat.get("products").get(id);
        if (p == null) {
            return fail(r, "NOT_FOUND", "product", "product_unknown");
        }
        ObjectNode details = product(id, r);
        details.put("trad2pan_type", str(p.path("doughType"), "trad"));
        details.put("trad2pan_id", str(p.path("trad2pan_id"), id));
        ArrayNode modifiers = details.putArray("modifiers");
        for (JsonNode m : p.path("modifiers")) {
            modifiers.add(modifier(m.asText(), r));
        }
        ObjectNode o = ok();
        o.put("product", details);
        return o;
    }

    Object restaurants(FoodServer.Req r) {
        ObjectNode o = ok();
        ArrayNode list = o.putArray("restaurants");
        for (JsonNode rest : cat.get("restaurants")) {
            if (rest.get("city_id").asText().equals(city(r))) {
                list.add(pick(loc(rest, r), "id", "name", "description", "address", "working_hour_from",
                        "working_hour_to", "latitude", "longitude", "type", "prevent_order"));
            }
        }
        return o;
    }

    Object searchStreet(FoodServer.Req r) {
        String q = r.q("q").toLowerCase();
        ObjectNode o = ok();
        ArrayNode list = o.putArray("streets");
        for (JsonNode street : cat.get("streets").path(city(r))) {
            String name = loc(street.get("name"), r).asText();
            if (name.toLowerCase().contains(q) && list.size() < 10) {
                list.addObject().put("street_name", name);
            }
        }
        return o;
    }

    Object searchBuilding(FoodServer.Req r) {
        String q = r.q("q").toLowerCase();
        ObjectNode o = ok();
        ArrayNode list = o.putArray("buildings");
        JsonNode street = street(city(r), r.q("street_name"));
        for (JsonNode spec : street == null ? MAPPER.createArrayNode() : street.get("houses")) {
            String[] parts = (spec.asText() + "--").split("-", -1);
            String description = house(r, parts[0], parts[1], parts[2]);
            if (description.toLowerCase().startsWith(q) && list.size() < 20) {
                ObjectNode b = list.addObject();
                b.put("description", description);
                b.put("house", parts[0]);
                b.put("building", parts[1]);
                b.put("structure", parts[2]);
            }
        }
        return o;
    }

    // ---- addresses and the handover choice

    Object addresses(FoodServer.Req r) {
        ObjectNode o = ok();
        o.put("addresses", addressList(r));
        return o;
    }

    Object addressById(FoodServer.Req r) {
        Address a = address(r, r.group(2));
        if (a == null || a.deleted) {
            ObjectNode o = fail(r, "NOT_FOUND", "address", "address_unknown");
            o.putObject("data");
            return o;
        }
        ObjectNode o = ok();
        ObjectNode data = o.putObject("data");
        data.put("id", a.id);
        data.put("address_id", a.id);
        data.put("street", a.street);
        data.put("description", house(r, a.house, a.building, a.structure));
        data.put("house", a.house);
        data.put("building", a.building);
        data.put("structure", a.structure);
        data.put("apartment", a.apartment);
        data.put("entrance", a.entrance);
        data.put("floor", a.floor);
        data.put("name", a.name);
        return o;
    }

    Object addAddress(FoodServer.Req r) {
        String cityId = known(cat.get("cities"), r.f("data[city_id]")) ? r.f("data[city_id]") : city(r);
        JsonNode street = street(cityId, r.f("data[street]"));
        ObjectNode errors = MAPPER.createObjectNode();
        if (street == null) {
            errors.put("street", text(r, r.f("data[street]").isEmpty() ? "street_required" : "street_unknown"));
        }
        if (r.f("data[house]").isEmpty()) {
            errors.put("house", text(r, "house_required"));
        }
        if (errors.size() > 0) {
            return fail("ERROR", errors);
        }
        // data[address_id] names a saved address to change; without it a new one is added.
        boolean added = r.f("data[address_id]").isEmpty();
        Address a = added ? new Address() : address(r, r.f("data[address_id]"));
        if (a == null || a.deleted) {
            return fail(r, "NOT_FOUND", "address", "address_unknown");
        }
        if (added) {
            a.id = nextId();
            (r.customer != null ? r.customer.addresses : r.session.addresses).add(a);
        }
        a.cityId = cityId;
        a.street = r.f("data[street]");
        a.house = r.f("data[house]");
        a.building = r.f("data[building]");
        a.structure = r.f("data[structure]");
        a.entrance = r.f("data[entrance]");
        a.floor = r.f("data[floor]");
        a.apartment = r.f("data[apartment]");
        a.name = r.f("data[name]");
        Matcher number = Pattern.compile("\\d+").matcher(a.house);
        double shift = number.lookingAt() ? Integer.parseInt(number.group()) * 0.0002 : 0;
        a.lat = Double.parseDouble(street.get("lat").asText()) + shift;
        a.lng = Double.parseDouble(street.get("lng").asText()) + shift;
        ObjectNode o = ok();
        o.put("addresses", addressList(r));
        totals(o, r.session);
        o.put("isDeliveryProduct", fee(r.session) > 0);
        return o;
    }

    Object deleteAddress(FoodServer.Req r) {
        return markDeleted(r, true);
    }

    Object undoDeleteAddress(FoodServer.Req r) {
        return markDeleted(r, false);
    }

    private Object markDeleted(FoodServer.Req r, boolean deleted) {
        Address a = address(r, r.group(2));
        if (a == null || a.deleted == deleted) {
            return fail(r, "NOT_FOUND", "address", "address_unknown");
        }
        a.deleted = deleted;
        return ok();
    }

    Object selectAddress(FoodServer.Req r) {
        Address a = address(r, r.group(2));
        if (a == null || a.deleted) {
            return fail(r, "ADDRESS_NOT_FOUND", "address", "address_unknown");
        }
        r.session.address = a;
        r.session.rest = null;
        if ("1".equals(r.q("resetCart"))) {
            r.session.cart.clear();
        }
        ObjectNode o = ok();
        totals(o, r.session);
        o.put("deliveryProduct", delivery(r));
        return o;
    }

    Object selectTakeout(FoodServer.Req r) {
        JsonNode rest = null;
        for (JsonNode candidate : cat.get("restaurants")) {
            if (candidate.get("id").asText().equals(r.q("restId")) && open(candidate)) {
                rest = candidate;
            }
        }
        if (rest == null) {
            return fail(r, "RESTAURANT_NOT_FOUND", "restId", "rest_unknown");
        }
        r.session.rest = rest;
        r.session.address = null;
        if ("1".equals(r.q("forcibly"))) {
            r.session.cart.clear();
        }
        ObjectNode o = ok();
        totals(o, r.session);
        o.put("isDeliveryProduct", false);
        o.putObject("takeoutRest").put("id", rest.get("id").asText());
        return o;
    }

    // ---- cart

    Object cart(FoodServer.Req r) {
        Session s = r.session;
        ObjectNode o = ok();
        o.put("isLogin", r.customer != null);
        o.put("customerData", customer(r.customer));
        ObjectNode place = o.putObject("deliveryAddress");
        if (s.address != null) {
            place.put("apartment", s.address.apartment);
            place.put("entrance", s.address.entrance);
            place.put("floor", s.address.floor);
        }
        ArrayNode products = o.putArray("products");
        for (Line line : s.cart) {
            products.add(line(line, r));
        }
        ArrayNode suggestions = o.putArray("suggestions");
        for (JsonNode id : cat.get("suggestions")) {
            boolean inCart = false;
            for (Line line : s.cart) {
                inCart |= line.productId.equals(id.asText());
            }
            if (!inCart) {
                ObjectNode p = product(id.asText(), r);
                ObjectNode suggestion = pick(p, "id", "title", "description", "pic", "mobile_pic", "iiko_price");
                suggestion.putObject("group").put("id", p.get("group_id").asText());
                suggestions.add(suggestion);
            }
        }
        totals(o, s);
        o.put("deliveryProduct", delivery(r));
        return o;
    }

    Object addProduct(FoodServer.Req r) {
        String productId = r.group(2);
        ObjectNode errors = MAPPER.createObjectNode();
        Map<String, Integer> mods = modifierValues(r.form, "modifier", errors, r);
        int unit = price(productId, mods, errors, r);
        if (errors.size() > 0) {
            return fail("ERROR", errors);
        }
        Line line = addLine(r.session, productId, mods, unit);
        ObjectNode o = ok();
        o.put("addedProductCount", line.count);
        o.put("addedProductId", line.id);
        o.put("addedProductSum", line.unit);
        totals(o, r.session);
        o.put("deliveryProduct", delivery(r));
        return o;
    }

    Object changeCount(FoodServer.Req r) {
        Line line = null;
        for (Line candidate : r.session.cart) {
            if (candidate.id.equals(r.group(2))) {
                line = candidate;
            }
        }
        int count = number(r.q("count"));
        if (line == null || count < 0) {
            ObjectNode o = fail(r, line == null ? "PRODUCT_NOT_FOUND" : "WRONG_COUNT", "count",
                    line == null ? "line_unknown" : "count_invalid");
            totals(o, r.session);
            return o;
        }
        if (count == 0) {
            r.session.cart.remove(line);
        }
        line.count = count;
        ObjectNode o = ok();
        o.put("productRemoved", count == 0);
        totals(o, r.session);
        o.put("isDeliveryProduct", fee(r.session) > 0);
        return o;
    }

    Object resetCart(FoodServer.Req r) {
        r.session.cart.clear();
        return ok();
    }

    Object handoverType(FoodServer.Req r) {
        Session s = r.session;
        ObjectNode o = s.address == null && s.rest == null
                ? fail(r, "DELIVERY_ADDRESS_NOT_SELECTED", "handover", "handover_missing") : ok();
        o.put("handoverType", s.address != null ? "delivery" : s.rest != null ? "takeout" : null);
        if (s.address != null) {
            ObjectNode address = o.putObject("address");
            address.put("id", s.address.id);
            address.put("full_address", fullAddress(r, s.address));
        } else {
            o.putNull("address");
        }
        if (s.rest != null) {
            o.putObject("takeoutRest").put("id", s.rest.get("id").asText());
        } else {
            o.putNull("takeoutRest");
        }
        return o;
    }

    Object paymentTypes(FoodServer.Req r) {
        ObjectNode o = ok();
        ObjectNode types = o.putObject("paymentTypes");
        for (JsonNode p : cat.get("paymentTypes")) {
            types.put(p.get("id").asText(), loc(p, r));
        }
        return o;
    }

    // ---- orders

    Object doOrder(FoodServer.Req r) {
        Session s = r.session;
        if (s.address == null && s.rest == null) {
            return fail(r, "DELIVERY_ADDRESS_NOT_SELECTED", "handover", "handover_missing");
        }
        ObjectNode errors = MAPPER.createObjectNode();
        if (s.cart.isEmpty()) {
            errors.put("cart", text(r, "cart_empty"));
        }
        if (!"1".equals(r.f("checkout[agree_with_terms]"))) {
            errors.put("agree_with_terms", text(r, "terms"));
        }
        String code = r.f("checkout[payment_type_code]");
        if (payment(code) == null) {
            errors.put("payment_type_code", text(r, "payment_unknown"));
        }
        String name = r.customer != null ? r.customer.firstName : r.f("customer[first_name]");
        String phone = r.customer != null ? r.customer.phone : r.f("customer[phone]").replaceAll("\\D", "");
        String email = r.customer != null ? r.customer.email : r.f("customer[email]");
        if (r.customer == null && name.isEmpty()) {
            errors.put("first_name", text(r, "name_required"));
        }
        if (r.customer == null && phone.length() < 10) {
            errors.put("phone", text(r, "reg_phone_valid"));
        }
        if (r.customer == null && (email.isEmpty() ? code.contains("CCOL") : !EMAIL.matcher(email).matches())) {
            errors.put("email", text(r, email.isEmpty() ? "email_required" : "feed_email_valid"));
        }
        long now = System.currentTimeMillis();
        long exact = 0;
        if ("exact_time".equals(r.f("checkout[delivery_date_type]"))) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd H:m");
                format.setTimeZone(SERVER_TIME);
                format.setLenient(false);
                exact = format.parse(r.f("checkout[delivery_date][date]") + " " + r.f("checkout[delivery_date][hour]")
                        + ":" + r.f("checkout[delivery_date][minute]")).getTime();
            } catch (java.text.ParseException e) {
                exact = 0;
            }
            if (exact <= now) {
                errors.put("delivery_date", text(r, "time_invalid"));
            }
        } else if (!"asap".equals(r.f("checkout[delivery_date_type]"))) {
            errors.put("delivery_date_type", text(r, "time_invalid"));
        }
        String cash = r.f("checkout[return_cash]");
        if (!cash.isEmpty() && number(cash) < total(s)) {
            errors.put("return_cash", text(r, "return_cash_low"));
        }
        if (errors.size() > 0) {
            return fail("ERROR", errors);
        }
        Order order = new Order();
        order.id = nextId();
        order.hash = token();
        order.created = now;
        order.exact = exact;
        order.dateType = exact > 0 ? "exact_time" : "asap";
        order.payCode = code;
        order.payStatus = code.contains("CCOL") ? "not_paid" : "";
        order.started = code.contains("CCOL") ? 0 : now;
        order.handover = s.address != null ? "delivery" : "takeout";
        order.address = s.address;
        order.rest = s.rest != null ? s.rest : nearest(s.address);
        order.phone = phone;
        order.total = total(s);
        order.lines = new ArrayList<Line>(s.cart);
        s.cart.clear();
        orders.put(order.hash, order);
        (r.customer != null ? r.customer.orders : s.orders).add(0, order);
        ObjectNode o = ok();
        ObjectNode created = o.putObject("order");
        created.put("id", order.id);
        created.put("hash", order.hash);
        return o;
    }

    Object history(FoodServer.Req r) {
        ObjectNode o = ok();
        ArrayNode list = o.putArray("orders");
        for (Order order : r.customer != null ? r.customer.orders : r.session.orders) {
            ObjectNode h = list.addObject();
            h.put("id", order.id);
            h.put("hash", order.hash);
            h.put("order_date", stamp(order.created));
            SimpleDateFormat pretty = new SimpleDateFormat("d MMMM, HH:mm", new Locale(r.loc));
            pretty.setTimeZone(SERVER_TIME);
            h.put("order_pretty_date", pretty.format(order.created));
            h.put("status", status(order));
            h.put("delivery_date", stamp(finish(order)));
            h.put("total_sum", String.valueOf(order.total));
            h.put("handover_type", order.handover);
            h.put("rest", order.address == null ? rest(order.rest, r) : null);
            h.put("address", order.address == null ? null : place(order.address, r));
            ArrayNode products = h.putArray("products");
            for (Line line : order.lines) {
                ObjectNode p = pick(line(line, r), "id", "title", "count", "modifiers");
                p.put("product_sum", String.valueOf(line.unit));
                products.add(p);
            }
        }
        return o;
    }

    Object orderInfo(FoodServer.Req r) {
        Order order = orders.get(r.group(2));
        if (order == null) {
            ObjectNode o = fail(r, "NOT_FOUND", "order", "order_unknown");
            o.putObject("order");
            return o;
        }
        String status = status(order);
        JsonNode courier = cat.get("couriers").get(Integer.parseInt(order.id) % cat.get("couriers").size());
        boolean riding = status.equals(STATUS + "on_the_way");
        ObjectNode o = ok();
        ObjectNode info = o.putObject("order");
        info.put("status", status);
        info.put("courier_rating", false);
        info.put("iiko_driver_id", riding ? courier.get("id").asText() : null);
        info.put("phone", order.phone);
        info.put("payment_type_code", order.payCode);
        info.put("online_payment_status", order.payStatus);
        info.put("delivery_date_type", order.dateType);
        info.put("handover_type", order.handover);
        info.put("order_date", stamp(order.created));
        ObjectNode rider = o.putObject("courier");
        ObjectNode rest = rest(order.rest, r);
        ObjectNode target = order.address != null ? place(order.address, r) : MAPPER.createObjectNode();
        if (order.address == null) {
            target.put("full_address", loc(order.rest.get("address"), r));
            target.put("lat", order.rest.get("latitude").asText());
            target.put("lng", order.rest.get("longitude").asText());
        }
        if (riding) {
            long minute = minute();
            JsonNode times = cat.get("orderMinutes");
            double part = (System.currentTimeMillis() - begin(order) - times.get("cook").asLong() * minute)
                    / (double) (times.get("ride").asLong() * minute);
            rider.put("id", courier.get("id").asText());
            rider.put("name", loc(courier.get("name"), r));
            rider.put("photo", loc(courier.get("photo"), r));
            rider.put("mobile_photo", loc(courier.get("photo"), r));
            ObjectNode where = rider.putObject("location");
            for (String axis : new String[]{"lat", "lng"}) {
                double from = Double.parseDouble(rest.get(axis).asText());
                double to = Double.parseDouble(target.get(axis).asText());
                where.put(axis, String.format(Locale.US, "%.6f", from + (to - from) * part));
            }
        }
        o.put("rest", rest);
        o.put("customerAddress", target);
        return o;
    }

    Object payCash(FoodServer.Req r) {
        Order order = order(r);
        if (order == null || !status(order).equals(STATUS + "pending")) {
            return fail(r, "ERROR", "order", order == null ? "order_unknown" : "not_pending");
        }
        order.payCode = payment("6").get("code").asText();
        order.payStatus = "canceled";
        order.started = System.currentTimeMillis();
        return ok();
    }

    Object cancelOrder(FoodServer.Req r) {
        Order order = order(r);
        if (order == null) {
            return fail(r, "ERROR", "order", "order_unknown");
        }
        String status = status(order);
        if (!status.equals(STATUS + "new") && !status.equals(STATUS + "pending")) {
            return fail(r, "ERROR", "order", "cancel_late");
        }
        order.canceledAt = System.currentTimeMillis();
        return ok();
    }

    /** The online payment page; its buttons report to the server and call the app's JS bridge. */
    Object paymentForm(FoodServer.Req r) throws Exception {
        Order order = orders.get(r.q("hash"));
        if (order == null) {
            return html(404, text(r, "pay_title"), "<p>" + FoodServer.xml(text(r, "order_unknown")) + "</p>");
        }
        String body = "<p>" + FoodServer.xml(String.format(text(r, "pay_order"), order.id)) + "</p><p>"
                + FoodServer.xml(String.format(text(r, "pay_sum"), order.total)) + "</p>";
        if (status(order).equals(STATUS + "pending")) {
            body += "<button id=\"pay\" style=\"background:#2e7d32\" onclick=\"pay()\">" + FoodServer.xml(text(r, "pay_button"))
                    + "</button><button id=\"reject\" style=\"background:#c62828\" onclick=\"window.JSInterface.paymentReject()\">"
                    + FoodServer.xml(text(r, "pay_reject")) + "</button>"
                    + "<script>function pay(){var x=new XMLHttpRequest();x.open('POST','/" + r.loc
                    + "/shop/payment/result?hash=" + order.hash + "',false);x.send();"
                    + "if(JSON.parse(x.responseText).status=='OK'){window.JSInterface.paymentSuccess();}"
                    + "else{window.JSInterface.paymentReject();}}</script>";
        } else {
            body += "<p>" + FoodServer.xml(text(r, "pay_closed")) + "</p>";
        }
        return html(200, text(r, "pay_title"), body);
    }

    Object paymentResult(FoodServer.Req r) {
        Order order = orders.get(r.q("hash"));
        if (order == null || !status(order).equals(STATUS + "pending")) {
            return fail(r, "ERROR", "order", order == null ? "order_unknown" : "not_pending");
        }
        order.payStatus = "paid";
        order.started = System.currentTimeMillis();
        return ok();
    }

    // ---- account

    Object login(FoodServer.Req r) {
        String phone = r.f("data[login]").replaceAll("\\D", "");
        ObjectNode errors = MAPPER.createObjectNode();
        if (phone.isEmpty()) {
            errors.put("login", text(r, "acc_phone_valid"));
        }
        if (r.f("data[password]").isEmpty()) {
            errors.put("password", text(r, "acc_password_valid"));
        }
        Customer c = byPhone(phone);
        if (errors.size() == 0 && (c == null || !c.password.equals(r.f("data[password]")))) {
            errors.put("login", text(r, "acc_invalid_password"));
        }
        if (errors.size() > 0) {
            return fail("ERROR", errors);
        }
        logins.remove(r.cookies.get("SESSIONID"));
        String sid = token();
        logins.put(sid, c);
        r.customer = c;
        r.cookie("SESSIONID", sid, YEAR);
        ObjectNode o = ok();
        o.put("customer", customer(c));
        return o;
    }

    Object register(FoodServer.Req r) {
        ObjectNode errors = checkAccount(r, null);
        if (errors.size() > 0) {
            return fail("ERROR", errors);
        }
        Customer c = new Customer();
        c.id = nextId();
        customers.add(c);
        return saveAccount(r, c);
    }

    Object editAccount(FoodServer.Req r) {
        if (r.customer == null) {
            return fail(r, "NOT_LOGGED_IN", "login", "login_required");
        }
        ObjectNode errors = checkAccount(r, r.customer);
        return errors.size() > 0 ? fail("ERROR", errors) : saveAccount(r, r.customer);
    }

    private ObjectNode checkAccount(FoodServer.Req r, Customer self) {
        ObjectNode errors = MAPPER.createObjectNode();
        String phone = r.f("data[phone]").replaceAll("\\D", "");
        Customer owner = byPhone(phone);
        if (phone.length() < 10 || phone.length() > 15) {
            errors.put("phone", text(r, "reg_phone_valid"));
        } else if (owner != null && owner != self) {
            errors.put("phone", text(r, "phone_taken"));
        }
        if (r.f("data[password]").length() < 4) {
            errors.put("password", text(r, "reg_password_valid"));
        } else if (!r.f("data[password]").equals(r.f("data[confirm_password]"))) {
            errors.put("confirm_password", text(r, "confirm_mismatch"));
        }
        if (!r.f("data[email]").isEmpty() && !EMAIL.matcher(r.f("data[email]")).matches()) {
            errors.put("email", text(r, "feed_email_valid"));
        }
        return errors;
    }

    private ObjectNode saveAccount(FoodServer.Req r, Customer c) {
        c.phone = r.f("data[phone]").replaceAll("\\D", "");
        c.password = r.f("data[password]");
        c.firstName = r.f("data[first_name]").isEmpty() ? c.firstName : r.f("data[first_name]");
        // The app's one name field holds the full name and goes as first_name: a sent name replaces both parts.
        c.lastName = r.f("data[first_name]").isEmpty() ? c.lastName : r.f("data[last_name]");
        c.email = r.f("data[email]").isEmpty() ? c.email : r.f("data[email]");
        ObjectNode o = ok();
        o.put("customer", customer(c));
        return o;
    }

    Object logout(FoodServer.Req r) {
        logins.remove(r.cookies.get("SESSIONID"));
        r.customer = null;
        r.session.address = null;
        r.session.rest = null;
        r.cookie("SESSIONID", "", 0);
        return ok();
    }

    Object resendPassword(FoodServer.Req r) {
        if (byPhone(r.q("phone").replaceAll("\\D", "")) == null) {
            return fail(r, "PHONE_NOT_FOUND", "phone", "phone_unknown");
        }
        ObjectNode o = ok();
        o.put("message", text(r, "password_sent"));
        return o;
    }

    // ---- favorites

    Object saveFavorite(FoodServer.Req r) {
        if (r.customer == null) {
            return fail(r, "NOT_LOGGED_IN", "login", "login_required");
        }
        ObjectNode errors = MAPPER.createObjectNode();
        Favorite f = new Favorite();
        f.productId = r.q("productId");
        f.name = r.q("name");
        f.mods = modifierValues(r.query, "modifiers", errors, r);
        if (!cat.get("products").has(f.productId)) {
            errors.put("productId", text(r, "product_unknown"));
        } else {
            price(f.productId, f.mods, errors, r);
        }
        if (f.name.isEmpty()) {
            errors.put("name", text(r, "empty_favorite_name_alert"));
        }
        if (errors.size() > 0) {
            return fail("ERROR", errors);
        }
        r.customer.favorites.put(f.productId, f);
        return ok();
    }

    Object favorites(FoodServer.Req r) {
        ObjectNode o = ok();
        ArrayNode data = o.putArray("data");
        for (Favorite f : r.customer == null ? new ArrayList<Favorite>() : r.customer.favorites.values()) {
            JsonNode p = cat.get("products").get(f.productId);
            ObjectNode fav = pick(product(f.productId, r), "id", "title", "description", "short_description", "pic",
                    "group_id", "iiko_price");
            fav.put("name", f.name);
            fav.put("iiko_product_id", f.productId);
            fav.put("trad2pan_id", str(p.path("trad2pan_id"), ""));
            fav.put("price_with_modifiers", price(f.productId, f.mods, MAPPER.createObjectNode(), r));
            fav.put("has_modifiers", p.path("modifiers").size() > 0 ? "1" : "0");
            fav.put("max_modifiers_count", cat.get("maxModifiers").asText());
            if (p.path("modifiers").size() > 0) {
                ObjectNode modifiers = fav.putObject("modifiers");
                for (JsonNode id : p.get("modifiers")) {
                    modifiers.put(id.asText(), modifier(id.asText(), r));
                }
            } else {
                fav.putNull("modifiers");
            }
            ObjectNode custom = fav.putObject("custom_modifiers");
            for (Map.Entry<String, Integer> mod : f.mods.entrySet()) {
                custom.put(mod.getKey(), String.valueOf(mod.getValue()));
            }
            data.add(fav);
        }
        return o;
    }

    Object unfavorite(FoodServer.Req r) {
        if (r.customer == null) {
            return fail(r, "NOT_LOGGED_IN", "login", "login_required");
        }
        return r.customer.favorites.remove(r.q("productId")) == null
                ? fail(r, "ERROR", "productId", "favorite_unknown") : ok();
    }

    Object favoriteToCart(FoodServer.Req r) {
        Favorite f = r.customer == null ? null : r.customer.favorites.get(r.q("productId"));
        if (f == null) {
            return r.customer == null ? fail(r, "NOT_LOGGED_IN", "login", "login_required")
                    : fail(r, "ERROR", "productId", "favorite_unknown");
        }
        addLine(r.session, f.productId, new LinkedHashMap<String, Integer>(f.mods),
                price(f.productId, f.mods, MAPPER.createObjectNode(), r));
        ObjectNode o = ok();
        totals(o, r.session);
        return o;
    }

    // ---- messages to the shop

    Object feedback(FoodServer.Req r) {
        ObjectNode entry = MAPPER.createObjectNode();
        for (Map.Entry<String, List<String>> field : r.form.entrySet()) {
            entry.put(field.getKey().replaceAll("^data\\[(.*)\\]$", "$1"), field.getValue().get(0).trim());
        }
        ObjectNode errors = MAPPER.createObjectNode();
        if (entry.path("ask").asText().isEmpty()) {
            errors.put("ask", text(r, "feed_ask_valid"));
        }
        if (entry.path("name").asText().isEmpty()) {
            errors.put("name", text(r, "feed_name_valid"));
        }
        if (!EMAIL.matcher(entry.path("email").asText()).matches()) {
            errors.put("email", text(r, "feed_email_valid"));
        }
        if (errors.size() > 0) {
            return fail("ERROR", errors);
        }
        entry.put("kind", "feedback");
        entry.put("time", stamp(System.currentTimeMillis()));
        inbox.add(entry);
        ObjectNode o = ok();
        o.put("message", text(r, "feedback_thanks"));
        return o;
    }

    Object callback(FoodServer.Req r) {
        String phone = r.f("data[phone]").replaceAll("\\D", "");
        if (phone.length() < 10) {
            return fail(r, "ERROR", "phone", "reg_phone_valid");
        }
        ObjectNode entry = MAPPER.createObjectNode();
        entry.put("kind", "callback");
        entry.put("phone", phone);
        entry.put("customer", r.customer == null ? null : r.customer.id);
        entry.put("time", stamp(System.currentTimeMillis()));
        inbox.add(entry);
        ObjectNode o = ok();
        o.put("message", text(r, "callback_thanks"));
        return o;
    }

    // ---- helpers: catalogue views

    /** Copies a catalogue node for the request: {"en","ru"} pairs become the locale's text, /img/ paths become URLs. */
    JsonNode loc(JsonNode n, FoodServer.Req r) {
        if (n.isObject() && n.size() == 2 && n.has("en") && n.has("ru")) {
            return n.get(r.loc);
        }
        if (n.isObject()) {
            ObjectNode o = MAPPER.createObjectNode();
            Iterator<Map.Entry<String, JsonNode>> fields = n.getFields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                o.put(field.getKey(), loc(field.getValue(), r));
            }
            return o;
        }
        if (n.isArray()) {
            ArrayNode a = MAPPER.createArrayNode();
            for (JsonNode item : n) {
                a.add(loc(item, r));
            }
            return a;
        }
        return n.isTextual() && n.getTextValue().startsWith("/img/") ? TextNode.valueOf(r.base + n.getTextValue()) : n;
    }

    static ObjectNode pick(JsonNode src, String... keys) {
        ObjectNode o = MAPPER.createObjectNode();
        for (String key : keys) {
            if (src.has(key)) {
                o.put(key, src.get(key));
            }
        }
        return o;
    }

    private List<String> inGroup(JsonNode items, String groupId) {
        List<String> ids = new ArrayList<String>();
        Iterator<Map.Entry<String, JsonNode>> all = items.getFields();
        while (all.hasNext()) {
            Map.Entry<String, JsonNode> item = all.next();
            if (item.getValue().get("group_id").asText().equals(groupId)) {
                ids.add(item.getKey());
            }
        }
        return ids;
    }

    private boolean knownGroup(String id) {
        return known(cat.get("groups"), id);
    }

    private static boolean known(JsonNode list, String id) {
        for (JsonNode item : list) {
            if (item.get("id").asText().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** The first cityId parameter naming a known city, else the first city. */
    private String city(FoodServer.Req r) {
        List<String> ids = r.query.get("cityId");
        for (String id : ids == null ? new ArrayList<String>() : ids) {
            if (known(cat.get("cities"), id)) {
                return id;
            }
        }
        return cat.get("cities").get(0).get("id").asText();
    }

    private ObjectNode product(String id, FoodServer.Req r) {
        JsonNode p = loc(cat.get("products").get(id), r);
        ObjectNode o = pick(p, "title", "description", "short_description", "pic", "group_id", "product_size", "doughType");
        o.put("id", id);
        o.put("mobile_pic", p.get("pic"));
        o.put("iiko_price", p.get("iiko_price").asText());
        if (!o.has("product_size")) {
            o.put("product_size", "");
        }
        return o;
    }

    private ObjectNode synthetic(String id, FoodServer.Req r) {
        JsonNode sp = loc(cat.get("synthetic").get(id), r);
        ObjectNode o = pick(sp, "title", "description");
        o.put("for_adult", sp.path("for_adult").asInt());
        ArrayNode cases = o.putArray("cases");
        for (JsonNode pid : sp.get("products")) {
            ObjectNode c = cases.addObject();
            c.put("syntetic_id", id);
            c.put("product_id", pid.asText());
            c.put("is_default", cases.size() == 1 ? 1 : 0);
            c.put("attributes", attributes(cat.get("products").get(pid.asText()).path("attributes"), r));
            c.put("product", product(pid.asText(), r));
        }
        return o;
    }

    private ArrayNode attributes(JsonNode ids, FoodServer.Req r) {
        ArrayNode list = MAPPER.createArrayNode();
        for (JsonNode id : ids) {
            ObjectNode a = (ObjectNode) loc(cat.get("attributes").get(id.asText()), r);
            a.put("id", id.asText());
            a.put("attr_val_id", id.asText());
            list.add(a);
        }
        return list;
    }

    private ObjectNode modifier(String id, FoodServer.Req r) {
        ObjectNode m = (ObjectNode) loc(cat.get("modifiers").get(id), r);
        m.put("id", id);
        return m;
    }

    private ObjectNode combo(String id, FoodServer.Req r) {
        JsonNode c = loc(cat.get("combos").get(id), r);
        ObjectNode o = pick(c, "title", "description", "short_description", "pic", "iiko_price", "group_id");
        o.put("id", id);
        o.put("mobile_pic", c.get("pic"));
        o.put("main_pic", c.get("pic"));
        o.putObject("group").put("id", c.get("group_id").asText());
        o.put("has_modifiers", "1");
        ArrayNode steps = o.putArray("step_modifiers");
        for (JsonNode s : c.get("steps")) {
            ObjectNode step = pick(s, "name", "step_name", "max_amount", "min_amount");
            ArrayNode modifiers = step.putArray("synthetic_modifiers");
            for (JsonNode m : s.get("modifiers")) {
                ObjectNode first = product(m.get("cases").get(0).get("product_id").asText(), r);
                ObjectNode modifier = modifiers.addObject();
                modifier.put("id", m.get("id").asText());
                modifier.put("title", m.has("title") ? m.get("title") : first.get("title"));
                modifier.put("description", m.has("description") ? m.get("description") : first.get("short_description"));
                ArrayNode cases = modifier.putArray("cases");
                for (JsonNode cs : m.get("cases")) {
                    String pid = cs.get("product_id").asText();
                    ObjectNode p = product(pid, r);
                    ObjectNode x = cases.addObject();
                    x.put("id", cs.get("pmid").asText());
                    x.put("product_id", pid);
                    x.put("product_modifier_id", cs.get("pmid").asText());
                    x.put("is_default", cs.get("default_count").asInt() > 0 ? 1 : 0);
                    x.put("default_count", cs.get("default_count").asInt());
                    x.put("attributes", attributes(comboAttributes(cs), r));
                    ObjectNode md = x.putObject("modifier");
                    md.put("iiko_price", cs.get("price").asText());
                    md.put("iiko_real_price", cs.get("price").asText());
                    md.put("iiko_name", caseName(cs, r));
                    md.put("iiko_description", p.get("short_description"));
                    md.put("pic", p.get("pic"));
                }
            }
            steps.add(step);
        }
        return o;
    }

    private JsonNode comboAttributes(JsonNode cs) {
        return cs.has("attributes") ? cs.get("attributes")
                : cat.get("products").get(cs.get("product_id").asText()).path("attributes");
    }

    /** A combo pick's name: its product's title with the product's attribute values, e.g. "Pepperoni (Traditional, 25 cm)". */
    private String caseName(JsonNode cs, FoodServer.Req r) {
        String name = product(cs.get("product_id").asText(), r).get("title").asText();
        List<String> values = new ArrayList<String>();
        for (JsonNode a : attributes(cat.get("products").get(cs.get("product_id").asText()).path("attributes"), r)) {
            values.add(a.get("value_title").asText());
        }
        return values.isEmpty() ? name : name + " (" + join(values) + ")";
    }

    private static String join(List<String> values) {
        StringBuilder s = new StringBuilder();
        for (String v : values) {
            s.append(s.length() > 0 ? ", " : "").append(v);
        }
        return s.toString();
    }

    private JsonNode street(String cityId, String name) {
        for (JsonNode street : cat.get("streets").path(cityId)) {
            if (street.get("name").get("en").asText().equalsIgnoreCase(name.trim())
                    || street.get("name").get("ru").asText().equalsIgnoreCase(name.trim())) {
                return street;
            }
        }
        return null;
    }

    private String house(FoodServer.Req r, String house, String building, String structure) {
        return house + (building == null || building.isEmpty() ? "" : text(r, "bld") + building)
                + (structure == null || structure.isEmpty() ? "" : text(r, "str") + structure);
    }

    private String fullAddress(FoodServer.Req r, Address a) {
        return a.street + ", " + text(r, "house") + house(r, a.house, a.building, a.structure)
                + (a.apartment.isEmpty() ? "" : text(r, "apt") + a.apartment);
    }

    private static boolean open(JsonNode rest) {
        return !"express".equals(rest.get("type").asText()) && !"1".equals(rest.get("prevent_order").asText());
    }

    private JsonNode nearest(Address a) {
        JsonNode best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonNode rest : cat.get("restaurants")) {
            double dLat = Double.parseDouble(rest.get("latitude").asText()) - a.lat;
            double dLng = Double.parseDouble(rest.get("longitude").asText()) - a.lng;
            if (open(rest) && rest.get("city_id").asText().equals(a.cityId) && dLat * dLat + dLng * dLng < bestDistance) {
                best = rest;
                bestDistance = dLat * dLat + dLng * dLng;
            }
        }
        return best;
    }

    private ObjectNode rest(JsonNode rest, FoodServer.Req r) {
        ObjectNode o = MAPPER.createObjectNode();
        o.put("id", rest.get("id").asText());
        o.put("name", loc(rest.get("name"), r));
        o.put("lat", rest.get("latitude").asText());
        o.put("lng", rest.get("longitude").asText());
        return o;
    }

    private ObjectNode place(Address a, FoodServer.Req r) {
        ObjectNode o = MAPPER.createObjectNode();
        o.put("id", a.id);
        o.put("full_address", fullAddress(r, a));
        o.put("lat", String.format(Locale.US, "%.6f", a.lat));
        o.put("lng", String.format(Locale.US, "%.6f", a.lng));
        return o;
    }

    private JsonNode payment(String code) {
        for (JsonNode p : cat.get("paymentTypes")) {
            if (p.get("code").asText().equals(code) || p.get("id").asText().equals(code)) {
                return p;
            }
        }
        return null;
    }

    // ---- helpers: state

    private Address address(FoodServer.Req r, String id) {
        for (Address a : r.customer != null ? r.customer.addresses : r.session.addresses) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** The visible addresses of the customer (or visitor), in the requested city when one is named. */
    private ArrayNode addressList(FoodServer.Req r) {
        ArrayNode list = MAPPER.createArrayNode();
        List<String> asked = r.query.get("cityId");
        for (Address a : r.customer != null ? r.customer.addresses : r.session.addresses) {
            if (!a.deleted && (asked == null || !known(cat.get("cities"), asked.get(0)) || asked.contains(a.cityId))) {
                ObjectNode o = list.addObject();
                o.put("id", a.id);
                o.put("address_id", a.id);
                o.put("name", a.name);
                o.put("full_address", fullAddress(r, a));
            }
        }
        return list;
    }

    private Customer byPhone(String phone) {
        for (Customer c : customers) {
            if (c.phone.equals(phone)) {
                return c;
            }
        }
        return null;
    }

    private static ObjectNode customer(Customer c) {
        ObjectNode o = MAPPER.createObjectNode();
        o.put("id", c == null ? null : c.id);
        o.put("first_name", c == null ? "" : c.firstName);
        o.put("last_name", c == null ? "" : c.lastName);
        o.put("phone", c == null ? "" : c.phone);
        o.put("email", c == null ? "" : c.email);
        return o;
    }

    /** Modifier values from keys like modifier[12]; a repeated key carries running sums, so total = v1 + sum(vi - v1). */
    private Map<String, Integer> modifierValues(Map<String, List<String>> fields, String name, ObjectNode errors,
                                                FoodServer.Req r) {
        Map<String, Integer> mods = new LinkedHashMap<String, Integer>();
        Pattern key = Pattern.compile(Pattern.quote(name) + "\\[(.+)\\]");
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            Matcher m = key.matcher(field.getKey());
            if (m.matches()) {
                int first = number(field.getValue().get(0));
                int total = first;
                for (String value : field.getValue().subList(1, field.getValue().size())) {
                    total += number(value) - first;
                }
                if (first < 0 || total < 0) {
                    errors.put(field.getKey(), text(r, "count_invalid"));
                }
                mods.put(m.group(1), total);
            }
        }
        return mods;
    }

    /** Unit price of a product or combo with these modifier values; problems go into errors. */
    private int price(String productId, Map<String, Integer> mods, ObjectNode errors, FoodServer.Req r) {
        JsonNode combo = cat.get("combos").get(productId);
        if (combo != null) {
            double price = combo.get("iiko_price").asDouble();
            int[] picked = new int[combo.get("steps").size()];
            for (Map.Entry<String, Integer> mod : mods.entrySet()) {
                JsonNode cs = comboCases.get(productId + "/" + mod.getKey());
                if (cs == null) {
                    errors.put("modifier[" + mod.getKey() + "]", text(r, "modifier_unknown"));
                } else {
                    price += mod.getValue() * cs.get("price").asDouble();
                    picked[cs.get("step").asInt()] += mod.getValue();
                }
            }
            for (int i = 0; i < picked.length; i++) {
                JsonNode step = combo.get("steps").get(i);
                if (picked[i] < step.get("min_amount").asInt() || picked[i] > step.get("max_amount").asInt()) {
                    errors.put("step" + i, String.format(text(r, "combo_step_amount"), loc(step.get("step_name"), r).asText(),
                            step.get("min_amount").asInt(), step.get("max_amount").asInt()));
                }
            }
            return (int) price;
        }
        JsonNode p = cat.get("products").get(productId);
        if (p == null) {
            errors.put("product", text(r, "product_unknown"));
            return 0;
        }
        double price = p.get("iiko_price").asDouble();
        List<String> allowed = new ArrayList<String>();
        for (JsonNode id : p.path("modifiers")) {
            allowed.add(id.asText());
        }
        for (Map.Entry<String, Integer> mod : mods.entrySet()) {
            JsonNode m = cat.get("modifiers").get(mod.getKey());
            if (!allowed.contains(mod.getKey())) {
                errors.put("modifier[" + mod.getKey() + "]", text(r, "modifier_unknown"));
            } else if (m.get("inverted_modifier").asInt() == 1) {
                if (mod.getValue() > 1) {
                    errors.put("modifier[" + mod.getKey() + "]", text(r, "count_invalid"));
                }
            } else {
                price += mod.getValue() * Double.parseDouble(m.get("iiko_price").asText());
            }
        }
        return (int) price;
    }

    private Line addLine(Session s, String productId, Map<String, Integer> mods, int unit) {
        Line line = new Line();
        line.id = nextId();
        line.productId = productId;
        line.mods = mods;
        line.unit = unit;
        line.count = 1;
        s.cart.add(line);
        return line;
    }

    /** A cart line as BasketProduct; history lines pick from it. */
    private ObjectNode line(Line line, FoodServer.Req r) {
        boolean isCombo = cat.get("combos").has(line.productId);
        ObjectNode p = isCombo ? combo(line.productId, r) : product(line.productId, r);
        ObjectNode o = pick(p, "id", "title", "short_description", "pic");
        o.put("cartProductId", line.id);
        o.put("product_sum", line.unit);
        o.put("count", line.count);
        o.put("trad_pan", str(p.path("doughType"), ""));
        o.put("product_size", str(p.path("product_size"), ""));
        ArrayNode modifiers = o.putArray("modifiers");
        for (Map.Entry<String, Integer> mod : line.mods.entrySet()) {
            ObjectNode m;
            if (isCombo) {
                JsonNode cs = comboCases.get(line.productId + "/" + mod.getKey());
                m = MAPPER.createObjectNode();
                m.put("id", mod.getKey());
                m.put("title", caseName(cs, r));
                m.put("iiko_price", cs.get("price").asText());
                m.put("inverted_modifier", 0);
            } else {
                m = modifier(mod.getKey(), r);
            }
            m.put("count", mod.getValue());
            modifiers.add(m);
        }
        return o;
    }

    private static int subtotal(Session s) {
        int sum = 0;
        for (Line line : s.cart) {
            sum += line.unit * line.count;
        }
        return sum;
    }

    private int fee(Session s) {
        JsonNode d = cat.get("delivery");
        return s.address != null && !s.cart.isEmpty() && subtotal(s) < d.get("freeFrom").asInt() ? d.get("price").asInt() : 0;
    }

    private int total(Session s) {
        return subtotal(s) + fee(s);
    }

    private void totals(ObjectNode o, Session s) {
        int count = 0;
        for (Line line : s.cart) {
            count += line.count;
        }
        o.put("isCartEmpty", s.cart.isEmpty());
        o.put("totalSum", total(s));
        o.put("productsCount", count);
        o.put("isTakeout", s.rest != null);
    }

    /** The delivery line while delivery is chosen (price 0 when free), else null. */
    private ObjectNode delivery(FoodServer.Req r) {
        if (r.session.address == null) {
            return null;
        }
        ObjectNode o = pick(loc(cat.get("delivery"), r), "id", "title", "pic");
        o.put("iiko_price", fee(r.session));
        return o;
    }

    private Order order(FoodServer.Req r) {
        Order order = orders.get(r.q("orderHash"));
        return order != null && (r.q("orderId").isEmpty() || r.q("orderId").equals(order.id)) ? order : null;
    }

    private static long minute() {
        return Long.parseLong(setting("stubserver.minuteMillis", "STUB_MINUTE_MS", "60000"));
    }

    /** When cooking starts: on payment (or order), or later so that an exact-time order arrives on time. */
    private long begin(Order o) {
        JsonNode times = cat.get("orderMinutes");
        long duration = (times.get("cook").asLong() + ("takeout".equals(o.handover) ? 0 : times.get("ride").asLong())) * minute();
        return Math.max(o.started, o.exact - duration);
    }

    private long finish(Order o) {
        JsonNode times = cat.get("orderMinutes");
        long duration = (times.get("cook").asLong() + ("takeout".equals(o.handover) ? 0 : times.get("ride").asLong())) * minute();
        return o.canceledAt > 0 ? o.canceledAt : (o.started == 0 ? o.created : begin(o)) + duration;
    }

    /** The order's status as time passes: pending (awaiting online payment), new, on_the_way, delivered / complete. */
    private String status(Order o) {
        if (o.canceledAt > 0) {
            return STATUS + "canceled";
        }
        if (o.started == 0) {
            return STATUS + "pending";
        }
        JsonNode times = cat.get("orderMinutes");
        long minutes = (System.currentTimeMillis() - begin(o)) / minute();
        if (minutes < times.get("cook").asLong()) {
            return STATUS + "new";
        }
        if ("takeout".equals(o.handover)) {
            return STATUS + "complete";
        }
        return STATUS + (minutes < times.get("cook").asLong() + times.get("ride").asLong() ? "on_the_way" : "delivered");
    }

    // ---- helpers: replies

    static ObjectNode ok() {
        ObjectNode o = MAPPER.createObjectNode();
        o.put("status", "OK");
        return o;
    }

    static ObjectNode fail(String status, ObjectNode errors) {
        ObjectNode o = MAPPER.createObjectNode();
        o.put("status", status);
        o.put("errors", errors);
        o.put("message", errors.getElements().next().asText());
        return o;
    }

    ObjectNode fail(FoodServer.Req r, String status, String field, String key) {
        ObjectNode errors = MAPPER.createObjectNode();
        errors.put(field, text(r, key));
        return fail(status, errors);
    }

    /** A server message or, failing that, a dictionary label, in the request's language. */
    String text(FoodServer.Req r, String key) {
        JsonNode m = cat.get("messages").get(key);
        if (m != null) {
            return m.get(r.languageIndex()).asText();
        }
        JsonNode label = dict[r.languageIndex()].get(LABEL + key);
        return label != null ? label.asText() : key;
    }

    private static FoodServer.Raw html(int code, String title, String body) throws Exception {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + FoodServer.xml(title) + "</title><style>body{font-family:sans-serif;margin:24px;color:#222}"
                + "button{display:block;width:100%;margin:12px 0;padding:14px;border:0;color:#fff;font-size:18px}</style>"
                + "</head><body><h2>" + FoodServer.xml(title) + "</h2>" + body + "</body></html>";
        return new FoodServer.Raw(code, "text/html; charset=utf-8", page.getBytes("UTF-8"));
    }

    private static String stamp(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(SERVER_TIME);
        return format.format(time);
    }

    private static String str(JsonNode n, String fallback) {
        return n.isMissingNode() || n.isNull() ? fallback : n.asText();
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String setting(String property, String env, String fallback) {
        String value = System.getProperty(property);
        value = value != null ? value : System.getenv(env);
        return value != null ? value : fallback;
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    private String token() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }
}
