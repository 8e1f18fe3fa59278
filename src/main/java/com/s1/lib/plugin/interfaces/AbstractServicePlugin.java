/*
 * No-op base for service plugins: each download, push, analytics, game-log and payment-record call
 * is accepted and dropped, so a subclass overrides only the calls it handles. Nothing is stored,
 * so a download listener registered here is never called back.
 */
package com.s1.lib.plugin.interfaces;

import com.s1.lib.plugin.Plugin;

public abstract class AbstractServicePlugin extends Plugin implements ServicePluginInterface {
    @Override
    public void download(String downloadUrl, String savePath,
                         String pkg, int version, String refer, int retryCount, String tag) {

    }

    /**
     * The two download overloads differ in order (refer, retryCount, tag versus tag, refer), and
     * overriding one leaves the other a no-op.
     */
    @Override
    public void download(String downloadUrl, String savePath,
                         String pkg, int version, String tag, String refer) {

    }

    @Override
    public void registerDownloadListener(DownloadListener downloadListener) {

    }

    @Override
    public void push(int pluginId, String key, String value, String pkg, String className) {

    }

    @Override
    public void adAnalysis(int type, String data) {

    }

    @Override
    public void adAnalysis(int type, String data, String userId) {

    }

    @Override
    public void updateGameLog(String gameId, String gameName,
                              String messageTpye, String message) {

    }

    @Override
    public void recordPayment(String transId, String billNo) {

    }
}
