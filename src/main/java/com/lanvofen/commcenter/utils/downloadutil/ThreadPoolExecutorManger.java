/*
 * A lazily created, process-wide holder of one fixed pool of three threads for file downloads.
 * Tasks beyond three wait in the pool's queue until a thread is free.
 */
package com.lanvofen.commcenter.utils.downloadutil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载线程池
 */
public class ThreadPoolExecutorManger {

    private static ThreadPoolExecutorManger instance;
    private final ExecutorService mFileExecutor = Executors.newFixedThreadPool(3);

    /**
     * synchronized, so two callers arriving first at the same time cannot create two pools.
     */
    public static synchronized ThreadPoolExecutorManger getInstance() {
        if (instance == null) {
            instance = new ThreadPoolExecutorManger();
        }
        return instance;
    }

    public ExecutorService getFileExecutor() {
        return mFileExecutor;
    }
}
