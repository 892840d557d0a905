/*
 * Implements the AtomicOps operations with field updaters that the caller supplies, one for each
 * Completion or Waiter field. The three compare-and-set methods retry while the field still holds
 * the expected reference and give up once it differs. putThread and putNext use lazy ordered
 * writes instead of full volatile stores.
 */
package app.concurrent;

import shared.AtomicOps;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class UpdaterAtomicOps extends AtomicOps {
    public final AtomicReferenceFieldUpdater<Completion, State> stateUpdater;
    public final AtomicReferenceFieldUpdater<Completion, Object> valueUpdater;
    public final AtomicReferenceFieldUpdater<Completion, Waiter> firstUpdater;
    public final AtomicReferenceFieldUpdater<Waiter, Waiter> nextUpdater;
    public final AtomicReferenceFieldUpdater<Waiter, Thread> threadUpdater;

    public UpdaterAtomicOps(AtomicReferenceFieldUpdater<Waiter, Thread> threadUpdater, AtomicReferenceFieldUpdater<Waiter, Waiter> nextUpdater, AtomicReferenceFieldUpdater<Completion, Waiter> firstUpdater, AtomicReferenceFieldUpdater<Completion, State> stateUpdater, AtomicReferenceFieldUpdater<Completion, Object> valueUpdater) {
        super(11);
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.firstUpdater = firstUpdater;
        this.stateUpdater = stateUpdater;
        this.valueUpdater = valueUpdater;
    }

    @Override
    public final void putThread(Waiter waiter, Thread valueNext) {
        // lazySet orders this write after earlier writes but may delay its visibility to other
        // threads, which makes it cheaper than a volatile store.
        this.threadUpdater.lazySet(waiter, valueNext);
    }

    @Override
    public final void putNext(Waiter waiter, Waiter next) {
        this.nextUpdater.lazySet(waiter, next);
    }

    @Override
    public final boolean markDone(Completion completion, State expectedState) {
        // A failed compareAndSet is retried only while a fresh read still shows expectedState. Any
        // other observed state means another thread changed it, so false is returned. Success
        // always leaves the state DONE.
        while (!this.stateUpdater.compareAndSet(completion, expectedState, State.DONE)) {
            if (this.stateUpdater.get(completion) != expectedState) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean compareAndSetValue(Completion completion, Object expectedValue, Object newValue) {
        while (!this.valueUpdater.compareAndSet(completion, expectedValue, newValue)) {
            if (this.valueUpdater.get(completion) != expectedValue) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean compareAndSetWaiters(Completion completion, Waiter expectedWaiter, Waiter newWaiter) {
        while (!this.firstUpdater.compareAndSet(completion, expectedWaiter, newWaiter)) {
            if (this.firstUpdater.get(completion) != expectedWaiter) {
                return false;
            }
        }
        return true;
    }
}
