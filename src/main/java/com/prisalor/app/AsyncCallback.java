/*
 * Reports the outcome of async work: a result, or a reason with an optional cause.
 */
package com.prisalor.app;

public interface AsyncCallback<T> {
    void onResult(T result);

    void onError(String reason, Throwable e);
}
