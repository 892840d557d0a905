/*
 * The only state that a Completion's state field moves to from null.
 */
package app.concurrent;

public enum State {
    DONE
}
