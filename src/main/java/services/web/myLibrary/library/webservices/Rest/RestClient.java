/*
 * Builds one shared Retrofit RestService on top of an OkHttp client and hands it out through
 * getInstance. The first getInstance call fixes the base URL, and later calls return that same
 * object whatever URL they pass. clearInstance drops the object, so the next call builds a new
 * one. cancelAllRequests works through this client's dispatcher, so it stops only calls made
 * through this instance's RestService.
 */
package services.web.myLibrary.library.webservices.Rest;

import android.util.Log;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {
    private static final String TAG = RestClient.class.getName();
    private static RestClient instance = null;
    private OkHttpClient mOkHttpClient;
    private RestService mRestService;

    private RestClient(String baseUrl) {
        // The logging interceptor is configured but never attached to the client
        new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // 120 second timeouts
        clientBuilder.connectTimeout(120L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(120L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(120L, TimeUnit.SECONDS);
        // Lets OkHttp silently retry a request after certain connection failures, in addition to
        // the 120-second limits above.
        clientBuilder.retryOnConnectionFailure(true);
        this.mOkHttpClient = clientBuilder.build();
        Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit requires the base URL to end in "/" and throws otherwise; endpoint paths such
        // as "product" are resolved relative to it.
        builder.baseUrl(baseUrl);
        builder.client(this.mOkHttpClient);
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        this.mRestService = builder.build().create(RestService.class);
    }

    public static RestClient getInstance(String baseUrl) {
        if (instance == null) {
            instance = new RestClient(baseUrl);
        }
        return instance;
    }

    /**
     * Calls already in flight are not cancelled here; call cancelAllRequests first if they should
     * stop.
     */
    public static void clearInstance() {
        instance = null;
    }

    public void cancelAllRequests() {
        if (this.mOkHttpClient != null) {
            Log.d(TAG, "Cancelling all requests.");
            this.mOkHttpClient.dispatcher().cancelAll();
        }
    }

    public RestService getRestService() {
        return this.mRestService;
    }
}
