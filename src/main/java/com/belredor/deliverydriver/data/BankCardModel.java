/*
 * Serializable card record whose six public String fields (name, bank name, account, phone, card
 * type and number) default to null.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;

public class BankCardModel implements Serializable {
    /**
     * 银行卡
     */
    private static final long serialVersionUID = -8661273927185319643L;
    public String name;
    public String bankName;
    public String account;
    public String tel;
    public String cardType;
    public String cardNo;
}
