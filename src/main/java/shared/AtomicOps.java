/*
 * Atomic steps on a Completion and its Waiters: marking it done, compare-and-set of its value and
 * waiter stack, and writes of a waiter's thread and link.
 */
package shared;

import app.concurrent.Completion;
import app.concurrent.State;
import app.concurrent.Waiter;

public abstract class AtomicOps {
    // Kind of ops, passed by subclasses.
    public final int type;

    public AtomicOps(int type) {
        this.type = type;
    }

    /**
     * Tests expect true the first time from null and false once the state is DONE.
     */
    public abstract boolean markDone(Completion completion, State expectedState);

    public abstract boolean compareAndSetValue(Completion completion, Object expectedValue, Object newValue);

    public abstract boolean compareAndSetWaiters(Completion completion, Waiter expectedWaiter, Waiter newWaiter);

    public abstract void putThread(Waiter waiter, Thread valueNext);

    public abstract void putNext(Waiter waiter, Waiter next);
}
