/*
 * Holds one process-wide thread pool that callers reach through getInstance. The holder class
 * creates the instance on first access, and its constructor creates the static executor. Tasks are
 * handed to the executor, can be withdrawn before they start, and release stops the pool from
 * accepting new ones.
 */
package com.valsato.cotf.updatelib;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 自定义线程池
 */
public class HYThreadPoolManager {

    public static class HYTPMHolder {
        private static HYThreadPoolManager instance = new HYThreadPoolManager();
    }

    public static HYThreadPoolManager getInstance() {
        return HYTPMHolder.instance;
    }

    private static ThreadPoolExecutor threadPoolExecutor;

    public HYThreadPoolManager() {
        getThreadPoolExecutor();
    }

    //获取线程池
    public static ThreadPoolExecutor getThreadPoolExecutor() {
        if (threadPoolExecutor == null) {
            // 参数1为核心线程数，参数2为线程池最大容量，参数3为销毁空闲线程的时间间隔，参数4为时间单位，
            // 参数5为存放runnable的阻塞队列最大容量
            threadPoolExecutor = new ThreadPoolExecutor(3, 5, 1, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(100));
        }
        return threadPoolExecutor;
    }

    public void execRunnable(Runnable runnable) {
        threadPoolExecutor.execute(runnable);
    }

    public void removeRunnable(Runnable runnable) {
        // Removes the task only if it is still waiting in the queue; a task that has already
        // started keeps running.
        threadPoolExecutor.remove(runnable);
    }

    public void release() {
        // Tasks already queued still run, but new ones are rejected. The field stays non-null, so
        // getThreadPoolExecutor keeps returning this shut-down pool.
        threadPoolExecutor.shutdown();
    }

}
