package com.dorvafen.www.dorvafen.myutils.httputils;

import android.content.Context;
import android.widget.Toast;

import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A form POST whose body the caller writes as {@code a=b&c=d}; sent through HttpUtil, so it carries
 * the stored access_token and follows the backend setting.
 */
public class HttpUtils {
    private final String url;
    private final String body;
    private final Context context;
    private final IHttpCallback callback;
    private final boolean needLogin;

    private HttpUtils(String url, String body, Context context, IHttpCallback callback, boolean needLogin) {
        this.url = url;
        this.body = body;
        this.context = context;
        this.callback = callback;
        this.needLogin = needLogin;
    }

    /**
     * @param needLogin whether the request is made for a logged-in user; a screen of a user who is not logged in yet sends no token
     */
    public static HttpUtils getHttpUtil(String url, String body, Context context, IHttpCallback callback, boolean needLogin) {
        return new HttpUtils(url, body, context, callback, needLogin);
    }

    public void httpPost() {
        okhttp3.HttpUrl httpUrl = HttpUtil.url(url, context);
        if (!needLogin) httpUrl = httpUrl.newBuilder().removeAllQueryParameters("access_token").build();
        Request request = new Request.Builder().url(httpUrl)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), body)).build();
        HttpUtil.send(request, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(context, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                callback.onResponse(response);
            }
        });
    }
}
