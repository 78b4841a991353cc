package com.vallaro.model;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The customer as the server sends it; also kept in the preferences as JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomerData {

    private String id;
    private String first_name;
    @JsonProperty
    private String last_name;
    private String phone;
    private String email;
    private String userImage;

    public String getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    /**
     * First and last name; just the first name when there is no last name.
     */
    @JsonIgnore
    public String getFullName() {
        return last_name == null || last_name.length() == 0 ? first_name : first_name + " " + last_name;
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

    public String getUserImage() {
        return userImage;
    }
}
