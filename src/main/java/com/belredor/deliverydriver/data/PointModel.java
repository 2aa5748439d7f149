/*
 * Plain holder pairing a numeric score with description and time text.
 */
package com.belredor.deliverydriver.data;

public class PointModel {

    public double score;
    public String desc;
    public String time;
}
