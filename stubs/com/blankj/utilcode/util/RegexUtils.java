package com.blankj.utilcode.util;

import java.util.regex.Pattern;

/** Stand-in for utilcode's RegexUtils (com.blankj:utilcode, not served here): the simple mobile-number check. */
public class RegexUtils {
    /** A mainland mobile number: 11 digits starting with 1. */
    private static final String REGEX_MOBILE_SIMPLE = "^[1]\\d{10}$";

    public static boolean isMobileSimple(CharSequence input) {
        return input != null && input.length() > 0 && Pattern.matches(REGEX_MOBILE_SIMPLE, input);
    }
}
