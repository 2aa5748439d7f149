/*
 * Serializable exchange entry: creation time as text, user and entry ids, a name and an int
 * integral value, all unset until filled.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;

public class ExchageRecord implements Serializable {

    /**
     * createDate : 2017-05-12 10:00:00
     * userId : 42
     * name : userId
     * id : 10003
     * integral : 1000
     */

    private static final long serialVersionUID = 1288593393548498072L;
    public String createDate;
    public int userId;
    public String name;
    public int id;
    public int integral;
}
