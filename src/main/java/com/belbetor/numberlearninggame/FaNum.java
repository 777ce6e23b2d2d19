/*
 * Converts ASCII digits in a string to Persian digits for fa, ar and ps locales and returns the
 * input unchanged for every other language. For example, "12 / 15" becomes "۱۲ / ۱۵" under a fa
 * locale.
 */
package com.belbetor.numberlearninggame;

import java.util.Locale;

public class FaNum {
    public static String convert(String enNum) {
        String languageString = Locale.getDefault().getLanguage();

        String faDigits[][] = {
                {"0", "۰"},
                {"1", "۱"},
                {"2", "۲"},
                {"3", "۳"},
                {"4", "۴"},
                {"5", "۵"},
                {"6", "۶"},
                {"7", "۷"},
                {"8", "۸"},
                {"9", "۹"}};
        String result = enNum;
        for (String[] faDigit : faDigits) {
            // The replacement always runs; the locale check below only decides which string is
            // returned.
            result = result.replace(faDigit[0], faDigit[1]);
        }

        if (languageString.equals("fa") || languageString.equals("ar") || languageString.equals("ps")) {
            return result;
        } else {
            return enNum;
        }
    }
}
