/*
 * Extends Status with a message and an errors value. Jackson fills errors as a map when the server
 * sends keyed errors. getErrorsString joins the map's values or, when errors is not a map, falls
 * back to the message.
 */
package com.vallaro.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StatusErrors extends Status {

    private String message;

    // Ошибки системы.
    private Object errors = new Object();

    public Object getErrors() {
        return errors;
    }

    public void setErrors(Object errors) {
        this.errors = errors;
    }

    /**
     * Null when errors is not a map, such as the default empty Object.
     */
    public Map<String, String> getErrorsMap() {
        return errors instanceof Map ? (Map<String, String>)errors : null;
    }

    public List<String> getErrorList() {
        if (getErrorsMap() == null) {
            return null;
        } else {
            List<String> string_list = new ArrayList<String>();
            for (Map.Entry<String, String> error : getErrorsMap().entrySet()) {
                string_list.add(error.getValue());
            }
            return string_list;
        }
    }

    /**
     * With a map, each value is followed by a tab: {a:"x", b:"y"} gives "x\ty\t", an empty map
     * gives "", and the message is ignored. With no map, the result is the message, or null if
     * there is none.
     */
    public String getErrorsString() {
        String es = null;
        if (getErrorsMap() == null) {
            if (message != null) {
                es = message;
            }
        } else {
            es = "";
            for (String error : getErrorList()) {
                es += error + "\t";
            }
        }
        return es;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
