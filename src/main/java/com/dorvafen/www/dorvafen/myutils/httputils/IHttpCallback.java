package com.dorvafen.www.dorvafen.myutils.httputils;

/**
 * Answer of an HttpUtils request, called on the main thread with the body as text.
 */
public interface IHttpCallback {
    void onResponse(String response);
}
