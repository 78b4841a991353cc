/*
 * Binds the live state of one order, next to the fields of Status: the courier and its position,
 * the order's status details, the pickup restaurant and the customer's address. Courier keeps its
 * coordinates as strings and converts them to and from map LatLng values. getTestOrderState builds
 * a sample state for a delivery or takeout order from this object's own status and restaurant.
 * generateLatLng moves a class-wide position one step on every call, so sample courier positions
 * differ from one call to the next.
 */
package com.vallaro.model.History;

import com.google.android.gms.maps.model.LatLng;
import com.vallaro.model.Status;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderState extends Status
{
    /**
     * Static and mutable: every OrderState shares these values, and each generateLatLng call
     * lowers them without ever resetting them.
     */
    private static double LAT = 55.751191;
    private static double LON = 37.616199;

    /**
     * Non-null defaults, so a reply that lacks a part still gives an empty object;
     * getTestOrderState sets courier to null for takeout.
     */
    private Courier courier = new Courier();
    private OrderStatus order = new OrderStatus();
    private HistoryRest rest = new HistoryRest();
    private HistoryAddress customerAddress = new HistoryAddress();

    /**
     * Inner (non-static) class, so each instance is tied to an enclosing OrderState.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class OrderStatus
    {
        /**
         * The handover value that isRestaurant checks for.
         */
        public static final String TAKEOUT_HANDOVER_TYPE = "takeout";

        private boolean courier_rating;
        private String status;
        private String phone;
        private String iiko_driver_id;
        private String handover_type;
        private String delivery_date_type;

        public String getStatus()
        {
            return status;
        }

        public void setStatus(String status)
        {
            this.status = status;
        }

        public String getPhone()
        {
            return phone;
        }

        public void setPhone(String phone)
        {
            this.phone = phone;
        }

        public boolean getCourier_rating()
        {
            return courier_rating;
        }

        public void setCourier_rating(boolean courier_rating)
        {
            this.courier_rating = courier_rating;
        }

        public String getIiko_driver_id()
        {
            return iiko_driver_id;
        }

        public void setIiko_driver_id(String iiko_driver_id)
        {
            this.iiko_driver_id = iiko_driver_id;
        }

        public String getDelivery_date_type()
        {
            return delivery_date_type;
        }

        public void setDelivery_date_type(String delivery_date_type)
        {
            this.delivery_date_type = delivery_date_type;
        }

        public boolean isRestaurant()
        {
            // True only for the exact lowercase "takeout". A null or any other handover type
            // returns false.
            return TAKEOUT_HANDOVER_TYPE.equals(handover_type);
        }

        public void setHandover_type(String handover_type)
        {
            this.handover_type = handover_type;
        }
    }

    /**
     * Stores coordinates as strings in Coord, as they arrive in JSON; setLatLng and getLatLng
     * convert them.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Courier
    {
        private String id;
        private String name;
        private String photo;
        private String mobile_photo;
        private Coord location = new Coord();

        @JsonIgnoreProperties(ignoreUnknown = true)
        public class Coord
        {
            private String lat;
            private String lng;

            public String getLat()
            {
                return lat;
            }

            public void setLat(String lat)
            {
                this.lat = lat;
            }

            public String getLng()
            {
                return lng;
            }

            public void setLng(String lng)
            {
                this.lng = lng;
            }
        }

        public void setLatLng(LatLng point)
        {
            // Replaces the whole location with a new Coord instead of editing the current one, so
            // a Coord held elsewhere keeps its old values.
            Coord coord = new Coord();
            // Double.toString keeps full double precision, so getLatLng parses back the same
            // value.
            coord.setLat(Double.toString(point.latitude));
            coord.setLng(Double.toString(point.longitude));

            setLocation(coord);
        }

        public LatLng getLatLng()
        {
            LatLng latLng = null;

            // Returns null unless both coordinates are present. A non-numeric string makes
            // Double.parseDouble throw NumberFormatException.
            if(location.getLat() != null && location.getLng() != null)
            {
                double lat = Double.parseDouble(location.getLat());
                double lng = Double.parseDouble(location.getLng());

                latLng = new LatLng(lat, lng);
            }

            return latLng;
        }

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getPhoto()
        {
            return photo;
        }

        public void setPhoto(String photo)
        {
            this.photo = photo;
        }

        public String getMobile_photo()
        {
            return mobile_photo;
        }

        public void setMobile_photo(String mobile_photo)
        {
            this.mobile_photo = mobile_photo;
        }

        public Coord getLocation()
        {
            return location;
        }

        public void setLocation(Coord location)
        {
            this.location = location;
        }
    }

    // Builds sample state data with a fake courier position or restaurant
    public OrderState getTestOrderState(boolean isDelivery)
    {
        // Builds a new OrderState and leaves this one unchanged, but shares this one's OrderStatus
        // and HistoryRest objects instead of copying them.
        OrderState order_state = new OrderState();
        OrderState.OrderStatus status = getOrder();
        if (isDelivery)
        {
            // Delivery branch: the sample courier's position comes from generateLatLng, so
            // successive calls show it moving. The restaurant stays the new state's empty default.
            Courier myCourier = new Courier();
            myCourier.setName("Иван");
            myCourier.setMobile_photo("http://i.imgur.com/LaGdPjy.jpg");
            myCourier.setLatLng(generateLatLng());
            order_state.setOrder(status);
            order_state.setCourier(myCourier);
        }
        else
        {
            // Takeout branch: there is no courier at all, so getCourier on the result returns
            // null.
            order_state.setCourier(null);

            // Uses this state's restaurant when one is set; otherwise it builds a sample
            // restaurant with fixed coordinates.
            if (getRest() != null)
            {
                order_state.setOrder(getOrder());
                order_state.setRest(getRest());
            }
            else
            {
                HistoryRest rest = new HistoryRest();
                rest.setName("Кремлевская столовая");
                rest.setLat("55.751191");
                rest.setLng("37.616199");
                order_state.setRest(rest);
                order_state.setOrder(status);
            }
        }

        // Every result, delivery or takeout, gets the same fixed sample customer address.
        HistoryAddress myAddress = new HistoryAddress();
        myAddress.setLat("55.657003");
        myAddress.setLng("37.593959");
        myAddress.setFull_address("ул.Примерная д.1");

        order_state.setCustomerAddress(myAddress);
        // Copies the status inherited from Status onto the new state.
        order_state.setStatus(getStatus());

        return order_state;
    }

    private LatLng generateLatLng()
    {
        // Each call lowers the shared latitude by 0.01 and longitude by 0.001. After three calls
        // the position is 0.03 and 0.003 below the start, within double rounding.
        LAT -= 0.01;
        LON -= 0.001;

        return new LatLng(LAT, LON);
    }

    public Courier getCourier()
    {
        return courier;
    }

    public void setCourier(Courier courier)
    {
        this.courier = courier;
    }

    public OrderStatus getOrder()
    {
        return order;
    }

    public void setOrder(OrderStatus order)
    {
        this.order = order;
    }

    public HistoryRest getRest()
    {
        return rest;
    }

    public void setRest(HistoryRest rest)
    {
        this.rest = rest;
    }

    public HistoryAddress getCustomerAddress()
    {
        return customerAddress;
    }

    public void setCustomerAddress(HistoryAddress customerAddress)
    {
        this.customerAddress = customerAddress;
    }
}
