package app.util;

import checks.Preconditions;

public abstract class ArrayUtils {
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    // Returns the index of key, or the bitwise complement of its insertion point.
    public static final int binarySearchInts(int size, int key, int[] array) {
        // Only the first size elements are searched and must be sorted ascending; size 0 returns
        // -1.
        Preconditions.checkParameterNotNull(array, "array");
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            // Unsigned shift keeps the midpoint correct even when low + high overflows int.
            int mid = (low + high) >>> 1;
            int cmp = array[mid];
            if (cmp < key) {
                low = mid + 1;
            } else if (cmp <= key) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        // Complement keeps misses negative, e.g. insertion point 2 returns -3; with duplicates any
        // matching index may be returned.
        return ~low;
    }

    // Returns the index of key, or the bitwise complement of its insertion point.
    public static final int binarySearchLongs(long[] array, int size, long key) {
        // Same contract as binarySearchInts, over the first size longs.
        Preconditions.checkParameterNotNull(array, "array");
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            long cmp = array[mid];
            if (cmp < key) {
                low = mid + 1;
            } else if (cmp <= key) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        return ~low;
    }
}
