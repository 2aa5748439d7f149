/*
 * Serializable level entry naming a level and its integer start and end bounds.
 */
package com.belredor.deliverydriver.model;

import java.io.Serializable;

public class Level implements Serializable{
	private static final long serialVersionUID = -7217554749384953027L;
	public String level;
	public String name;
	public int start;
	public int end;
}
