/*
 * Generic serializable response envelope: message, numeric code and a typed data payload.
 */
package com.belredor.deliverydriver.model;

import java.io.Serializable;

public class JsonResult<T> implements Serializable{
	private static final long serialVersionUID = 3048810521946089327L;
	public String msg;
	public long code;
	public T data;
}
