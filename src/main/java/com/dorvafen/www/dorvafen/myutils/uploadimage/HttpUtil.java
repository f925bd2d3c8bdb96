/*
 * Builds and sends OkHttp requests (GET with query parameters, URL-encoded form POSTs and
 * multipart uploads) through one shared client. Every request's URL first passes through url(),
 * which can replace the scheme, host and port with those of the backend property and sets the
 * stored access_token as a query parameter. send() enqueues the call, reads the whole body as text
 * on OkHttp's callback thread, and then posts either the text or the IOException to the main
 * thread, where the MyStringCallBack runs. The multipart methods add the form fields before the
 * file parts.
 */
package com.dorvafen.www.dorvafen.myutils.uploadimage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorvafen.www.dorvafen.myutils.commonutils.SPUtils;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's requests to its backend. Every request carries the stored access_token; answers come
 * back on the main thread.
 * <p>
 * The system property {@value #BACKEND_PROPERTY} (say {@code http://127.0.0.1:8080}), when set,
 * replaces the scheme and host of every URL, so that the app talks to another server.
 */
public class HttpUtil {
    public static final String BACKEND_PROPERTY = "dorvafen.backend";

    /**
     * Created lazily on the first getInstance call; it holds no state of its own, since the client
     * and handler are static.
     */
    private static HttpUtil instance;
    /**
     * One client for all requests, so connections and threads are pooled across them; a connect
     * over 15 seconds or a read pause over 30 seconds ends in onFailure.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    /**
     * Bound to the main looper, so callbacks can update views directly.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that two threads making the first call at once still create only one
     * instance.
     */
    public static synchronized HttpUtil getInstance() {
        if (instance == null) instance = new HttpUtil();
        return instance;
    }

    /** The URL as the code names it, with the scheme and host of the backend setting if it is set, and the access_token added. */
    public static HttpUrl url(String url, Context context) {
        // HttpUrl.parse returns null for anything but a full http or https URL, so url has to be
        // absolute.
        HttpUrl parsed = HttpUrl.parse(url);
        String backend = System.getProperty(BACKEND_PROPERTY);
        HttpUrl.Builder builder = parsed.newBuilder();
        if (backend != null && !backend.isEmpty()) {
            HttpUrl base = HttpUrl.parse(backend);
            builder.scheme(base.scheme()).host(base.host()).port(base.port());
        }
        // The empty-string default means that with no stored token no access_token is added.
        // setQueryParameter replaces an access_token already in url rather than adding a second
        // one.
        String token = (String) SPUtils.get(context, "access_token", "");
        if (!token.isEmpty()) builder.setQueryParameter("access_token", token);
        return builder.build();
    }

    /**
     * Static, so a caller can send a Request it built itself; the id passed to the callback is 0
     * on both paths.
     */
    public static void send(Request request, final MyStringCallBack callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                // The body is read here, off the main thread, because string() blocks and consumes
                // the body. A non-2xx status also arrives through this path, with its body text.
                final String body = response.body().string();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResponse(body, 0);
                    }
                });
            }
        });
    }

    public void getRequest(String url, Map<String, String> params, Context context, MyStringCallBack callBack) {
        // addQueryParameter appends and percent-encodes, so a key already in url's query gets a
        // second value rather than being replaced.
        HttpUrl.Builder builder = url(url, context).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        send(new Request.Builder().url(builder.build()).get().build(), callBack);
    }

    /** For callers that hold their parameters as a ready query string (or none). */
    public void getRequest(String url, Object query, Context context, MyStringCallBack callBack) {
        // The query is appended as raw text, with & when url already has a ? and ? otherwise; for
        // example, a.html?x=1 and y=2 give a.html?x=1&y=2. The null cast selects the Map overload.
        getRequest(query == null ? url : url + (url.contains("?") ? "&" : "?") + query, (Map<String, String>) null, context, callBack);
    }

    public void postRequest(String url, Map<String, String> params, Context context, MyStringCallBack callBack) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            // String.valueOf turns a null value into the text "null" instead of failing.
            for (Map.Entry<String, String> entry : params.entrySet()) body.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        send(new Request.Builder().url(url(url, context)).post(body.build()).build(), callBack);
    }

    public void postImageRequest(String url, Map<String, String> params, Context context, String fileKey, String filePath, MyStringCallBack callBack) {
        // Sends the same request as postFileRequest: the fields plus one file part under fileKey.
        postFileRequest(url, params, context, fileKey, filePath, callBack);
    }

    public void postImagesRequest(String url, Map<String, String> params, Context context, String fileKey, List<LocalMedia> medias, MyStringCallBack callBack) {
        MultipartBody.Builder body = multipart(params);
        for (LocalMedia media : medias) {
            // A compressed item is sent from its compressed copy. Every file goes under the same
            // fileKey, so the server gets repeated parts with one name, and an empty list sends
            // only the fields.
            String path = media.isCompressed() ? media.getCompressPath() : media.getPath();
            addFile(body, fileKey, path);
        }
        send(new Request.Builder().url(url(url, context)).post(body.build()).build(), callBack);
    }

    public void postFileRequest(String url, Map<String, String> params, Context context, String fileKey, String filePath, MyStringCallBack callBack) {
        MultipartBody.Builder body = multipart(params);
        addFile(body, fileKey, filePath);
        send(new Request.Builder().url(url(url, context)).post(body.build()).build(), callBack);
    }

    private static MultipartBody.Builder multipart(Map<String, String> params) {
        // The FORM type makes the body multipart/form-data.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) body.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return body;
    }

    private static void addFile(MultipartBody.Builder body, String fileKey, String path) {
        File file = new File(path);
        // Each file is sent as application/octet-stream and named by its last path segment. It is
        // read when the body is written, so it must still exist when the request runs.
        body.addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
    }
}
