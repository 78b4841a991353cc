/*
 * Checks the SOAP client library against a local food server, and checks SoapUtility's conversions
 * without a server. Objects go out through convertToProperties, which sends only fields whose
 * @SoapProperty gives a name, as text, in declaration order. Replies come back through
 * initFromSoap and AbstractSoapObject, and both turn the reply's text into field types with
 * extractValue. The helpers build a Dish with every kind of field, wrap properties into a
 * SoapObject and call extractValue on one field of Values.
 */
package alnemex.com.solreza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Date;

import org.junit.Test;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import alnemex.com.solreza.client.SoapClient;
import alnemex.com.solreza.model.AbstractSoapObject;
import alnemex.com.solreza.model.SoapProperty;
import alnemex.com.solreza.utils.SoapUtility;
import stubserver.FoodServer;

/** The SOAP client library and the text-to-type rules of SoapUtility.extractValue. */
public class SoapLibraryTest {

    /**
     * Namespace given both to the client and to the SoapObject that soap builds.
     */
    static final String NS = "urn:example:food";

    /**
     * Name, Count and Price carry a name and travel. note has the annotation without a name and id
     * has none, so neither is sent nor filled from a reply.
     */
    public static class Dish {
        @SoapProperty(name = "Name")
        public String name;
        @SoapProperty(name = "Count")
        public Integer count;
        @SoapProperty(name = "Price")
        public Double price;
        @SoapProperty
        public String note;
        public Long id;
    }

    /**
     * Its only field is private, so convertToProperties cannot read it.
     */
    public static class Hidden {
        @SoapProperty(name = "Secret")
        private String secret = "s";
    }

    /**
     * Indexes its declared fields as 0 name, 1 count and 2 when; setting a property parses its
     * text by the field's type.
     */
    public static class Row extends AbstractSoapObject {
        private String name;
        private Integer count;
        private Date when = new Date();
    }

    /**
     * One field of each type extractValue is tried on; primitive and date are the types it gives
     * null for.
     */
    public static class Values {
        Boolean b;
        Integer i;
        Long l;
        String s;
        Double d;
        Float f;
        int primitive;
        Date date;
    }

    /**
     * Fills note and id too, so the tests can see that they are left out.
     */
    static Dish dish(String name, Integer count, Double price) {
        Dish dish = new Dish();
        dish.name = name;
        dish.count = count;
        dish.price = price;
        dish.note = "not sent";
        dish.id = 7L;
        return dish;
    }

    /**
     * Puts properties into a SoapObject named Reply, so convertToProperties output can be read
     * back by name as a reply would be.
     */
    static SoapObject soap(PropertyInfo[] properties) {
        SoapObject object = new SoapObject(NS, "Reply");
        for (PropertyInfo property : properties) {
            object.addProperty(property);
        }
        return object;
    }

    static Object value(String field, String text) throws Exception {
        return SoapUtility.extractValue(Values.class.getDeclaredField(field), text);
    }

    @Test
    public void callsTheServiceWithTheAuthHeaderAndReturnsItsResult() throws Exception {
        // The server starts on port 0 and the test reads its actual port back with port(); stop in
        // finally keeps a failed assertion from leaving it running.
        FoodServer server = FoodServer.start(0);
        try {
            String url = "http://127.0.0.1:" + server.port() + "/soap";
            SoapObject result = new SoapClient(url, NS, "soap-user", "soap-pass")
                    .execute("EchoDish", dish("Margherita", 2, 9.5));
            assertEquals("Margherita", result.getProperty("Name"));
            // The echo returns every value as text, so 2 and 9.5 come back as "2" and "9.5".
            assertEquals("2", result.getProperty("Count"));
            assertEquals("9.5", result.getProperty("Price"));
            // A field left null is sent empty.
            SoapObject unpriced = new SoapClient(url, NS, "soap-user", "soap-pass")
                    .execute("EchoDish", dish("Margherita", 2, null));
            assertEquals("Margherita", unpriced.getProperty("Name"));
            assertEquals("", unpriced.getProperty("Price"));
            // A SOAP fault reaches the caller.
            RuntimeException fault = assertThrows(RuntimeException.class,
                    () -> new SoapClient(url, NS, "soap-user", "wrong").execute("EchoDish", dish("Margherita", 2, 9.5)));
            // The fault text is on the cause of the RuntimeException, not on the exception itself.
            assertEquals("SOAP fault: Wrong UserName or Password in AuthHeader", fault.getCause().getMessage());
        } finally {
            server.stop();
        }
    }

