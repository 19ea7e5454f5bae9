/* Replacement for xUtils 2 (com.lidroid.xutils), which no registry serves: an asynchronous request run on a worker thread, its callbacks posted to the main thread. */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class HttpHandler<T> implements Runnable {

    private final HttpRequest request;
    private final String target; // null 时结果为字符串，否则下载到该路径
    private final boolean autoResume;
    private final RequestCallBack<T> callBack;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private long lastLoading;

    public HttpHandler(HttpRequest request, String target, boolean autoResume, RequestCallBack<T> callBack) {
        this.request = request;
        this.target = target;
        this.autoResume = autoResume;
        this.callBack = callBack;
    }

    /** 停止传输，之后不再回调 */
    public void cancel() {
        // After cancel, no callback runs at all, unlike xUtils 2, which calls the callback's
        // onCancelled.
        cancelled = true;
        request.abort();
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        try {
            final Object result = target == null ? readString() : download();
            post(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    callBack.onSuccess(new ResponseInfo<T>((T) result));
                }
            });
        } catch (Exception e) {
            final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(error, error.getMessage());
                }
            });
        } finally {
            request.abort();
        }
    }

    /** 应答按 UTF-8 读出，换行统一为 \n 并去掉首尾空白；无内容 (204) 时为 null */
    private String readString() throws HttpException, IOException {
        ResponseStream in = request.execute(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out, 0);
        return in.getStatusCode() == 204 ? null : out.toString("UTF-8").replaceAll("\r\n?", "\n").trim();
    }

    /**
     * 先写到临时文件，成功后才替换 target，失败时旧文件保持不变。续传用固定的 target.tmp；
     * 否则每次一个临时文件，同一 target 的两次下载互不删除对方的结果
     */
    private File download() throws HttpException, IOException {
        File file = new File(target);
        File dir = file.getAbsoluteFile().getParentFile();
        dir.mkdirs();
        // Data goes to a temporary file and replaces target only once it is complete; xUtils 2
        // writes into the target file itself and resumes by appending to it.
        File temp = autoResume ? new File(target + ".tmp") : File.createTempFile(file.getName(), ".tmp", dir);
        long from = autoResume && temp.exists() ? temp.length() : 0;
        boolean moved = false;
        try {
            ResponseStream in = request.execute(from);
            if (in.getStatusCode() != 206) {
                from = 0;
            }
            OutputStream out = new FileOutputStream(temp, from > 0);
            try {
                copy(in, out, from);
            } finally {
                out.close();
            }
            if (!temp.renameTo(file) && !(file.delete() && temp.renameTo(file))) {
                throw new IOException("cannot move " + temp + " to " + file);
            }
            moved = true;
            return file;
        } finally {
            if (!moved && !autoResume) {
                temp.delete();
            }
        }
    }

    /** 复制应答内容，onLoading 至少间隔 1 秒，首尾各报一次 */
    private void copy(ResponseStream in, OutputStream out, long current) throws IOException {
        long length = in.getContentLength();
        long total = length < 0 ? -1 : length + current;
        loading(total, current, true);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                if (cancelled) {
                    throw new IOException("cancelled");
                }
                out.write(buf, 0, n);
                current += n;
                loading(total, current, false);
            }
        } finally {
            in.close();
        }
        loading(total, current, true);
    }

    /**
     * The interval is fixed at 1 second and isUploading is always false, so upload progress is
     * never reported; xUtils 2 takes the interval from the callback's rate and reports upload
     * progress with isUploading true.
     */
    private void loading(final long total, final long current, boolean force) {
        long now = System.currentTimeMillis();
        if (force || now - lastLoading >= 1000) {
            lastLoading = now;
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onLoading(total, current, false);
                }
            });
        }
    }

    /** 在主线程执行；取消后不再回调 */
    private void post(final Runnable r) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    r.run();
                }
            }
        });
    }
}
