/*
 * Checks phone and bank card validation on fixed samples, both good and bad.
 */
package com.belredor.deliverydriver.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PatternUtilTest {

    @Test
    public void phoneMustBeElevenDigitsStartingWith1() {
        assertTrue(PatternUtil.isPhone("13800138000"));
        // Surrounding spaces are trimmed before the check.
        assertTrue(PatternUtil.isPhone(" 19912345678 "));
        assertFalse(PatternUtil.isPhone("1380013800"));
        assertFalse(PatternUtil.isPhone("138001380001"));
        // A second digit of 2 is refused even with eleven digits.
        assertFalse(PatternUtil.isPhone("12800138000"));
        assertFalse(PatternUtil.isPhone("1380013800a"));
        assertFalse(PatternUtil.isPhone(null));
    }

    @Test
    public void bankCardNeedsLuhnCheckDigit() {
        // Spaces are ignored. For 6222020200000000006 the doubled digits add 4+4+4+4 and the
        // others 6+2+6, 30 in all, a multiple of 10; ending in 7 gives 31 instead.
        assertTrue(PatternUtil.checkBankCard("6222 0202 0000 0000 006"));
        assertFalse(PatternUtil.checkBankCard("6222020200000000007"));
        assertFalse(PatternUtil.checkBankCard("000000000000"));
        assertFalse(PatternUtil.checkBankCard("62220202abcd0000006"));
    }
}
