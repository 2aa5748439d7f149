/*
 * Generic page of results: the item list, the page number as text, and total count and page count,
 * both 0 until set.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;
import java.util.List;

public class ListData<T> implements Serializable {
    /**
     * pageNo : 1
     */

    private static final long serialVersionUID = -9035324058110889212L;
    public int count;
    public String pageNo;
    public List<T> list;
    public int totalPage;
}
