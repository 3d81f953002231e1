/*
 * Shared HTTP client for the SDK, built from one OkHttp client with 15 second connect and read
 * timeouts, one Gson and a main-thread Handler. get and post enqueue the request. enqueue decodes
 * the reply on OkHttp's thread and then posts either onResponse or onError to the main thread, so
 * callbacks never run on the network thread. getSync skips all of this and returns the raw
 * Response.
 */
package com.eldedor.android.mediation.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK's HTTP client. GET sends the params as the query; POST sends the body as JSON. The
 * asynchronous calls answer on the main thread with the reply decoded into the callback's type.
 */
public class OkHttpProcessor {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpProcessor sInstance = new OkHttpProcessor();

    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private final Gson mGson = new Gson();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static OkHttpProcessor getInstance() {
        return sInstance;
    }

    public <T> void get(String url, HashMap<String, Object> params, OkHttpCallBack<T> callBack) {
        enqueue(buildGet(url, params), callBack);
    }

    /**
     * Blocks the calling thread, so it must not run on the main thread; the caller owns the
     * returned Response and has to close it.
     */
    public Response getSync(String url, HashMap<String, Object> params) throws Exception {
        return mClient.newCall(buildGet(url, params)).execute();
    }

    public <T> void post(String url, Object body, OkHttpCallBack<T> callBack) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, mGson.toJson(body))).build();
        enqueue(request, callBack);
    }

    private Request buildGet(String url, HashMap<String, Object> params) {
        // The params become query parameters in the map's iteration order, each value turned to
        // text with String.valueOf: {"id": 7, "tag": null} adds id=7 and tag=null, a literal null
        // string.
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                builder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        return new Request.Builder().url(builder.build()).build();
    }

    private <T> void enqueue(Request request, final OkHttpCallBack<T> callBack) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                T value;
                try {
                    // The body is decoded for every status code, errors included; onResponse
                    // carries the code so callers can tell success from failure.
                    value = decode(response.body().string(), callBack);
                } catch (final Exception e) {
                    // A read or decode failure goes through onFailure, so the caller sees onError
                    // on the main thread instead of onResponse; the finally block still closes the
                    // response before the return takes effect.
                    onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
                    return;
                } finally {
                    response.close();
                }
                final T body = value;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResponse(code, body);
                    }
                });
            }
        });
    }

    /**
     * A callback with no type argument, or with String, gets the body as is; an empty body of
     * another type is null.
     */
    @SuppressWarnings("unchecked")
    private <T> T decode(String body, OkHttpCallBack<T> callBack) {
        // The type comes from the callback's own class. An anonymous new
        // OkHttpCallBack<AdvertiseConfigResponseData>() yields that class, and Gson parses into
        // it. A lambda, or a subclass of another callback class, has no such parameterized
        // interface entry and gets the raw String.
        Type type = null;
        for (Type face : callBack.getClass().getGenericInterfaces()) {
            if (face instanceof ParameterizedType && ((ParameterizedType) face).getRawType() == OkHttpCallBack.class) {
                type = ((ParameterizedType) face).getActualTypeArguments()[0];
            }
        }
        if (type == null || type == String.class) {
            return (T) body;
        }
        if (body == null || body.isEmpty()) {
            return null;
        }
        return mGson.fromJson(body, type);
    }
}
