/*
 * Builds the executors that ExecutorSupplier callers ask for: a one-thread pool with an unbounded
 * task queue, and a one-thread scheduled pool, each wrapped so callers cannot reconfigure it.
 */
package app.guava;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

 final class DefaultExecutorSupplier implements ExecutorSupplier {

    @Override
    public final ExecutorService newExecutor(
            ThreadFactory threadFactory,
            int forceProcessPriority) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                1,
                1,
                60, // keep-alive time
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),//queue of pending tasks
                threadFactory);
        // Lets even the single core thread exit after 60 idle seconds, so an idle executor holds
        // no thread; the next task starts one again.
        executor.allowCoreThreadTimeOut(true);
        // The wrapper hides the ThreadPoolExecutor setters, so pool size and timeout stay as set
        // here.
        return Executors.unconfigurableExecutorService(executor);
    }

    @Override
    public final ScheduledExecutorService newScheduledExecutor(
            int corePoolSize,
            ThreadFactory threadFactory, 
            int forceProcessPriority) {
        ScheduledExecutorService scheduledService = Executors.newScheduledThreadPool(1, threadFactory);
        return Executors.unconfigurableScheduledExecutorService(scheduledService);
    }
}
