/*
 * Abstract hook for recording that one exception was suppressed while handling another.
 */
package app.guava;

abstract class SuppressionStrategy {

    public abstract void suppress(Throwable original, Throwable thrown);
}
