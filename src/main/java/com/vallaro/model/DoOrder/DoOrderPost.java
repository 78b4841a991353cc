/*
 * Collects checkout choices through setters and turns them into a form body with bracketed keys
 * such as checkout[...], customer[...] and deliveryAddress[...]. getPostRequestMap is the single
 * exit point. It reads the login and takeout flags to decide which groups to send. It always sends
 * the agreement, payment type and delivery date fields, and sends notification, cashback and
 * comments only when they hold text. Set all values before calling it; each call builds a fresh
 * map from the current state.
 */
package com.vallaro.model.DoOrder;

import com.vallaro.model.CustomerData;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class DoOrderPost {

    private boolean isLogin = false;

    /**
     * There is no setter for this field, so getAgree always yields "1".
     */
    private int agree_with_terms = 1;

    private boolean isTakeout = false;

    private String payment_type_code;

    /**
     * Starts as an empty CustomerData so the customer setters work without setCustomerData. After
     * setCustomerData, those setters write into the very object that was passed in.
     */
    private CustomerData customer = new CustomerData();

    /**
     * This flag only chooses between exact_time and asap in getDeliveryDateType; the date, hour
     * and minute are sent either way.
     */
    private boolean isExactTime = false;
    private String date;
    private int hour;
    private int minute;

    private String apartment;
    private String entrance;
    private String floor;

    private String receive_order_status_email;
    private String receive_order_status_sms;

    private String cashback;
    private String comments;


    /**
     * Uses LinkedMultiValueMap so keys keep insertion order. Unset customer, payment, address and
     * date values are added as null rather than skipped. Example: logged in, takeout, asap, hour 9
     * and minute 5 give agree, payment type, delivery_date_type asap, date, hour "9" and minute
     * "5", with no customer or deliveryAddress keys.
     */
    public MultiValueMap<String, String> getPostRequestMap() {
        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();

        map.add(this.getAgreeKey(), this.getAgree());
        // Logged-in orders omit name, phone and email. Otherwise this reads the customer object,
        // which must not be null here.
        if (!isLogin) {
            map.add(this.getCustomerNameKey(), this.getCustomerName());
            map.add(this.getCustomerPhoneKey(), this.getCustomerPhone());
            map.add(this.getCustomerEmailKey(), this.getCustomerEmail());
        }
        map.add(this.getPaymentTypeKey(), this.getPaymentType());
        // Apartment, entrance and floor are left out when the order is takeout.
        if (!isTakeout) {
            map.add(this.getApartmentKey(), this.getApartment());
            map.add(this.getEntranceKey(), this.getEntrance());
            map.add(this.getFloorKey(), this.getFloor());
        }
        map.add(this.getDeliveryDateTypeKey(), this.getDeliveryDateType());
        map.add(this.getDateKey(), this.getDate());
        // Hour and minute are sent unpadded, so 9 becomes "9". The Formatted getters give "09"
        // instead.
        map.add(this.getHourKey(), this.getHour());
        map.add(this.getMinuteKey(), this.getMinute());
        // The notification fields stay null until their setter runs. After that they hold "1" or
        // "0", both non-empty, so an explicit false is still sent as "0".
        if (this.getReceive_order_status_email() != null && !this.getReceive_order_status_email().isEmpty())
            map.add(this.getReceive_order_status_emailKey(), this.getReceive_order_status_email());
        if (this.getReceive_order_status_sms() != null && !this.getReceive_order_status_sms().isEmpty())
            map.add(this.getReceive_order_status_smsKey(), this.getReceive_order_status_sms());
        // Null or empty cashback and comments leave their keys out entirely.
        if (this.getCashback() != null && !this.getCashback().isEmpty()) {
            map.add(this.getCashbackKey(), this.getCashback());
        }
        if (this.getComments() != null && !this.getComments().isEmpty())
            map.add(this.getCommentsKey(), this.getComments());
        return map;
    }


    // login
    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }


    // agree
    public String getAgreeKey() {
        return "checkout[agree_with_terms]";
    }

    public String getAgree() {
        return Integer.toString(this.agree_with_terms);
    }


    // handover type
    public void setTakeout(boolean isTakeout) {
        this.isTakeout = isTakeout;
    }


    // payment
    public void setPaymentType(String payment_type_code) {
        this.payment_type_code = payment_type_code;
    }

    private String getPaymentTypeKey() {
        return "checkout[payment_type_code]";
    }

    public String getPaymentType() {
        return this.payment_type_code;
    }


    // delivery date && time
    public String getDeliveryDateTypeKey() {
        return "checkout[delivery_date_type]";
    }

    public String getDeliveryDateType() {
        return (this.isExactTime ? "exact_time" : "asap");
    }

    public void setExactTime(boolean isExactTime) {
        this.isExactTime = isExactTime;
    }


    // customer data
    public void setCustomerData(CustomerData customerData) {
        this.customer = customerData;
    }

    private String getCustomerNameKey() {
        return "customer[first_name]";
    }

    private String getCustomerName() {
        return this.customer.getFirst_name();
    }

    public void setCustomerName(String customerName) {
        this.customer.setFirst_name(customerName);
    }

    private String getCustomerPhoneKey() {
        return "customer[phone]";
    }

    private String getCustomerPhone() {
        return this.customer.getPhone();
    }

    public void setCustomerPhone(String customerPhone) {
        this.customer.setPhone(customerPhone);
    }

    private String getCustomerEmailKey() {
        return "customer[email]";
    }

    private String getCustomerEmail() {
        return this.customer.getEmail();
    }

    public void setCustomerEmail(String customerEmail) {
        this.customer.setEmail(customerEmail);
    }


    // date and time
    private String getDateKey() {
        return "checkout[delivery_date][date]";
    }

    private String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    private String getHourKey() {
        return "checkout[delivery_date][hour]";
    }

    public String getHour() {
        return Integer.toString(this.hour);
    }

    /**
     * Zero-pads to at least two digits, so 7 gives "07" while 123 stays "123".
     */
    public String getHourFormatted() {
        return String.format("%02d", this.hour);
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    private String getMinuteKey() {
        return "checkout[delivery_date][minute]";
    }

    public String getMinute() {
        return Integer.toString(this.minute);
    }

    public String getMinuteFormatted() {
        return String.format("%02d", this.minute);
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }


    // delivery address
    private String getApartmentKey() {
        return "deliveryAddress[apartment]";
    }

    private String getApartment() {
        return this.apartment;
    }

    public void setApartment(String apt) {
        this.apartment = apt;
    }

    private String getEntranceKey() {
        return "deliveryAddress[entrance]";
    }

    private String getEntrance() {
        return this.entrance;
    }

    public void setEntrance(String entr) {
        this.entrance = entr;
    }

    private String getFloorKey() {
        return "deliveryAddress[floor]";
    }

    private String getFloor() {
        return this.floor;
    }

    public void setFloor(String _floor) {
        this.floor = _floor;
    }


    // notification
    public String getReceive_order_status_emailKey() {
        return "checkout[receive_order_status_email]";
    }

    public String getReceive_order_status_email() {
        return this.receive_order_status_email;
    }

    /**
     * Stores the flag as the form value "1" or "0" rather than as a boolean.
     */
    public void setReceive_order_status_email(boolean status) {
        this.receive_order_status_email = (status ? "1" : "0");
    }

    public String getReceive_order_status_smsKey() {
        return "checkout[receive_order_status_sms]";
    }

    public String getReceive_order_status_sms() {
        return this.receive_order_status_sms;
    }

    public void setReceive_order_status_sms(boolean status) {
        this.receive_order_status_sms = (status ? "1" : "0");
    }


    // cashback
    private String getCashbackKey() {
        return "checkout[return_cash]";
    }

    public String getCashback() {
        return this.cashback;
    }

    public void setCashback(String cashback) {
        this.cashback = cashback;
    }


    // comments
    private String getCommentsKey() {
        return "checkout[comments]";
    }

    private String getComments() {
        return this.comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

}
