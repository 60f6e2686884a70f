/*
 * Provides one shared worker pool and a main-thread Handler. runOnWorker queues work on the pool,
 * while runOnMain, postMainDelayed and removeFromMain go through a Handler on the main looper.
 * getExecutor creates both while the class initialises.
 */
package com.zenroro.club.sv.gift.util;

import android.os.Handler;
import android.os.Looper;

import com.zenroro.club.sv.common.utils.LogUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {

    /**
     * getExecutor also sets mainHandler here. mainHandler has no initializer of its own, so that
     * value is kept, and the main-thread helpers work as soon as the class is loaded.
     */
    private static ThreadPool executor = getExecutor();
    private static Handler mainHandler;

    private ThreadUtils() {
    }

    public static void postMainDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    public static void runOnWorker(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void runOnMain(Runnable runnable) {
        // On the main thread the runnable finishes before runOnMain returns; from any other thread
        // it is posted and runs later.
        if (isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void removeFromMain(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }


    public static ThreadPool getExecutor() {
        if (executor == null) {
            synchronized (ThreadUtils.class) {
                if (executor == null) {
                    int cpuCount = Runtime.getRuntime().availableProcessors();
                    LogUtil.getInstance().debug("cpu个数:" + cpuCount);
                    // Example: 4 processors give 5 core threads, 9 maximum threads and a
                    // keep-alive of 0 seconds.
                    executor = new ThreadPool(cpuCount + 1, cpuCount * 2 + 1, 0L);
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return executor;
    }


    public static class ThreadPool {

        private int corePoolSize;
        private int maxPoolSize;
        private long keepAliveTime;
        private ThreadPoolExecutor pool;

        private ThreadPool(int corePoolSize, int maxPoolSize, long keepAliveTime) {
            this.corePoolSize = corePoolSize;
            this.maxPoolSize = maxPoolSize;
            this.keepAliveTime = keepAliveTime;
        }

        /**
         * The ThreadPoolExecutor is built on the first execute call, under this object's lock. The
         * LinkedBlockingDeque has no capacity limit, so tasks beyond the busy core threads wait in
         * it and the pool does not grow past corePoolSize.
         */
        public synchronized void execute(Runnable runnable) {
            if (pool == null) {

                //核心线程数是CPU数量+1，最大个数是CPU数量＊2+1
                pool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS,
                        new LinkedBlockingDeque<Runnable>(),//阻塞队列（池中线程个数到达核心数后，存放的位置）
                        Executors.defaultThreadFactory(),//创建线程的工厂类
                        new ThreadPoolExecutor.AbortPolicy()//任务无法执行时的拒绝策略
                );
            }
            pool.execute(runnable);
        }

    }

}
