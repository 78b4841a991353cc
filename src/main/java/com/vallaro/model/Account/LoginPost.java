/*
 * Carries login credentials and converts them into a request parameter map for a login POST, keyed
 * data[login] and data[password]. The key getters are public, so callers can look up the same
 * names.
 */
package com.vallaro.model.Account;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** Класс, описывающий POST запрос
 */
public class LoginPost {

    private String login;
    private String password;

    /**
     * Builds a fresh map with login first and password second, adding both even when null.
     */
    public MultiValueMap<String,String> getPostRequestMap() {
        MultiValueMap<String, String> postParameters = new LinkedMultiValueMap<String, String>();
        postParameters.add(getLoginKey(), getLogin());
        postParameters.add(getPasswordKey(), getPassword());
        return postParameters;
    }

    public String getLoginKey() {
        return "data[login]";
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPasswordKey() { return "data[password]"; }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
