/*
 * Adds one public double field to the fields inherited from DefaultData.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;

public class WalletData extends DefaultData implements Serializable {

    public double guarantyAmount;           // 保证金金额

}
