/*
 * A named level covering int values from start to end, as in the sample VIP1 with start 40 and end
 * 100001.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;

public class Level implements Serializable {


	/**
	 * level : VIP1
	 * start : 40
	 * name : 中级会员
	 * end : 100001
	 */

	private static final long serialVersionUID = -7217554749384953027L;

	public String level;
	public int start;
	public String name;
	public int end;
}
