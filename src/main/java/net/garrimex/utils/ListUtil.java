/*
 * Null-safe emptiness check: a null list counts as empty.
 */
package net.garrimex.utils;

import java.util.List;

public class ListUtil {

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
