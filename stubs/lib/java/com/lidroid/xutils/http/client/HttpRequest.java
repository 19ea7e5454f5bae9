/* Replacement for xUtils 2 (com.lidroid.xutils), which no registry serves: one request over HttpURLConnection. */
package com.lidroid.xutils.http.client;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {

    /**
     * Only GET and POST exist in this stub. The xUtils 2 enum also has PUT, DELETE, HEAD, OPTIONS
     * and other methods, so code that names those will not compile against this stub.
     */
    public enum HttpMethod {
        GET, POST
    }

    private static final int TIMEOUT = 15 * 1000;

    private final HttpMethod method;
    private final String url;
    private final RequestParams params;
    private volatile HttpURLConnection conn;

    public HttpRequest(HttpMethod method, String url, RequestParams params) {
        this.method = method;
        this.url = url;
        this.params = params;
    }

    /** 发出请求；from > 0 时从该字节续传。状态码 >= 300 或 I/O 错误抛 HttpException */
    public ResponseStream execute(long from) throws HttpException {
        try {
            // 不传 Proxy，系统属性 http.proxyHost/http.proxyPort 才会生效
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setUseCaches(false);
            conn.setRequestMethod(method.name());
            conn.setRequestProperty("Accept-Encoding", "gzip");
            if (from > 0) {
                conn.setRequestProperty("Range", "bytes=" + from + "-");
            }
            if (method == HttpMethod.POST) {
                (params != null ? params : new RequestParams()).writeTo(conn);
            }
            int code = conn.getResponseCode();
            if (code >= 300) {
                String message = code + " " + conn.getResponseMessage();
                conn.disconnect();
                throw new HttpException(message);
            }
            return new ResponseStream(conn);
        } catch (IOException e) {
            abort();
            throw new HttpException(e);
        }
    }

    /** 中断连接（可从其他线程调用） */
    public void abort() {
        HttpURLConnection c = conn;
        if (c != null) {
            c.disconnect();
        }
    }
}
