/*
 * Models a past order as Jackson binds it, together with two nested reply wrappers. List carries a
 * batch of such orders, and Info carries a single InfoOrder with status and payment details. Dates
 * arrive as strings in the server pattern and are parsed on demand with two formats that every
 * instance shares, one for parsing and one for display. An unparseable order or delivery date
 * falls back to the current time instead of raising ParseException.
 */
package com.vallaro.model.History;

import com.vallaro.model.Status;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HistoryOrder
{
    private String id;
    private String hash;
    private String order_date;
    private String order_pretty_date;
    private String status;
    private String delivery_date;
    private String total_sum;
    private String handover_type;
    /**
     * Nested parts start non-null, so an order whose JSON lacks them gives empty objects rather
     * than null, unless a setter stores null.
     */
    private HistoryRest rest = new HistoryRest();
    private HistoryAddress address = new HistoryAddress();
    private ArrayList<HistoryProduct> products = new ArrayList<HistoryProduct>();

    /**
     * Static, so every HistoryOrder and InfoOrder uses this one instance. It parses server strings
     * made of a date and a 24-hour time separated by a single space.
     */
    private static DateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Formats a date as the day, the full month name in the default locale, and the four-digit
     * year.
     */
    private static DateFormat displayDateFormat = new SimpleDateFormat("dd MMMM yyyy");

    public static class InfoOrder
    {
        private String status;
        private boolean courier_rating;
        private String iiko_driver_id;
        private String phone;
        private String payment_type_code;
        private String online_payment_status;
        private String delivery_date_type;
        private String handover_type;
        private String order_date;

        public String getStatus()
        {
            return status;
        }

        public boolean isCourier_rating()
        {
            return courier_rating;
        }

        public String getIiko_driver_id()
        {
            return iiko_driver_id;
        }

        public String getPhone()
        {
            return phone;
        }

        public String getPayment_type_code()
        {
            return payment_type_code;
        }

        public String getOnline_payment_status()
        {
            return online_payment_status;
        }

        public String getDelivery_date_type()
        {
            return delivery_date_type;
        }

        public String getHandover_type()
        {
            return handover_type;
        }

        public String getOrder_date()
        {
            return order_date;
        }

        /**
         * Parses order_date with the shared server format. A string that does not match yields the
         * current time instead of an error.
         */
        public Date getDate()
        {
            Date date;
            try
            {
                date = serverDateFormat.parse(order_date);
            }
            catch (ParseException e)
            {
                date = new Date(System.currentTimeMillis());
            }

            return date;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Info extends Status
    {
        private InfoOrder order;

        public InfoOrder getOrder()
        {
            return order;
        }
    }

    /**
     * Named List, so inside this file the name hides java.util.List; only ArrayList is used here.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class List extends Status
    {
        /**
         * Package-private, unlike the other fields, so code in this package can reach it directly.
         */
        ArrayList<HistoryOrder> orders = new ArrayList<HistoryOrder>();

        public ArrayList<HistoryOrder> getOrders()
        {
            return orders;
        }

        public void setOrders(ArrayList<HistoryOrder> orders)
        {
            this.orders = orders;
        }
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getHash()
    {
        return hash;
    }

    public void setHash(String hash)
    {
        this.hash = hash;
    }

    public String getOrder_date()
    {
        return order_date;
    }

    /**
     * Same fallback as InfoOrder.getDate: an unmatched order_date becomes the moment of the call,
     * so two calls can return different values.
     */
    public Date getDate()
    {
        Date date;
        try
        {
            date = serverDateFormat.parse(order_date);
        }
        catch (ParseException e)
        {
            date = new Date(System.currentTimeMillis());
        }

        return date;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public void setOrder_date(String order_date)
    {
        this.order_date = order_date;
    }

    public String getTotal_sum()
    {
        return total_sum;
    }

    public void setTotal_sum(String total_sum)
    {
        this.total_sum = total_sum;
    }

    public String getHandover_type()
    {
        return handover_type;
    }

    public void setHandover_type(String handover_type)
    {
        this.handover_type = handover_type;
    }

    public String getOrder_pretty_date()
    {
        return order_pretty_date;
    }

    public void setOrder_pretty_date(String order_pretty_date)
    {
        this.order_pretty_date = order_pretty_date;
    }

    public HistoryRest getRest()
    {
        return rest;
    }

    public void setRest(HistoryRest rest)
    {
        this.rest = rest;
    }

    public HistoryAddress getAddress()
    {
        return address;
    }

    public void setAddress(HistoryAddress address)
    {
        this.address = address;
    }

    public ArrayList<HistoryProduct> getProducts()
    {
        return products;
    }

    public void setProducts(ArrayList<HistoryProduct> products)
    {
        this.products = products;
    }

    public String getDisplayableDeliveryDate()
    {
        // Returns an empty string when delivery_date is null or empty. Otherwise it formats the
        // parsed date, which is today's date if the string does not match the server pattern.
        return (delivery_date != null && delivery_date.length() > 0) ? displayDateFormat.format(getDeliveryDate()) :"";
    }

    public Date getDeliveryDate()
    {
        // Stays null for a null or empty delivery_date, so callers must check before formatting;
        // getDisplayableDeliveryDate guards with the same test.
        Date date = null;
        // The if has no braces, so its body is the whole try/catch that follows.
        if (delivery_date != null && delivery_date.length() > 0)
            try
            {
                date = serverDateFormat.parse(delivery_date);
            }
            catch (ParseException e)
            {
                date = new Date(System.currentTimeMillis());
            }

        return date;
    }

    public String getDelivery_date()
    {
        return delivery_date;
    }

    public void setDelivery_date(String delivery_date)
    {
        this.delivery_date = delivery_date;
    }
}
