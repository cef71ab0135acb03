/*
 * Runs a batch of startup Tasks in parallel and lets a caller block until all of them have ended.
 * Tasks are queued with addTask. start gives each one to a fixed pool and counts a shared latch
 * down after every task, whether it returned or threw. await waits on that latch, so start must
 * come before await, because start creates the latch.
 */
package com.utils.launchstarter;

import android.content.Context;

import com.utils.PLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskDispatcher {
    private static final String TAG = "CatDog" + TaskDispatcher.class.getSimpleName();
    private static Context sContext;
    private final List<Task> mTasks = new ArrayList<>();
    private CountDownLatch mCountDownLatch;

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static TaskDispatcher createInstance() {
        return new TaskDispatcher();
    }

    public TaskDispatcher addTask(Task task) {
        mTasks.add(task);
        return this;
    }

    public void start() {
        mCountDownLatch = new CountDownLatch(mTasks.size());
        // Pool size is the task count capped at the processor count, with at least one thread so
        // an empty list still builds a valid pool. For example, 4 tasks use 4 threads on 8 cores
        // and 2 threads on 2 cores.
        ExecutorService executor = Executors.newFixedThreadPool(Math.max(1, Math.min(mTasks.size(), Runtime.getRuntime().availableProcessors())));
        for (final Task task : mTasks) {
            executor.execute(() -> {
                try {
                    task.run();
                } catch (Throwable t) {
                    PLog.e(TAG, task.getClass().getSimpleName() + " failed: " + t);
                } finally {
                    mCountDownLatch.countDown();
                }
            });
        }
        // Submitted tasks still run; the pool's threads end once the queue is empty.
        executor.shutdown();
    }

    public void await() {
        try {
            mCountDownLatch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; await then returns before all tasks have necessarily
            // ended.
            Thread.currentThread().interrupt();
        }
    }
}
