/*
 * Generic response envelope: a long code, a message and a payload of type T that is null until
 * set.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;

public class JsonResult<T> implements Serializable {
	/**
	 *网络访问辅助类
	 *
	 */
	private static final long serialVersionUID = 3048810521946089327L;

	public long code;
	public String msg;
	public T data;
	
}
