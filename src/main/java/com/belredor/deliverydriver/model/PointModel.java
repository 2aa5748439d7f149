/*
 * Points entry: an integer score, a description and a time string.
 */
package com.belredor.deliverydriver.model;

public class PointModel{
	public int score;
	public String desc;
	public String time;
}
