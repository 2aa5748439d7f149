/*
 * Validates user input: phone numbers by regex, bank card numbers by length plus a Luhn checksum,
 * and server responses by whether they parse as a JSON object.
 */
package com.belredor.deliverydriver.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * 输入校验。
 */
public class PatternUtil {

    /** 11 位手机号，1 开头，第二位 3-9 */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    /**
     * 银行卡号：13-19 位数字，末位是 Luhn 校验位。
     */
    public static boolean checkBankCard(String cardNo) {
        if (cardNo == null) return false;
        // Only spaces are stripped first, so digits grouped by spaces are accepted but dashes are
        // not.
        String no = cardNo.replace(" ", "");
        if (!no.matches("\\d{13,19}")) return false;
        int sum = 0;
        boolean twice = false;
        // Walking left from the check digit, every second digit is doubled and reduced by 9 when
        // above 9, so 7 becomes 14 and then 5. The number passes when the total is a multiple of
        // 10.
        for (int i = no.length() - 1; i >= 0; i--) {
            int d = no.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    /**
     * 应答是否为 JSON 对象（接口返回的都是 {code, msg, data}）。
     */
    public static boolean isJson(String str) {
        if (str == null) return false;
        try {
            new JSONObject(str);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
