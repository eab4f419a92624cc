package com.obmevia.rqm.adapter.fusion;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A custom ThreadPoolExecutor for this application.
 * <p>
 * This will manage task executions fairly cleanly.
 * The core threads are always kept pre-allocated and alive.
 */
public class EpThreadExecutor extends ThreadPoolExecutor {
    private final transient Map<String, Future<?>> runnableList;

    public EpThreadExecutor(int maxSize, Map<String, Future<?>> runnableList) {
        // Fixed pool with an unbounded queue; tasks beyond maxSize wait and are never rejected for
        // capacity.
        super(maxSize, maxSize, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
        this.runnableList = runnableList;
        // Core threads start at once instead of on the first submit.
        this.prestartAllCoreThreads();
    }

    /**
     * Submit a task with the given taskId id.
     *
     * @param task   The task to be executed.
     * @param taskId The adapter's generated UUID for the execution task id.
     */
    public void submit(Runnable task, String taskId) {
        final Future<?> future = submitInternal(task);
        // The future is stored after submit returns, so a very short task can finish before it is
        // put here and then stay until a later cleanup.
        runnableList.put(taskId, future);
    }

    protected Future<?> submitInternal(Runnable task) {
        return super.submit(task);
    }

    /**
     * Cancels an execution task based on the given uuid.
     *
     * @param taskId The uuid used internally in this application for the runnableList key.
     */
    public void cancelExecution(String taskId) {
        final Future<?> future = runnableList.get(taskId);
        if (future != null) {
            // Returns false when the task has already completed or was already cancelled.
            if (!future.cancel(true)) {
                EpLogger.Log.error(String.format("Failed to cancel execution with task id '%s'", taskId));
            }
            eliminateCompletions();
        } else {
            EpLogger.Log.error(String.format("Failed to cancel execution for task id '%s' because it doesn't exist.",
                    taskId));
        }
    }

    /**
     * Cleans out completed tasks from the execution runnable map.
     *
     * @param r The passed in runnable.
     * @param t The passed in throwable.
     */
    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // Runs on the worker thread, so the map must be safe for concurrent iteration and removal.
        eliminateCompletions();
    }

    /**
     * Removes completed or cancelled tasks from map.
     */
    protected void eliminateCompletions() {
        final Iterator<Map.Entry<String, Future<?>>> it = runnableList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Future<?>> entry = it.next();
            // isDone() is also true for cancelled futures, so the isCancelled branch below is
            // never the one that removes an entry.
            if (entry.getValue().isDone()) {
                EpLogger.Log.info(String.format("Removing execution runnable with task id '%s' because it has been " +
                        "completed.", entry.getKey()));
                it.remove();
            } else if (entry.getValue().isCancelled()) {
                EpLogger.Log.info(String.format("Removing execution runnable with task id '%s' because it has been " +
                        "cancelled.", entry.getKey()));
                it.remove();
            }
        }
    }
}
