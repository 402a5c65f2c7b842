/*
 * Process-wide holder for a shared OkHttpClient.Builder and two provider lists that supply
 * Retrofit call-adapter and converter factories. init must run before any getter or
 * addInterceptor, which otherwise throw IllegalStateException; repeated init calls keep existing
 * objects. The builder is given a 10 MB OkHttp HTTP cache under the app cache directory.
 */
package app.net;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class OnionNetwork {
    private static OkHttpClient.Builder clientBuilder;
    private static List<RetrofitBuilderProvider> retrofitBuilderProviders;
    private static List<ClientBuilderProvider> clientProviders;

    /**
     * Interceptors go onto the shared builder, so they apply only to clients built from it after
     * this call.
     */
    public static void addInterceptor(Interceptor interceptor) {
        if (clientBuilder == null) {
            throw new IllegalStateException("Init with OnionNetwork.with(context) first");
        }
        clientBuilder.addInterceptor(interceptor);
    }

    public static Cache createCache(Context context) {
        File cacheDir = new File(context.getCacheDir(), "OnionMath");
        // 10 MB cache
        return new Cache(cacheDir, 10 * 1024 * 1024);
    }

    public static OkHttpClient.Builder getClientBuilder() {
        if (clientBuilder == null) {
            throw new IllegalStateException("Init with OnionNetwork.with(context) first");
        }
        return clientBuilder;
    }

    public static List<RetrofitBuilderProvider> getRetrofitBuilderProviders() {
        if (retrofitBuilderProviders == null) {
            throw new IllegalStateException("Init with OnionNetwork.with(context) first");
        }
        return retrofitBuilderProviders;
    }

    public static List<ClientBuilderProvider> getClientProviders() {
        if (clientProviders == null) {
            throw new IllegalStateException("Init with OnionNetwork.with(context) first");
        }
        return clientProviders;
    }

    /**
     * Each piece is created only if null, so calling init again with another context neither moves
     * the cache directory nor clears registered providers.
     */
    public static void init(Context context) {
        if (clientBuilder == null) {
            clientBuilder = new OkHttpClient.Builder();
            clientBuilder.cache(createCache(context));
        }

        if (retrofitBuilderProviders == null) {
            retrofitBuilderProviders = new ArrayList<>();
        }

        if (clientProviders == null) {
            clientProviders = new ArrayList<>();
        }
    }
}
