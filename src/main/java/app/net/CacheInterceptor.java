/*
 * Serves GET responses from a disk cache, the network or both, with the strategy chosen per
 * request by a numeric CACHE header. intercept reads the CACHE, REQUEST_TAG and MAX_AGE_TAG
 * headers, strips the first two and dispatches; non-GET requests and unknown modes go straight
 * down the chain. Successful network bodies are stored as Gson-serialized CacheEntry objects in
 * CacheManager under an MD5 of URL plus tag. Cache reads produce a synthetic 200 response while
 * the entry is younger than maxAgeMillis, otherwise an empty 400.
 */
package app.net;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.ByteString;

/**
 * 基于请求的缓存拦截器，支持按照用户定制的策略进行拦截
 */
public class CacheInterceptor implements Interceptor {

    /**
     * Stored form of a cached body: the raw text plus the wall-clock millis at which it was
     * captured.
     */
    public static class CacheEntry {
        private String body;
        private long timestamp;

        public static CacheEntry of(String body) {
            CacheEntry cacheEntry = new CacheEntry();
            cacheEntry.body = body;
            cacheEntry.timestamp = System.currentTimeMillis();
            return cacheEntry;
        }
    }


    private final static String TAG = "CacheInterceptor";//网络缓存拦截器
    private final CacheManager cacheManager;
    ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * Entry lifetime in milliseconds, default 300000; one value shared by all requests,
     * overwritten by applyMaxAge and kept for later requests that carry no MAX_AGE_TAG.
     */
    private long maxAgeMillis = 5 * 60 * 1000L;

    public CacheInterceptor(Context context) {
        this.cacheManager = new CacheManager(context);
    }

    private static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * -1 disables expiry; with 300000, an entry saved at t is fresh at t+300000 and expired at
     * t+300001, as the test is strictly greater.
     */
    private static boolean isExpired(long timestamp, long maxStale) {
        if (maxStale == -1) return false;
        return System.currentTimeMillis() - timestamp > maxStale;
    }