    @Test
    public void sendsOnlyNamedAccessibleFieldsInOrderAsText() {
        PropertyInfo[] properties = SoapUtility.convertToProperties(dish("Diablo", 3, 12.25));
        String[] names = new String[properties.length];
        for (int i = 0; i < properties.length; i++) {
            names[i] = properties[i].name;
        }
        // The order follows the field declarations of Dish, and each property keeps the Java type,
        // e.g. Integer for Count.
        assertArrayEquals(new String[]{"Name", "Count", "Price"}, names);
        assertEquals(Integer.class, properties[1].type);
        assertEquals("3", soap(properties).getProperty("Count"));
        assertEquals("12.25", soap(properties).getProperty("Price"));
        // A private field cannot be read from SoapUtility: skipped, and the array is empty, not null.
        assertEquals(0, SoapUtility.convertToProperties(new Hidden()).length);
    }

    @Test
    public void buildsATypedObjectFromTheReplyText() {
        // note is added to the reply under its field name, yet it stays null below because its
        // annotation has no name.
        SoapObject reply = soap(SoapUtility.convertToProperties(dish("Hawaii", 4, 8.0)));
        PropertyInfo note = new PropertyInfo();
        note.setName("note");
        note.setValue("from server");
        reply.addProperty(note);
        Dish dish = (Dish) SoapUtility.initFromSoap(Dish.class, reply);
        assertEquals("Hawaii", dish.name);
        assertEquals(Integer.valueOf(4), dish.count);
        assertEquals(Double.valueOf(8.0), dish.price);
        assertNull(dish.note);
        assertNull(dish.id);
        // No no-argument constructor: null.
        assertNull(SoapUtility.initFromSoap(Number.class, reply));
    }

    @Test
    public void exposesDeclaredFieldsByIndex() {
        Row row = new Row();
        // The three declared fields give a count of 3; "5" set at index 1 comes back as Integer 5.
        assertEquals(3, row.getPropertyCount());
        row.setProperty(0, "Pepperoni");
        row.setProperty(1, "5");
        assertEquals("Pepperoni", row.getProperty(0));
        assertEquals(Integer.valueOf(5), row.getProperty(1));
        PropertyInfo info = new PropertyInfo();
        row.getPropertyInfo(1, null, info);
        assertEquals("count", info.name);
        assertEquals(Integer.class, info.type);
        // A Date field has no text rule, so the set replaces the initial date with null.
        row.setProperty(2, "2024-01-01");
        assertNull(row.getProperty(2));
    }

    @Test
    public void extractValueParsesTextIntoEachSupportedType() throws Exception {
        assertEquals(Boolean.TRUE, value("b", "TRUE"));
        // Any text but "true" in any case is false, so "yes" gives FALSE rather than an error.
        assertEquals(Boolean.FALSE, value("b", "yes"));
        assertEquals(Integer.valueOf(-42), value("i", "-42"));
        assertEquals(Long.valueOf(9000000000L), value("l", "9000000000"));
        assertEquals("text", value("s", "text"));
        assertEquals(Double.valueOf(2.5), value("d", "2.5"));
        assertEquals(Float.valueOf(0.75f), value("f", "0.75"));
    }

    @Test
    public void extractValueGivesNullForOtherTypesAndThrowsOnBadNumbers() throws Exception {
        // int and Date have no rule and give null, while text that a supported type cannot parse
        // throws NumberFormatException; empty text for Double is one such case.
        assertNull(value("primitive", "1"));
        assertNull(value("date", "2024-01-01"));
        assertThrows(NumberFormatException.class, () -> value("i", "12x"));
        assertThrows(NumberFormatException.class, () -> value("l", "1.5"));
        assertThrows(NumberFormatException.class, () -> value("d", ""));
    }
}
