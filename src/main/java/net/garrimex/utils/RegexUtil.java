/*
 * Whole-string regex match that returns false for null input.
 */
package net.garrimex.utils;

import java.util.regex.Pattern;

public class RegexUtil {

    public static boolean isMatch(String input, String regex) {
        return input != null && Pattern.matches(regex, input);
    }
}
