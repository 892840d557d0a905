/*
 * Runs the same checks against both AtomicOps implementations, each on a fresh Completion, so that
 * either one can stand in for the other.
 */
package app.concurrent;

import static org.junit.Assert.*;

import org.junit.Test;
import shared.AtomicOps;

public class AtomicOpsTest {
    // Updater-based ops from Completion, and locking ops built directly.
    private static final AtomicOps[] OPS = {Completion.updater, new SynchronizedOps(0)};

    @Test
    public void marksDoneOnce() {
        for (AtomicOps ops : OPS) {
            Completion c = new Completion();
            assertTrue(ops.markDone(c, null));
            assertSame(State.DONE, c.state);
            // The state is now DONE, no longer the expected null, so the second mark fails.
            assertFalse(ops.markDone(c, null));
        }
    }

    @Test
    public void swapsOnlyFromExpected() {
        for (AtomicOps ops : OPS) {
            Completion c = new Completion();
            Object v = new Object();
            assertTrue(ops.compareAndSetValue(c, null, v));
            // A failed swap leaves the first value in place.
            assertFalse(ops.compareAndSetValue(c, null, "x"));
            assertSame(v, c.value);
            Waiter w = new Waiter(0);
            assertTrue(ops.compareAndSetWaiters(c, null, w));
            assertFalse(ops.compareAndSetWaiters(c, null, Waiter.sentinel));
            assertSame(w, c.waiters);
        }
    }

    @Test
    public void waiterRecordsThread() {
        // Fails if building the updaters threw and Completion fell back to locking.
        assertTrue(Completion.updater instanceof UpdaterAtomicOps);
        // The no-argument Waiter stores the thread that constructs it.
        assertSame(Thread.currentThread(), new Waiter().thread);
    }
}
