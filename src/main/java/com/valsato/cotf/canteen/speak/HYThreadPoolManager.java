/*
 * Runs submitted tasks on one static ThreadPoolExecutor that every instance shares, created lazily
 * by getThreadPoolExecutor. The constructor calls it, so execRunnable and release work only after
 * getInstance or getThreadPoolExecutor has run.
 */
package com.valsato.cotf.canteen.speak;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * description: 线程池管理工具(单例模式)
 */
public class HYThreadPoolManager {
    private static ThreadPoolExecutor threadPoolExecutor;

    /**
     * 使用静态内部类实现单例
     * 保证了只有使用的时候才初始化单例，并且保证了线程安全
     */
    public static class HYTPMHolder {
        private static HYThreadPoolManager instance = new HYThreadPoolManager();
    }
    public static HYThreadPoolManager getInstance() {
        return HYTPMHolder.instance;
    }

    public HYThreadPoolManager(){
        getThreadPoolExecutor();
    }

    // ——————————————————————实际操作函数 start————————————————————————
    public static ThreadPoolExecutor getThreadPoolExecutor() {
        if (threadPoolExecutor == null) {
            // Three core threads. Up to two more start only when the 100-slot queue is full, and
            // idle extras end after one second. With five threads busy and the queue full, execute
            // throws RejectedExecutionException.
            threadPoolExecutor = new ThreadPoolExecutor(
                    3, 5, 1, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(100));
        }
        return threadPoolExecutor;
    }

    public void execRunnable(Runnable run) {
        threadPoolExecutor.execute(run);
    }

    public void release() {
        // After this, new tasks are rejected, and getThreadPoolExecutor keeps returning this
        // shut-down pool because the field stays non-null.
        threadPoolExecutor.shutdown();
    }
    // ——————————————————————实际操作函数 end——————————————————————————



}
