/*
 * Holds the app's one Retrofit client for NetworkRequest in a static field. init builds it and
 * must run before getRequest, which returns null until then; calling init again replaces the
 * client. The server is read from the sj.server property at init time, so the property has to be
 * set before that, as AppHost does. Retrofit requires the base URL to end in '/', as the example
 * value does.
 */
package com.sm.cust.sj.net;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkManager {

    /**
     * System property naming the server to use instead of NetworkRequest.HOST, such as
     * "http://127.0.0.1:8080/". FileUploadManager uploads to the same host when it is set.
     */
    public static final String SERVER = "sj.server";

    private static NetworkManager mInstance;

    private static NetworkRequest mRequest;

    public static NetworkManager getInstance() {
        if (mInstance == null) {
            synchronized (NetworkManager.class) {
                if (mInstance == null) {
                    mInstance = new NetworkManager();
                }
            }
        }
        return mInstance;
    }

    public void init() {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Gson turns reply bodies into NetworkResponse objects, and the RxJava2 adapter lets the
        // request methods return RxJava types, which screens subscribe to and tests read with
        // blockingFirst.
        mRequest = new Retrofit.Builder()
                .baseUrl(System.getProperty(SERVER, NetworkRequest.HOST))
                // Callbacks of enqueued calls touch the views, so they run on the main thread.
                .callbackExecutor(handler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(NetworkRequest.class);
    }

    public static NetworkRequest getRequest() {
        return mRequest;
    }
}
