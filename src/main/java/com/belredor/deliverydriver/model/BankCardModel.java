/*
 * Serializable plain record of bank card fields: card number and type, name, account, phone and
 * bank name.
 */
package com.belredor.deliverydriver.model;

import java.io.Serializable;

public class BankCardModel implements Serializable{
	private static final long serialVersionUID = -8661273927185319643L;
	public String cardNo;
	public String cardType;
	public String name;
	public String account;
	public String tel;
	public String bankName;
}
