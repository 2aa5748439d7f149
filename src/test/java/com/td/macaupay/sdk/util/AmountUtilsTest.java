/*
 * Checks that changeFen2Yuan divides by 100 and keeps two decimals, even for amounts under one
 * yuan and for zero.
 */
package com.td.macaupay.sdk.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AmountUtilsTest {

    @Test
    public void fenBecomesYuanWithTwoDecimals() {
        assertEquals("110.00", AmountUtils.changeFen2Yuan("11000"));
        assertEquals("0.05", AmountUtils.changeFen2Yuan("5"));
        assertEquals("0.00", AmountUtils.changeFen2Yuan("0"));
    }
}
