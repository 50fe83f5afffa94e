/*
 * Multiplies two ints in long arithmetic, then clamps to the int range, so 70000 * 70000 gives
 * Integer.MAX_VALUE instead of a wrapped value.
 */
package app.guava;

public final class MathUtils {
    /**
     * Returns a * b, or Integer.MAX_VALUE / MIN_VALUE when the product does not fit in an int.
     */
    public static int multiply(int a, int b) {
        long result = (long) a * b;
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, result));
    }
}
