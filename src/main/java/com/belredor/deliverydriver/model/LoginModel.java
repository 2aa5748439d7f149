/*
 * Serializable login result pairing a token with the user's UserInfo.
 */
package com.belredor.deliverydriver.model;

import java.io.Serializable;

public class LoginModel implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String token; 
	public UserInfo userInfo;
	
}
