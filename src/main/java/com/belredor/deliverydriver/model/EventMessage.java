/*
 * Pairs an id with an optional message. Both getters return an empty string in place of null. The
 * one-argument constructor leaves message null, yet getMessage still yields "".
 */
package com.belredor.deliverydriver.model;

public class EventMessage {

    private String id;
    private String message;

    public String getId() {
        return id == null ? "" : id;
    }



    public EventMessage(String id) {
        this.id = id;
    }

    public EventMessage(String id, String message) {
        this.id = id;
        this.message = message;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
