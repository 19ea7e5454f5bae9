/* Replacement for xUtils 2 (com.lidroid.xutils), which no registry serves: HTTP over HttpURLConnection, asynchronous calls on a small shared pool. */
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    // 所有实例共用，最多同时 3 个请求
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        return start(new HttpHandler<T>(new HttpRequest(method, url, params), null, false, callBack));
    }

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url) throws HttpException {
        return sendSync(method, url, null);
    }

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        return new HttpRequest(method, url, params).execute(0);
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        return download(HttpRequest.HttpMethod.GET, url, target, null, false, callBack);
    }

    public HttpHandler<File> download(HttpRequest.HttpMethod method, String url, String target,
                                      RequestParams params, RequestCallBack<File> callBack) {
        return download(method, url, target, params, false, callBack);
    }

    public HttpHandler<File> download(HttpRequest.HttpMethod method, String url, String target,
                                      RequestParams params, boolean autoResume, RequestCallBack<File> callBack) {
        return start(new HttpHandler<File>(new HttpRequest(method, url, params), target, autoResume, callBack));
    }

    /** 文件总是留在 target（调用方都从 target 读取），autoRename 不改名 */
    public HttpHandler<File> download(HttpRequest.HttpMethod method, String url, String target,
                                      RequestParams params, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        // The autoRename flag is passed to nothing here. In xUtils 2, autoRename set to true
        // renames the finished file to the name the server sends in the response headers.
        return download(method, url, target, params, autoResume, callBack);
    }

    private <T> HttpHandler<T> start(HttpHandler<T> handler) {
        EXECUTOR.execute(handler);
        return handler;
    }
}
