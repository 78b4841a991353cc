/*
 * Mutable holder for the order form's fields: contact details, change amount, comment and payment
 * type. It also holds the delivery time, as an exact-time flag with date, hour and minute, and the
 * two notification choices. Every field has a plain getter and setter with no checks, so whatever
 * the form writes is read back unchanged.
 */
package com.vallaro.model.DoOrder;

/**
 * What the user has entered on the order form, kept so the form can be filled again when it is
 * rebuilt. SMS notification starts checked, as the form's own default.
 */
public class OrderInfo {

    private String name;
    private String phone;
    private String email;
    /**
     * The change amount is kept as the entered text, not parsed into a number.
     */
    private String cashback;
    private String comment;
    /**
     * Stored as text with no check against a set of allowed values.
     */
    private String paymentType;
    /**
     * False by default, like emailNotification, while smsNotification starts true.
     */
    private boolean exactTime;
    private String date;
    /**
     * Boxed Integer, so null can mean no hour chosen yet; unboxing a null into an int throws
     * NullPointerException.
     */
    private Integer hour;
    private Integer minute;
    private boolean smsNotification = true;
    private boolean emailNotification;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCashback() {
        return cashback;
    }

    public void setCashback(String cashback) {
        this.cashback = cashback;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public boolean isExactTime() {
        return exactTime;
    }

    public void setExactTime(boolean exactTime) {
        this.exactTime = exactTime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getHour() {
        return hour;
    }

    public void setHour(Integer hour) {
        this.hour = hour;
    }

    public Integer getMinute() {
        return minute;
    }

    public void setMinute(Integer minute) {
        this.minute = minute;
    }

    public boolean isSmsNotification() {
        return smsNotification;
    }

    public void setSmsNotification(boolean smsNotification) {
        this.smsNotification = smsNotification;
    }

    public boolean isEmailNotification() {
        return emailNotification;
    }

    public void setEmailNotification(boolean emailNotification) {
        this.emailNotification = emailNotification;
    }
}
