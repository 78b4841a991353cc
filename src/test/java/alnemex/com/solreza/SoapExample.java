package alnemex.com.solreza;

import org.ksoap2.serialization.SoapObject;

import alnemex.com.solreza.client.SoapClient;
import alnemex.com.solreza.model.SoapProperty;
import alnemex.com.solreza.utils.SoapUtility;

/**
 * README example: one SOAP call to the replacement server's endpoint (its URL is the first argument), whose
 * reply is read into an annotated object. The server answers a method with the properties it was sent.
 */
public class SoapExample {

    public static class Dish {
        @SoapProperty(name = "Name")
        public String name;
        @SoapProperty(name = "Count")
        public Integer count;
        @SoapProperty(name = "Price")
        public Double price;
        @SoapProperty(name = "Vegetarian")
        public Boolean vegetarian;

        @Override
        public String toString() {
            return "Dish{name=" + name + ", count=" + count + ", price=" + price + ", vegetarian=" + vegetarian + "}";
        }
    }

    public static void main(String[] args) {
        Dish order = new Dish();
        order.name = "Margherita";
        order.count = 2;
        order.price = 9.5;
        order.vegetarian = true;
        // The account in stubs/catalogue.json ("soap").
        SoapClient client = new SoapClient(args[0], "urn:example:food", "soap-user", "soap-pass");
        SoapObject reply = client.execute("OrderDish", order);
        System.out.println(SoapUtility.initFromSoap(Dish.class, reply));
    }
}
