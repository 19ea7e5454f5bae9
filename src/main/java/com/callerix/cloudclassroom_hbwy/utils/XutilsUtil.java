/*
 * Wraps the POST requests used by the registration and password-reset screens. A caller builds
 * Params with RequestParamsFactory and passes them to NetXutils.instance().post with a request
 * code. The caller then receives either a Result holding the raw response or a ResultError holding
 * a message for the user. The request code is echoed back, so one callback can serve several
 * requests. The HTTP call goes through NetWorkUtil's client created with the application context.
 */
package com.callerix.cloudclassroom_hbwy.utils;

import android.text.TextUtils;

import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.tools.DesUtil;
import com.callerix.cloudclassroom_hbwy.tools.NetWorkUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册、找回密码页面使用的网络请求封装（基于 NetWorkUtil.getHttp() 的 HttpUtils）
 */
public class XutilsUtil {

    /**
     * 请求结果
     */
    public static class NetResultBean {

        public static class Result {
            /**
             * Echoes the code passed to post, so the callback can tell which request finished.
             */
            public int requestCode;
            /** 服务器返回的原始字符串 */
            public String resultString;

            public Result(int requestCode, String resultString) {
                this.requestCode = requestCode;
                this.resultString = resultString;
            }
        }

        public static class ResultError {
            public int requestCode;
            /** 可直接提示给用户的错误信息 */
            public String resultMessage;

            public ResultError(int requestCode, String resultMessage) {
                this.requestCode = requestCode;
                this.resultMessage = resultMessage;
            }
        }
    }

    /**
     * POST请求：返回JSON且status为1时回调onNetSuccess，其余（网络失败、非JSON、status不为1）回调onNetError
     */
    public static class NetXutils {

        public interface NetCallBack {
            void onNetSuccess(NetResultBean.Result result);

            void onNetError(NetResultBean.ResultError e);
        }

        /**
         * Created lazily on first use; the synchronized accessor lets concurrent first calls
         * create only one instance.
         */
        private static NetXutils instance;

        public static synchronized NetXutils instance() {
            if (instance == null) {
                instance = new NetXutils();
            }
            return instance;
        }

        public void post(final int requestCode, RequestParamsFactory.Params params, final NetCallBack callBack) {
            // An empty URL reports an error at once, and no request is sent.
            if (TextUtils.isEmpty(params.url)) {
                callBack.onNetError(new NetResultBean.ResultError(requestCode, "接口地址获取失败，请稍后再试！"));
                return;
            }
            NetWorkUtil.getInstance(MyApplication.getContext()).getHttp().send(HttpRequest.HttpMethod.POST,
                    params.url, params.params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            try {
                                // A null response becomes an empty string, which raises a
                                // JSONException and takes the server-data-error path, as any
                                // non-JSON body does.
                                JSONObject json = new JSONObject(result == null ? "" : result);
                                // Only status 1 counts as success; a missing status reads as 0 and
                                // becomes an error.
                                if (json.optInt("status") == 1) {
                                    callBack.onNetSuccess(new NetResultBean.Result(requestCode, result));
                                } else {
                                    // The server's own message is passed on when present;
                                    // otherwise a generic retry message is used.
                                    String message = json.optString("message");
                                    callBack.onNetError(new NetResultBean.ResultError(requestCode,
                                            TextUtils.isEmpty(message) ? "操作失败，请重试！" : message));
                                }
                            } catch (JSONException e) {
                                callBack.onNetError(new NetResultBean.ResultError(requestCode, "服务器数据错误，请重试！"));
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Any transport failure is reported as a network-connection error.
                            callBack.onNetError(new NetResultBean.ResultError(requestCode, "请检查网络连接！"));
                        }
                    });
        }
    }

    /**
     * 各接口的请求参数（密码与登录一样经DesUtil加密后提交）
     */
    public static class RequestParamsFactory {

        public static class Params {
            public final String url;
            public final RequestParams params;

            /**
             * Package-private, so only code in this package, such as the factory methods below,
             * creates Params.
             */
            Params(String url, RequestParams params) {
                this.url = url;
                this.params = params;
            }
        }

        /** 获取短信验证码 */
        public static Params getSMS(String url, String mobile) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("mobile", mobile);
            return new Params(url, params);
        }

        /** 注册账号 */
        public static Params registeredAccount(String url, String mobile, String sms, String username, String password) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("mobile", mobile);
            params.addBodyParameter("sms", sms);
            params.addBodyParameter("username", username);
            // Only the password goes through des; the new password in getBackPassword is handled
            // the same way.
            params.addBodyParameter("password", des(password));
            return new Params(url, params);
        }

        /** 通过短信验证码重设密码 */
        public static Params getBackPassword(String url, String mobile, String sms, String newPassword) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("mobile", mobile);
            params.addBodyParameter("sms", sms);
            params.addBodyParameter("password", des(newPassword));
            return new Params(url, params);
        }

        private static String des(String password) {
            try {
                return DesUtil.encrypt(password);
            } catch (Exception e) {
                // Any encryption failure is wrapped in an unchecked exception and thrown to
                // whoever called the factory method, before any request is sent.
                throw new IllegalStateException(e);
            }
        }
    }
}
