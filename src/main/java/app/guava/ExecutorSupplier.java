/*
 * Factory for a plain executor and a scheduled executor, each built from a caller-supplied
 * ThreadFactory; DefaultExecutorSupplier implements it.
 */
package app.guava;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public interface ExecutorSupplier {

    ExecutorService newExecutor(ThreadFactory threadFactory, int forceProcessPriority);
    
    ScheduledExecutorService newScheduledExecutor(
            int corePoolSize,
            ThreadFactory threadFactory, 
            int maxPoolSize);
}