    /**
     * Hex MD5 of the UTF-8 bytes, 32 lowercase characters; MD5 and UTF-8 are mandatory on Java
     * platforms, so the checked exceptions are treated as impossible.
     */
    private static String md5(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(string.getBytes("UTF-8"));
            return ByteString.of(bytes).hex();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Missing or empty REQUEST_TAG gives the empty string, so untagged requests to one URL share a
     * slot.
     */
    private String getRequestTag(Request request) {
        String header = request.header("REQUEST_TAG");
        if (!isEmpty(header)) return header;
        return "";
    }

    private static String cacheKey(Request request, String tag) {
        // For tag "a" the hashed text is the URL followed by " tag:a"; untagged keys end in "
        // tag:".
        String key = request.url().toString() + " tag:" + tag;
        return md5(key);
    }

    /**
     * 1 => 只从本地缓存中获取
     * 2 => 只从服务器中获取
     * 3 => 先从本地缓存中获取，获取不到，再从服务器中拿
     * 4 => 网络优先（先请求服务器，服务器获取不到，再拿本地缓存的）
     * 5 => 缓存优先（先从本地缓存中获取，同时异步请求服务器将本地缓存中的数据更新掉）
     */
    public int getCacheMode(Request request) {
        try {
            String header = request.header("CACHE");
            // Missing header means mode 0; a value like "abc" throws, is logged and also gives 0,
            // which intercept treats as pass-through.
            if (isEmpty(header)) return 0;
            return Integer.parseInt(header);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return 0;
    }

    public void applyMaxAge(Request request) {
        try {
            String header = request.header("MAX_AGE_TAG");
            if (isEmpty(header)) return;
            // Value is in milliseconds, e.g. "60000" keeps entries one minute and "-1" disables
            // expiry; a non-numeric value is logged and the previous max age stays.
            maxAgeMillis = Integer.parseInt(header);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Used after connection failures: the cached body is read to a string and rebuilt with its
     * media type; on a miss the empty 400 from readLocalCache passes through.
     */
    private Response fallbackToCache(Request request, String tag) throws IOException {
        Response cacheResponse = readLocalCache(request, tag);
        String content = cacheResponse.body().string();
        MediaType contentType = cacheResponse.body().contentType();
        Response.Builder builder = cacheResponse.newBuilder();
        builder.body(ResponseBody.create(contentType, content));
        return builder.build();
    }

    /**
     * Runs requestRemoteOnly on the pool so the cache is refreshed without blocking the caller;
     * the response is only logged and IOExceptions are logged and dropped.
     */
    private void refreshCacheAsync(Interceptor.Chain chain, String tag, Request request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Response newResponse = requestRemoteOnly(chain, request, tag);
                    Log.e(TAG, "asyncRefreshCache " + newResponse.toString());
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * The body is read fully, cached only on a 2xx status, and rebuilt from the string because an
     * OkHttp body can be consumed only once.
     */
    private Response requestRemoteOnly(Interceptor.Chain chain, Request request, String tag) throws IOException {
        Log.d(TAG, "requestRemoteOnly");
        Response response = chain.proceed(request);
        String content = response.body().string();
        if (response.isSuccessful()) {
            String cacheJson = new com.google.gson.Gson().toJson(CacheEntry.of(content));
            cacheManager.put(cacheKey(request, tag), cacheJson);
        }
        Response.Builder builder = response.newBuilder();
        builder.body(ResponseBody.create(response.body().contentType(), content));
        return builder.build();
    }

    /**
     * A non-2xx reply is replaced by readLocalCache; connect, unknown-host and timeout failures
     * fall back to the cache, while other IOExceptions reach the caller.
     */
    private Response requestRemoteFirst(Interceptor.Chain chain, Request request, String tag) throws IOException {
        Log.d(TAG, "requestRemoteFirst");
        try {
            Response response = chain.proceed(request);
            String content = response.body().string();
            MediaType contentType = response.body().contentType();
            if (!response.isSuccessful()) {
                //远程请求失败，使用本地缓存
                return readLocalCache(request, tag);
            } else {
                String cacheJson = new com.google.gson.Gson().toJson(CacheEntry.of(content));
                cacheManager.put(cacheKey(request, tag), cacheJson);
            }
            Response.Builder builder = response.newBuilder();
            builder.body(ResponseBody.create(contentType, content));
            return builder.build();
        } catch (ConnectException e) {
            return fallbackToCache(request, tag);
        } catch (UnknownHostException e) {
            return fallbackToCache(request, tag);
        } catch (SocketTimeoutException e) {
            return fallbackToCache(request, tag);
        }
    }

    /**
     * A miss or expired entry costs one network call, whose result is returned whatever its status
     * and cached only on 2xx.
     */
    private Response requestRemoteIfMissing(Interceptor.Chain chain, Request request, String tag) throws IOException {
        Response cacheResponse = readLocalCache(request, tag);
        // Returns the cached response as is when cacheResponse.isSuccessful() holds; otherwise asks the
        // network.
        if (cacheResponse.isSuccessful()) return cacheResponse;
        Response response = chain.proceed(request);
        String content = response.body().string();
        //远程请求成功，则更新缓存
        if (response.isSuccessful()) {
            String cacheJson = new com.google.gson.Gson().toJson(CacheEntry.of(content));
            cacheManager.put(cacheKey(request, tag), cacheJson);
        }
        Log.d(TAG, "request server complete");
        Response.Builder builder = response.newBuilder();
        builder.body(ResponseBody.create(response.body().contentType(), content));
        return builder.build();
    }

    /**
     * No network access: callers tell hit from miss by isSuccessful, since a fresh entry becomes
     * code 200 with message "Cache is enable" and anything else code 400 with an empty body.
     */
    private Response readLocalCache(Request request, String tag) {
        String cacheJson = cacheManager.get(cacheKey(request, tag));
        if (!isEmpty(cacheJson)) {
            CacheEntry cacheEntry = new com.google.gson.Gson().fromJson(cacheJson, CacheEntry.class);
            if (!isExpired(cacheEntry.timestamp, maxAgeMillis)) {
                Log.d(TAG, "request local cache success");
                Response.Builder builder = new Response.Builder();
                builder.request(request);
                // JSON media type is fixed because CacheEntry keeps no content type.
                builder.body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), cacheEntry.body));
                builder.protocol(Protocol.HTTP_2);
                builder.message("Cache is enable");
                builder.code(200);
                return builder.build();
            }
        }

        Log.d(TAG, "request local cache fail");
        Response.Builder builder = new Response.Builder();
        builder.request(request);
        builder.body(okhttp3.internal.Util.EMPTY_RESPONSE);
        builder.protocol(Protocol.HTTP_2);
        builder.message("No cache is enable");
        builder.code(400);
        return builder.build();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Cache headers must be read here, before withoutCacheTags strips them from the outgoing
        // request.
        int cacheMode = getCacheMode(chain.request());
        String requestTag = getRequestTag(chain.request());
        applyMaxAge(chain.request());
        Request request = withoutCacheTags(chain.request());
        String method = request.method();

        if (!method.equals("GET")) {
            return chain.proceed(request);
        }

        switch (cacheMode) {
            case 1:
                return readLocalCache(request, requestTag);
            case 2:
                return requestRemoteOnly(chain, request, requestTag);
            case 3:
                return requestRemoteIfMissing(chain, request, requestTag);
            case 4:
                return requestRemoteFirst(chain, request, requestTag);
            case 5:
                // Starts a background refresh, then answers from a fresh cache entry or, on a
                // miss, with a second, blocking network call.
                refreshCacheAsync(chain, requestTag, request);
                return requestRemoteIfMissing(chain, request, requestTag);
            default:
                return chain.proceed(request);
        }
    }

    // Drops the internal CACHE and REQUEST_TAG headers before the request goes out
    public Request withoutCacheTags(Request request) {
        return request.newBuilder().removeHeader("CACHE")
                .removeHeader("REQUEST_TAG")
                .build();
    }
}
