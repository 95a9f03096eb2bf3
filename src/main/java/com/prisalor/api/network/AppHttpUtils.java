/*
 * Bridges DataSource's blocking call to an AsyncCallback. Each call starts a new thread for the
 * request and posts the outcome through a main-looper Handler, and a null answer becomes onError.
 */
package com.prisalor.api.network;

import android.os.Handler;
import android.os.Looper;

import com.prisalor.app.AsyncCallback;
import com.prisalor.app.DataSource;

import java.util.Map;

public class AppHttpUtils {
    /**
     * Posts to the app's server off the main thread; the callback is called on the main thread.
     */
    public static void executePostRequest(final String url, final Map<String, String> params, final String signatureKey,
                                          final AsyncCallback<String> callback, final boolean signed) {
        // Built on the calling thread but bound to the main looper, so a post from the worker
        // thread still runs on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = DataSource.getInstance().getData(url, signed, signatureKey, params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // DataSource returns null for any request that fails with an IOException,
                        // so such failures reach onError here with no Throwable.
                        if (data == null) {
                            callback.onError("No answer from " + url, null);
                        } else {
                            callback.onResult(data);
                        }
                    }
                });
            }
        }).start();
    }
}
