/* Replacement for xUtils 2 (com.lidroid.xutils), which no registry serves: callbacks of an asynchronous request, run on the main thread. */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /** total 为 Content-Length（未知时 -1），current 为已收到的字节数 */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
