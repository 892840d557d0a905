/*
 * Implements the AtomicOps operations by locking. Each compare-and-set holds the Completion's
 * monitor while it checks one field by reference identity and then writes it. As a result, the
 * three updates are serialized against each other on the same object.
 */
package app.concurrent;

import shared.AtomicOps;

public final class SynchronizedOps extends AtomicOps {
    @Override
    public final boolean markDone(Completion completion, State expectedState) {
        // The check and the write must run under one lock; otherwise two threads could both see
        // expectedState and both report success.
        synchronized (completion) {
            if (completion.state != expectedState) {
                return false;
            }
            completion.state = State.DONE;
            return true;
        }
    }

    @Override
    public final boolean compareAndSetValue(Completion completion, Object expectedValue, Object newValue) {
        synchronized (completion) {
            if (completion.value != expectedValue) {
                return false;
            }
            completion.value = newValue;
            return true;
        }
    }

    @Override
    public final boolean compareAndSetWaiters(Completion completion, Waiter expectedWaiter, Waiter newWaiter) {
        synchronized (completion) {
            if (completion.waiters != expectedWaiter) {
                return false;
            }
            completion.waiters = newWaiter;
            return true;
        }
    }

    @Override
    public final void putThread(Waiter waiter, Thread valueNext) {
        waiter.thread = valueNext;
    }

    @Override
    public final void putNext(Waiter waiter, Waiter next) {
        waiter.next = next;
    }

    public SynchronizedOps(int type) {
        super(type);
    }
}
