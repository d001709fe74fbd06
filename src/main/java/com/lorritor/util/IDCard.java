package com.lorritor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Checks of a Chinese name and of a resident ID number (GB 11643: 18 characters with a check
 * character, or the older 15 digits).
 */
public class IDCard {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11. A remainder of 2 gives 'X', and 0 gives '1'.
     */
    private static final String CHECK = "10X98765432";

    /**
     * Two to fifteen Chinese characters, with an optional middle dot between name parts.
     */
    public static boolean isChinaName(String name) {
        // The length counts the dot too, and a single character never passes.
        return name != null && name.matches("[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*") && name.length() >= 2 && name.length() <= 15;
    }

    public static boolean isValidate(String idNo) {
        if (idNo == null) {
            return false;
        }
        // 15-digit numbers carry a YYMMDD birth date at positions 7–12 and no check character; the
        // century is taken as 19.
        if (idNo.matches("\\d{15}")) {
            return isDate("19" + idNo.substring(6, 12));
        }
        if (!idNo.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        // setLenient(false) rejects dates that don't exist, such as 19990230.
        if (!isDate(idNo.substring(6, 14))) {
            return false;
        }
        // A lower-case x is accepted as X.
        return Character.toUpperCase(idNo.charAt(17)) == checkChar(idNo);
    }

    /**
     * The 18th character for the first 17 digits.
     */
    public static char checkChar(String idNo) {
        // The first 17 characters must be digits; fewer than 17 characters throws
        // StringIndexOutOfBoundsException.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNo.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK.charAt(sum % 11);
    }

    private static boolean isDate(String yyyyMMdd) {
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            format.parse(yyyyMMdd);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
