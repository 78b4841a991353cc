/*
 * Extends the address request with the personal data needed to register a user, so one POST
 * carries both the address fields and the account fields. getPostRequestMap starts from the
 * parent's address map and appends the registration entries to it, under keys of the form
 * data[...].
 */
package com.vallaro.model.Account;

import com.vallaro.model.Addresses.AddAddressPost;

import org.springframework.util.MultiValueMap;

/** Класс, описывающий POST запрос для регистрации нового пользователя
 */
public class RegistrationPost extends AddAddressPost {

    private String first_name;
    private String email; // Не обязательно
    private String phone;
    private String password; // Не обязательно
    private String confirm_password; // Не обязательно

    @Override
    public MultiValueMap<String, String> getPostRequestMap() {
        // The parent builds a new map on each call, so appending to it here never carries entries
        // over into a later call.
        MultiValueMap<String,String> postParameters = super.getPostRequestMap();
        // Phone is always added, even when null or empty; the other four fields are added only
        // when non-null and non-empty. For example, with only city_id and phone set, the map holds
        // data[city_id] then data[phone].
        postParameters.add(getPhoneKey(), getPhone());
        // Password and its confirmation are checked separately, so one can be sent without the
        // other.
        if(getPassword() != null && !getPassword().isEmpty()) {
            postParameters.add(getPasswordKey(), getPassword());
        }
        if(getConfirm_password() != null && !getConfirm_password().isEmpty()) {
            postParameters.add(getConfirm_passwordKey(), getConfirm_password());
        }
        if(getFirst_name() != null && !getFirst_name().isEmpty()) {
            postParameters.add(getFirst_nameKey(), getFirst_name());
        }
        if(getEmail() != null && !getEmail().isEmpty()) {
            postParameters.add(getEmailKey(), getEmail());
        }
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

    private String getEmailKey() {
        return "data[email]";
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    private String getPhoneKey() {
        return "data[phone]";
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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
}
