/*
 * Small collection helpers: an array copied into a growable list, and a null-safe non-empty map
 * test.
 */
package kd.wtc.wtbs.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class WTCCollections {
    public static <T> List<T> modifiableList(T[] elements) {
        return new ArrayList<>(Arrays.asList(elements));
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}
