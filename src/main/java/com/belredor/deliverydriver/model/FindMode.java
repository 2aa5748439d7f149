/*
 * A Serializable holder of two public lists, functions and slideshows. Java serialization also
 * needs their element types to be Serializable.
 */
package com.belredor.deliverydriver.model;

import com.belredor.deliverydriver.data.FindHeadItemModel;
import com.belredor.deliverydriver.data.FindItemModel;

import java.io.Serializable;
import java.util.List;

public class FindMode implements Serializable{
    public List<FindItemModel> functions;
    public List<FindHeadItemModel> slideshows;
}
