/*
 * Holds a waiting thread and a next link; the marker constructor, which sentinel uses, records no
 * thread.
 */
package app.concurrent;

public final class Waiter {
    public static final Waiter sentinel = new Waiter(0);
    public volatile Thread thread;
    public volatile Waiter next;

    public Waiter() {
        Completion.updater.putThread(this, Thread.currentThread());
    }

    public Waiter(int marker) {
    }
}
