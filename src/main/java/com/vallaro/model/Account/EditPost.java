/*
 * Holds a user's edited profile values and turns them into a multi-value map of request parameters
 * for an account edit POST. Callers fill the fields through the setters and then call
 * getPostRequestMap, which pairs each value with a fixed key of the form data[...] from the
 * matching key getter.
 */
package com.vallaro.model.Account;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** Класс, описывающий POST запрос для редактирования данных пользователя
 */
public class EditPost {

    private String first_name;
    private String last_name;
    private String email;
    private String password;
    private String confirm_password;
    private String send_sms;

    /**
     * Adds all six entries in a fixed order: first name, last name, email, password, confirm
     * password, send_sms. There is no null or empty check, so a field left unset is still sent
     * under its key, and the linked map keeps that insertion order. A new map is built on each
     * call, so calling twice does not duplicate entries.
     */
    public MultiValueMap<String, String> getPostRequestMap() {
        MultiValueMap<String, String> postParameters = new LinkedMultiValueMap<String, String>();
        postParameters.add(getFirst_nameKey(), getFirst_name());
        postParameters.add(getLast_nameKey(), getLast_name());
        postParameters.add(getEmailKey(), getEmail());
        postParameters.add(getPasswordKey(), getPassword());
        postParameters.add(getConfirm_passwordKey(), getConfirm_password());
        postParameters.add(getSend_smsKey(), getSend_sms());
        return postParameters;
    }

    private String getFirst_nameKey() {
        return "data[first_name]";
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    private String getLast_nameKey() {
        return "data[last_name]";
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }


    private String getEmailKey() {
        return "data[email]";
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    private String getPasswordKey() {
        return "data[password]";
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    private String getConfirm_passwordKey() {
        return "data[confirm_password]";
    }

    public String getConfirm_password() {
        return confirm_password;
    }

    public void setConfirm_password(String confirm_password) {
        this.confirm_password = confirm_password;
    }

    /**
     * Public, unlike the other key getters in this class, so code outside it can read the send_sms
     * parameter name.
     */
    public String getSend_smsKey() {
        return "data[send_sms]";
    }

    public String getSend_sms() {
        return send_sms;
    }

    public void setSend_sms(String send_sms) {
        this.send_sms = send_sms;
    }


}
