package com.quadavel.universal.util;

import java.util.Collection;

/**
 * Null-safe collection checks.
 */
public class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * True when the collection is null or has no elements.
     */
    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * True when the array is null or has no elements.
     */
    public static boolean isNullOrEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Number of elements, 0 for null.
     */
    public static int getSize(Collection<?> collection) {
        // Lets callers size a list without a null check; null and empty both give 0.
        return collection == null ? 0 : collection.size();
    }
}
