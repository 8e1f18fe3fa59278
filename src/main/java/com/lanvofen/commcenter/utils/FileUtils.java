/*
 * Log-writing entry points that forward a message and file name to the three-argument LogWirte,
 * with a daily "yyyy-MM-dd" or hourly "yyyy-MM-dd-HH" date pattern.
 */
package com.lanvofen.commcenter.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件处理类
 */
public class FileUtils {

    private final static boolean isWrite = false;
    /**
     * A ten-thread pool created when the class loads.
     */
    static ExecutorService pool = Executors.newFixedThreadPool(10);

    public static void LogWirte(final String message, final String filename) {

        LogWirte(message, filename, "yyyy-MM-dd");
    }

    public static void LogWriteByHour(final String message, final String filename) {

        LogWirte(message, filename, "yyyy-MM-dd-HH");
    }

    public static void LogWirte(final String message, final String filename, final String patten) {
    }
}
