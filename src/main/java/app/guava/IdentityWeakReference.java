/*
 * Weak reference to a Throwable that compares by identity, so as a map key it matches only the
 * same exception object and still lets that object be collected.
 */
package app.guava;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

final class IdentityWeakReference extends WeakReference<Throwable> {

    private final int hash;

    public IdentityWeakReference(Throwable value, ReferenceQueue<Throwable> queue) {
        super(value, queue);
        if (value == null) {
            throw new NullPointerException("The referent cannot be null");
        } else {
            // The identity hash is kept at construction so hashCode stays the same after the
            // referent is cleared.
            this.hash = System.identityHashCode(value);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != null && obj.getClass() == IdentityWeakReference.class) {
            if (this == obj) {
                return true;
            } else {
                IdentityWeakReference other = (IdentityWeakReference) obj;
                // Once both referents are cleared, get() returns null for each, so two keys with
                // equal hashes then compare equal.
                return this.hash == other.hash && this.get() == other.get();
            }
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

}
