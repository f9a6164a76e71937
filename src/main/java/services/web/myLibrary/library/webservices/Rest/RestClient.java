package services.web.myLibrary.library.webservices.Rest;

import android.util.Log;

import h.h0.a_2;
import h.x;

import java.util.concurrent.TimeUnit;

import k.s;
import k.v.a.h_2;

public class RestClient {
    private static final String TAG = RestClient.class.getName();
    private static RestClient instance = null;
    private x mOkHttpClient;
    private RestService mRestService;

    private RestClient(String baseUrl) {
        // The logging interceptor is configured but never attached to the client
        new a_2().d(a_2.a_3.BODY);
        x.b_2 clientBuilder = new x.b_2();
        // 120 second timeouts
        clientBuilder.e(120L, TimeUnit.SECONDS);
        clientBuilder.f(120L, TimeUnit.SECONDS);
        clientBuilder.h(120L, TimeUnit.SECONDS);
        clientBuilder.g(true);
        this.mOkHttpClient = clientBuilder.b();
        s.b_2 builder = new s.b_2();
        builder.c(baseUrl);
        builder.g(this.mOkHttpClient);
        builder.b(k.w.a.a_2.f());
        builder.a(h_2.d());
        this.mRestService = builder.e().b(RestService.class);
    }

    /**
     * baseUrl takes effect only on the first call. Later calls return the existing instance
     * whatever URL they pass, so call clearInstance first to switch URL.
     */
    public static RestClient getInstance(String baseUrl) {
        if (instance == null) {
            instance = new RestClient(baseUrl);
        }
        return instance;
    }

    /**
     * Drops the reference only; requests already made through the old client are not cancelled
     * here.
     */
    public static void clearInstance() {
        instance = null;
    }

    public void cancelAllRequests() {
        if (this.mOkHttpClient != null) {
            Log.d(TAG, "Cancelling all requests.");
            this.mOkHttpClient.p().a();
        }
    }

    public RestService getRestService() {
        return this.mRestService;
    }
}
