/*
 * Generic serializable page: page number as string, item count, total page count and the items.
 */
package com.belredor.deliverydriver.model;

import java.io.Serializable;
import java.util.List;

public class ListData<T> implements Serializable{
	private static final long serialVersionUID = -9035324058110889212L;
	public String pageNo;
	public int count;
	public int totalPage;
	public List<T> list;
}
