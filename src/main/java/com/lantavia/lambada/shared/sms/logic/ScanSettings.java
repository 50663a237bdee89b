package com.lantavia.lambada.shared.sms.logic;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Phone number facts the SMS and notification scans report.
 */
public final class ScanSettings {

    private ScanSettings() {}

    /**
     * The country calling code of an international number ("+40 ..." or "0040 ..." gives "40"), or
     * null when the text is no number in international form.
     */
    public static String getCountryCode(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        String number = phoneNumber.trim();
        if (number.startsWith("00")) {
            number = "+" + number.substring(2);
        }
        try {
            Phonenumber.PhoneNumber parsed = PhoneNumberUtil.getInstance().parse(number, "ZZ");
            return String.valueOf(parsed.getCountryCode());
        } catch (NumberParseException e) {
            return null;
        }
    }
}
