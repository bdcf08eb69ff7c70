/*
 * Linear search returning the first index holding value; a null array throws NullPointerException.
 */
package com.torrovia.core.utils;

public class ArrayUtils {

    /** value 在 array 中的下标，没有则 -1。 */
    public static int inArray(int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) return i;
        }
        return -1;
    }
}
