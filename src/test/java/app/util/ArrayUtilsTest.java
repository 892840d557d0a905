/*
 * Checks both binary searches, whose argument orders differ. A found key gives its index, and a
 * missing one gives the complement of its insertion point, so 4 in {1, 3, 5} gives ~2. A null
 * array throws with a message naming the array.
 */
package app.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class ArrayUtilsTest {
    @Test
    public void searchesFindKeyOrInsertionPoint() {
        int[] ints = {1, 3, 5};
        long[] longs = {1L, 3L, 5L};
        assertEquals(1, ArrayUtils.binarySearchInts(3, 3, ints));
        assertEquals(~2, ArrayUtils.binarySearchInts(3, 4, ints));
        // With a count of 0 nothing is searched, and the result is ~0, which is -1.
        assertEquals(-1, ArrayUtils.binarySearchInts(0, 3, ints));
        assertEquals(2, ArrayUtils.binarySearchLongs(longs, 3, 5L));
        assertEquals(~0, ArrayUtils.binarySearchLongs(longs, 3, 0L));
        assertEquals(-1, ArrayUtils.binarySearchLongs(longs, 0, 3L));
    }

    @Test
    public void searchesRefuseNullArray() {
        try {
            ArrayUtils.binarySearchInts(0, 1, null);
            fail();
        } catch (NullPointerException e) {
            assertTrue(e.getMessage().contains("array"));
        }
        try {
            ArrayUtils.binarySearchLongs(null, 0, 1L);
            fail();
        } catch (NullPointerException e) {
            assertTrue(e.getMessage().contains("array"));
        }
    }
}
