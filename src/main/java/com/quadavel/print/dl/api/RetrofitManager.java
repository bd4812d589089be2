package com.quadavel.print.dl.api;

import com.google.gson.Gson;
import com.quadavel.universal.Const;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The one Retrofit client of the app: OkHttp with the public parameters, the app's own converter
 * and RxJava 2 call adapters.
 *
 * <p>The API host is {@link Const.HTTP#HOST_RELEASE} unless the Java system property
 * {@value #PROP_BASE} names another base URL (ending in "/"), as runs and tests do to reach the
 * local stand-in. ApiInvoker keeps the services it created, so instead of building a new Retrofit
 * the client sends each request that targets the base URL it started with to the base URL the
 * property names at that moment; a test that restarts the stand-in on another port only sets the
 * property again.
 */
public class RetrofitManager {

    /** System property holding the API base URL, e.g. http://127.0.0.1:PORT/api/. */
    public static final String PROP_BASE = "app.api.base";

    /**
     * Created when the class is first used, so builtBase is the property's value at that moment.
     */
    private static final RetrofitManager INSTANCE = new RetrofitManager();

    /**
     * The same Gson serves the converter and toJson, so both map fields the same way.
     */
    private final Gson gson = new Gson();
    private final String builtBase;
    private final Retrofit retrofit;

    private RetrofitManager() {
        builtBase = currentBase();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    String url = request.url().toString();
                    String base = currentBase();
                    // Only URLs under the starting base are rewritten; other absolute URLs pass
                    // through. Example: with the starting base A plus "v1/x", property base B
                    // gives B plus "v1/x".
                    if (!base.equals(builtBase) && url.startsWith(builtBase)) {
                        request = request.newBuilder()
                                .url(HttpUrl.get(base + url.substring(builtBase.length())))
                                .build();
                    }
                    return chain.proceed(request);
                })
                .addInterceptor(new PublicParamInterceptor())
                .build();
        // Retrofit rejects a base URL whose path does not end in "/", so the property must end in
        // one.
        retrofit = new Retrofit.Builder()
                .baseUrl(builtBase)
                .client(client)
                .addConverterFactory(CustomConvertFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    private static String currentBase() {
        return System.getProperty(PROP_BASE, Const.HTTP.HOST_RELEASE);
    }

    public static RetrofitManager getInstance() {
        return INSTANCE;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
