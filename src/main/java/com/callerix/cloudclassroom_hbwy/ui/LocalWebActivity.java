/*
 * Shows a web page inside the app. The page URL is chosen from the "name" extra, either a fixed
 * portal path, sometimes with user_id, class_id or user_course_id appended, or a URL passed in the
 * "url" extra. Every finished page load is recorded in urlStack, and the back arrow and hardware
 * back both use that stack, not WebView history, to go back one page or close. JavaScript alert
 * and confirm calls are shown as native dialogs. The study-files page also switches between
 * network and cache-only loading depending on connectivity.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class LocalWebActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_loading;
    private WebView mWebView;
    /**
     * Title shown in the header and the key that selects the URL in findView.
     */
    private String nameID;
    private String url;
    /**
     * Set only for the study-files page; it makes back always close the screen and keeps the cache
     * mode chosen by startWebViewCache.
     */
    private boolean isGoback;
    /**
     * 页面加载地址栈集合
     */
    private ArrayList<String> urlStack = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_web);
        // Read before findView because findView compares it against each page name; a missing
        // "name" extra leaves it null, and the first equals call then throws.
        nameID = getIntent().getStringExtra("name");
        findView();
    }

    private void findView() {
        // Only the class-related pages below use class_id.
        String classId = getIntent().getStringExtra("class_id");
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_edit = (TextView) findViewById(R.id.tv_edit);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_edit.setOnClickListener(this);

        tv_title.setText(nameID);
        mWebView = (WebView) findViewById(R.id.mWebView);
        ll_loading = (LinearLayout) findViewById(R.id.ll_wv_loading);
        // The first match wins; a name that matches none of these leaves url null.
        if (nameID.equals(getString(R.string.home_item04))) {
            url = "http://learning-portal.example/tm/device/info!mobileInfoList.do?info.category_id=notice";
        } else if (nameID.equals(getString(R.string.home_item05))) {
            url = "http://credit-portal.example/portal/index!index.action";
        } else if (nameID.equals(getString(R.string.home_item06))) {
            url = "http://learning-portal.example/tm/device/info!mobileInfoList.do?info.category_id=fileStatute";
        } else if (nameID.equals(getString(R.string.home_item07))) {
            url = "http://learning-portal.example/tm/device/survey.do?user_id=" + user_id;
        } else if (nameID.equals(getString(R.string.home_item08))) {
            url = "http://learning-portal.example/tm/device/stat!bottom.do";
        } else if (nameID.equals(getString(R.string.tv_changjianwenti))) {// 常见问题
            url = "http://learning-portal.example/tm/device/info!helpingDetail.do?info.title=常见问题";
        } else if (nameID.equals(getString(R.string.tv_caozuozhinan))) {// 操作指南
            url = "http://learning-portal.example/tm/information/android.html";
        } else if (nameID.equals(getString(R.string.tv_lianxiwomen))) {// 联系我们
            url = "http://learning-portal.example/tm/device/info!helpingDetail.do?info.title=联系我们";
        } else if (nameID.equals("班级评价")) {
            url = "http://learning-portal.example/tm/device/clazz!appraise.do?class_id=" + classId + "&user_id="
                    + user_id;
        } else if (nameID.equals("查看班级评价")) {
            url = "http://learning-portal.example/tm/device/clazz!detail.do?class_id=" + classId + "&user_id="
                    + user_id;
        } else if (nameID.equals("教学评估")) {
            url = "http://learning-portal.example/tm/device/evaluation.do?class_id=" + classId + "&user_id="
                    + user_id;
        } else if (nameID.equals("考试中心")) {
            url = "http://learning-portal.example/tm/device/exam_user!classExam.do?class_id=" + classId + "&user_id="
                    + user_id;
        } else if (nameID.equals("推荐")) {
            url = getIntent().getStringExtra("url");
        } else if (nameID.equals("课程考试")) {
            // A missing user_course_id extra puts -1 into the query.
            url = "http://learning-portal.example/tm/device/course_exam!start.do?user_course_id=" + getIntent().getIntExtra("user_course_id", -1) + "&user_id=" + user_id;
        } else if (nameID.equals(getString(R.string.studyfiles))) {
            isGoback = true;
            url = "http://learning-portal.example/tm/device/user_record.do?user_id=" + user_id;
            // Runs after mWebView is found and before show_web, which skips its own cache setting
            // because isGoback is now true.
            startWebViewCache();
        } else if (nameID.equals("中国干部网络学院")) {
            url = getIntent().getStringExtra("url");
            // The close button, which finishes the screen, is shown only for this page.
            tv_edit.setText("关闭");
            tv_edit.setVisibility(View.VISIBLE);
        }
        show_web(mWebView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mWebView.getUrl() == null) {// 已载入的页面（含其中的浏览位置）回来时不再重载
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                webviewGoBack();
                break;
            case R.id.tv_edit:// 关闭
                finish();
                break;
        }
    }

    /**
     * Returns only the path part of the URL, so a URL with path /a/b.do and query x=1 yields
     * /a/b.do. A malformed string yields an empty string.
     */
    protected String getUrlPath(String URLString) {
        String result = "";
        URL url = null;
        try {
            url = new URL(URLString);
            result = url.getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Configures the WebView for JavaScript, DOM storage, wide viewport and zoom without on-screen
     * controls, installs the page and dialog clients, then starts loading url.
     */
    public void show_web(final WebView wv) {// 网页设置
        wv.requestFocus();
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = wv.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        if (!isGoback) {// 学习档案页的缓存模式已由 startWebViewCache 按网络选定
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Loading the link in this view and returning true keeps navigation inside the screen, so
        // each page it reaches also passes through onPageFinished.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {// 在本webView里加载网页，不跳到系统自带webview
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This is the only place urlStack grows, so a page that never finishes loading
                // cannot be returned to with the back arrow.
                addUrlStack(url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The WebViewClient default cancels a load that has an SSL error, so such pages do
                // not display.
                super.onReceivedSslError(view, handler, error);
            }
        });

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // The loading overlay is hidden once any page reaches 100 percent.
                if (progress == 100) {
                    ll_loading.setVisibility(View.GONE);
                }
            }

            // 处理javascript中的alert
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle(LocalWebActivity.this.getResources().getString(R.string.app_name))
                        .setMessage(message).setPositiveButton("确定", null);
                builder.setCancelable(false);

                AlertDialog dialog = builder.create();
                dialog.show();

                // The page's script resumes at once, while the dialog stays up until the user taps
                // OK.
                result.confirm();// 按钮没有绑定事件，直接confirm
                return true;
            }

            // 处理javascript中的confirm
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle(LocalWebActivity.this.getResources().getString(R.string.app_name))
                        .setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                result.confirm();
                            }
                        })
                        .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                result.cancel();
                            }
                        });
                // Dismissing the dialog without a button reports cancel to the page, the same as
                // the 取消 button.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
                builder.setCancelable(false);
                return true;
            }
        });

        mWebView.loadUrl(url);
    }

    /**
     * Online it always fetches fresh pages; offline it serves only what is already cached, so the
     * study-files page can still show its last loaded copy.
     */
    void startWebViewCache() {
        if (netWorkUtil.isNetworkAvailable()) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
    }

    /**
     * 地址栈中有两个以上页面且允许回退时，webview回退一页；否则关闭页面
     */
    protected void webviewGoBack() {
        // With stack [A, B] it drops B and goes back to A; with [A], or on the study-files page,
        // it closes the screen.
        if ((urlStack.size() < 2 || isGoback)) {
            finish();
        } else {
            urlStack.remove(urlStack.size() - 1);
            mWebView.goBack();
        }
    }

    /**
     * 若栈中已有该地址，删除其后的所有地址；若没有，将该地址入栈
     */
    protected void addUrlStack(String url) {
        boolean isFindSameUrl = false;
        for (int i = 0; i < urlStack.size(); i++) {
            if (isFindSameUrl) {
                urlStack.remove(i);
                // Stepping the index back after a removal keeps the loop on the element that just
                // moved into slot i.
                i--;
            } else {
                if (urlStack.get(i).equals(url)) {// 含有相同的页面
                    isFindSameUrl = true;
                }
            }
        }
        if (!isFindSameUrl) {
            urlStack.add(url);
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key follows the same stack rule as the back arrow instead of closing
        // the screen at once.
        webviewGoBack();
    }
}
