/*
 * Holds a completion's state, value and waiter stack in volatile fields. One AtomicOps, picked
 * when the class loads, serves every instance for atomic updates to these fields and to waiter
 * links.
 */
package app.concurrent;

import shared.AtomicOps;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class Completion {
    public static final AtomicOps updater;
    // Starts as null; set to State.DONE once.
    public volatile State state;
    public volatile Object value;
    public volatile Waiter waiters;

    static {
        AtomicOps ops;
        try {
            // newUpdater throws if a named field is missing or has another type, and that sends
            // control to the locking ops instead.
            ops = new UpdaterAtomicOps(AtomicReferenceFieldUpdater.newUpdater(Waiter.class, Thread.class, "thread"), AtomicReferenceFieldUpdater.newUpdater(Waiter.class, Waiter.class, "next"), AtomicReferenceFieldUpdater.newUpdater(Completion.class, Waiter.class, "waiters"), AtomicReferenceFieldUpdater.newUpdater(Completion.class, State.class, "state"), AtomicReferenceFieldUpdater.newUpdater(Completion.class, Object.class, "value"));
        } catch (Throwable t) {
            // Updaters unavailable; fall back to locking.
            ops = new SynchronizedOps(12);
        }
        updater = ops;
    }
}
