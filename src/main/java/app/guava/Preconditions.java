/*
 * Throws NullPointerException on a null argument, otherwise returns it for inline use.
 */
package app.guava;

public final class Preconditions {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
