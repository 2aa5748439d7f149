/*
 * Has no fields, so an instance conveys only its type.
 */
package com.belredor.deliverydriver.model;

public class RefreshTransportEvent {
    public RefreshTransportEvent() {
    }
}
