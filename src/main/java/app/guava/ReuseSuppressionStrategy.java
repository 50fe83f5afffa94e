/*
 * Records suppressed exceptions in a SuppressionCache keyed by the original exception, after
 * rejecting self suppression and a null suppressed exception.
 */
package app.guava;

final class ReuseSuppressionStrategy extends SuppressionStrategy {

    private final SuppressionCache cache;

    ReuseSuppressionStrategy() {
        this.cache = new SuppressionCache();
    }

    /**
     * A null original gets past these checks and reaches the cache, whose key constructor throws
     * NullPointerException.
     */
    @Override
    public final void suppress(Throwable original, Throwable thrown) {
        // 不能抑制自己
        if (thrown == original) {
            throw new IllegalArgumentException("Self suppression is not allowed.", thrown);
        } else if (thrown == null) {
            throw new NullPointerException("The suppressed exception cannot be null.");
        } else {
            // 将被抑制的异常记录下来
            this.cache.getSuppressedList(original, true).add(thrown);
        }
    }
}
