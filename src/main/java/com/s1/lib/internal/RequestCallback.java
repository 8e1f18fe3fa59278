/*
 * Callback for a request's outcome: a result object or a ServerError.
 */
package com.s1.lib.internal;

public interface RequestCallback {
    public void onSuccess(Object result);

    public void onFail(ServerError err);
}
