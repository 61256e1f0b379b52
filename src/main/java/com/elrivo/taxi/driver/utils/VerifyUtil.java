package com.elrivo.taxi.driver.utils;

/**
 * 手机号校验。
 */
public class VerifyUtil {

    /**
     * A mainland mobile number: 11 digits, starting with 13-19.
     */
    public static boolean IsHandset(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static boolean isPhone(String phone) {
        return IsHandset(phone);
    }
}
