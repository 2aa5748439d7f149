/*
 * Serializable record of one money movement: a double amount, card, account, type and status
 * strings, creation time and description, and operator and checker names and accounts.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;

public class IE implements Serializable {
    /**
     * 出入款
     */
    private static final long serialVersionUID = -3830752498771059620L;
    public int id;
    public String account;
    public String name;
    public String tradeStatus;
    public double amount;
    public String type;
    public String status;
    public String cardNo;
    public String createDate;
    public String descr;
    public String optName;
    public String checkerName;
    public String optAccount;
    public String checkerAccount;
    public String source;
    public String optType;
}
