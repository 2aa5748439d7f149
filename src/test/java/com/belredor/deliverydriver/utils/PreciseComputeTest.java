/*
 * Pins PreciseCompute's exact addition and its money formatting.
 */
package com.belredor.deliverydriver.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PreciseComputeTest {

    @Test
    public void addHasNoFloatingPointError() {
        // Plain double addition gives 0.30000000000000004; the zero delta demands exactly 0.3.
        assertEquals(0.3, PreciseCompute.add(0.1, 0.2), 0);
        assertEquals(35.0, PreciseCompute.add(30, 5), 0);
    }

    @Test
    public void formatMoneyRoundsHalfUpToTwoDecimals() {
        assertEquals("12.50", PreciseCompute.formatMoney(12.5));
        assertEquals("0.10", PreciseCompute.formatMoney(0.1));
        // The double nearest 1.005 lies just below it, so getting 1.01 shows rounding works from
        // the decimal value, not the binary one.
        assertEquals("1.01", PreciseCompute.formatMoney(1.005));
        assertEquals("12.35", PreciseCompute.formatMoney("12.345"));
        // Empty text and the string null both format as 0.00.
        assertEquals("0.00", PreciseCompute.formatMoney(""));
        assertEquals("0.00", PreciseCompute.formatMoney("null"));
    }
}
