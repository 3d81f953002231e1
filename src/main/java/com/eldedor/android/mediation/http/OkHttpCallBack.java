package com.eldedor.android.mediation.http;

/**
 * The answer to one request, on the main thread. T is the type the reply body is decoded into:
 * String for the body as is, any other type from its JSON.
 */
public interface OkHttpCallBack<T> {
    void onError(Exception e);

    void onResponse(int statusCode, T body);
}
