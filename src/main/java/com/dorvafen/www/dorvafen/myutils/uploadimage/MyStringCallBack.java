package com.dorvafen.www.dorvafen.myutils.uploadimage;

import okhttp3.Call;

/**
 * Answer of an HttpUtil request, called on the main thread: the body as text, or the failure.
 */
public class MyStringCallBack {

    public void onError(Call call, Exception e, int id) {
        e.printStackTrace();
    }

    public void onResponse(String response, int id) {
    }
}
