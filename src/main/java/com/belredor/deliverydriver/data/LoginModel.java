/*
 * Login result pairing the session token with a UserInfo object; both are null until set.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;

public class LoginModel implements Serializable {
    /**
     * 登陆
     */
    private static final long serialVersionUID = 1L;
    public String token;
    public UserInfo userInfo;

}
