/*
 * Collects the four feedback fields through setters and turns them into a form parameter map for
 * the post.
 */
package com.vallaro.model;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** Form body of the feedback post.
 */
public class FeedbackPost {

    private String ask;
    private String name;
    private String email;
    private String phone;

    /**
     * Builds a new LinkedMultiValueMap on each call, keeping insertion order. Keys use the
     * data[...] form, and a field never set is added with a null value.
     */
    public MultiValueMap<String, String> getPostRequestMap() {
        MultiValueMap<String, String> postParameters = new LinkedMultiValueMap<String, String>();
        postParameters.add("data[ask]", ask);
        postParameters.add("data[name]", name);
        postParameters.add("data[email]", email);
        postParameters.add("data[phone]", phone);
        return postParameters;
    }

    public void setAsk(String ask) {
        this.ask = ask;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
