/*
 * Maps each Throwable, weakly and by identity, to a synchronized Vector of its suppressed
 * exceptions. getSuppressedList first purges entries whose exceptions were collected, then returns
 * the stored list or inserts a new one.
 */
package app.guava;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

final class SuppressionCache {

    private final ConcurrentHashMap<IdentityWeakReference, List<Throwable>> suppressions;
    private final ReferenceQueue<Throwable> queue;

    public SuppressionCache() {
        this.suppressions = new ConcurrentHashMap<>(16, 0.75F, 10);
        this.queue = new ReferenceQueue<>();
    }

    public final List<Throwable> getSuppressedList(Throwable throwable, boolean create) {
        // Cleanup garbage collected entries
        for (Reference<?> reference = this.queue.poll();
             reference != null;
             reference = this.queue.poll()) {
            // The polled reference is the very key object stored in the map, so remove finds it by
            // identity even though its referent is gone.
            this.suppressions.remove(reference);
        }
        // 查找该异常已记录的被抑制异常列表
        IdentityWeakReference weakRef = new IdentityWeakReference(throwable, null);
        // The lookup key has no queue, so it never gets enqueued; it only needs identity equality
        // with the stored key.
        List<Throwable> result = this.suppressions.get(weakRef);
        if (result != null) {
            return result;
        } else {
             // 初始化数据
            List<Throwable> newList = new Vector<>(2);
            // 放入新列表，键被回收后会进入队列
            List<Throwable> existingList = suppressions.
                    putIfAbsent(new IdentityWeakReference(throwable, queue), newList);
            // putIfAbsent settles a race: if another thread stored a list first, that list is
            // returned and the new one is dropped.
            return existingList == null ? newList : existingList;
        }
    }
}
