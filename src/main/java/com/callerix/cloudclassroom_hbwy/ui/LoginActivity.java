/*
 * Handles sign-in: it prefills the saved username and decrypted password, checks the fields, posts
 * the credentials with the password DES-encrypted, and saves the reply to a JSON file. It then
 * parses that file and, on success, stores the session and opens the home page. Control runs
 * onClick → doLogin → checkLogin → getLogin, and the HTTP callback then calls getLogindatainfo.
 * The fields username, password, encrypt and target carry values between these steps, so they must
 * be set in that order. Keyboard resizes are posted to InputHandler, which swaps the background
 * and shows or hides the logo.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.Login;
import com.callerix.cloudclassroom_hbwy.bean.User;
import com.callerix.cloudclassroom_hbwy.db.MyDbHelper;
import com.callerix.cloudclassroom_hbwy.tools.AppManager;
import com.callerix.cloudclassroom_hbwy.tools.DesUtil;
import com.callerix.cloudclassroom_hbwy.tools.Encrypt;
import com.callerix.cloudclassroom_hbwy.tools.FileUtil;
import com.callerix.cloudclassroom_hbwy.tools.NetWorkUtil;
import com.callerix.cloudclassroom_hbwy.tools.UIs;
import com.callerix.cloudclassroom_hbwy.view.ResizeLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;

/**
 * The handler is an inner class that holds the activity; the lint warning about that leak is
 * suppressed here.
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity {

    @ViewInject(R.id.et_name)
    EditText et_name;

    @ViewInject(R.id.et_password)
    EditText et_password;

    @ViewInject(R.id.enter)
    ImageView iv_login;

    @ViewInject(R.id.tv_reset_password)
    TextView tv_reset_password;

    /**
     * The "config" preferences hold username, the encrypted password and user_id, all written
     * after a successful login.
     */
    private SharedPreferences sp;

    private String username;
    private String password;

    private ProgressDialog m_Dialog;
    private NetWorkUtil netWorkUtil;

    /**
     * Path of the downloaded login reply; getLogin sets it and getLogindatainfo reads it.
     */
    private String target;

    @ViewInject(R.id.main)
    ResizeLayout layout;

    @ViewInject(R.id.logo)
    ImageView iv_logo;

    /**
     * Created while the activity is built on the main thread, so resize messages are handled on
     * the UI thread.
     */
    private InputHandler mHandler = new InputHandler();

    private static final int BIGGER = 1;
    private static final int SMALLER = 2;
    private static final int MSG_RESIZE = 3;

    private InputMethodManager imm;

    /**
     * Holds the DES form of the password that is both sent to the server and saved to preferences;
     * stays "" if encryption never succeeds.
     */
    private String encrypt = "";
    private String decrypt = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Any open database helper is released before login, so the next user gets a fresh
        // instance.
        MyDbHelper.releaseInstance();
        ViewUtils.inject(this);
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        netWorkUtil = NetWorkUtil.getInstance(this);

        // 重新排版
        layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            public void OnResize(int w, int h, int oldw, int oldh) {
                // The layout is treated as shrunk when it is under 70% of the app height. For
                // example, a height of 1200 against 1920 gives 0.625, which is SMALLER; 1500
                // against 1920 gives 0.78, which stays BIGGER.
                int change = BIGGER;
                if ((double) h / MyApplication.getHeight() < 0.7) {
                    change = SMALLER;
                }
                // The change is posted to mHandler and not applied inside the resize callback.
                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                mHandler.sendMessage(msg);
            }
        });
        // "no" marks a missing preference, so the fields are only filled when a value has been
        // saved before.
        String ed_username = sp.getString("username", "no");
        String ed_password = sp.getString("password", "no");
        if (!ed_username.equals("no")) {
            et_name.setText(ed_username);
        }
        if (!ed_password.equals("no")) {
            try {
                // The saved password is the DES form; if decryption throws, decrypt keeps its
                // earlier value ("" at first) and that is what gets shown.
                decrypt = DesUtil.decrypt(ed_password);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            et_password.setText(decrypt);
        }
    }

    @OnClick({R.id.tv_reset_password, R.id.enter})
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.enter:
                // The keyboard is hidden before logging in.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                doLogin();
                break;

            case R.id.tv_reset_password:
                Intent intent = new Intent(this, RetrievePwCodeActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void doLogin() {
        username = et_name.getText().toString();
        password = et_password.getText().toString();
        // checkLogin shows its own dialog on failure, so nothing more is done here.
        if (checkLogin()) {
            if (netWorkUtil.isNetworkAvailable()) {
                // The login button is disabled until a callback re-enables it, so a second request
                // can't start while one is pending.
                iv_login.setClickable(false);
                // The dialog is indeterminate and cancelable.
                m_Dialog = ProgressDialog.show(this, "请等待...", "正在登录...", true, true);
                getLogin();

            }else {
                UIs.showToast(this, R.string.network_not_available, Toast.LENGTH_SHORT);
            }
        }
    }

    private void getLogin() {
        RequestParams requestParams = new RequestParams();
        try {
            // If encryption throws, encrypt keeps its earlier value and that value is sent.
            encrypt = DesUtil.encrypt(password);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        requestParams.addBodyParameter("username", username);
        requestParams.addBodyParameter("password", encrypt);

        target = MyApplication.getJsonDir() + "/" + "login.json";
        // The reply is written to target and not read from memory; getLogindatainfo parses it from
        // that file.
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://www.classroom.example/tm/device/login.do", target, requestParams, false,
                new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // A finishing activity is left alone, so its dialog and views aren't
                        // touched after it closes.
                        if (LoginActivity.this.isFinishing()) {
                            return;
                        }
                        m_Dialog.dismiss();
                        iv_login.setClickable(true);
                        getLogindatainfo();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (LoginActivity.this.isFinishing()) {
                            return;
                        }
                        m_Dialog.dismiss();
                        iv_login.setClickable(true);
                        UIs.showToast(LoginActivity.this, "登录错误，请重试!", Toast.LENGTH_SHORT);
                    }

                });

    }

    /**
     * 处理登录账号信息
     */
    private void getLogindatainfo() {
        // The reply is read back from the file that the download just wrote.
        String jsonStr = FileUtil.ReadTxtFile(target);
        if (FileUtil.isJson(jsonStr)) {
            Gson gson = new Gson();
            Login login = gson.fromJson(jsonStr, Login.class);

            // Both the login status and the user's own status must be 1; a user status other than
            // 1 means the account is disabled.
            if (login.getStatus() == 1) {
                User user = login.getUser();
                if (user.getStatus() == 1) {
                    try {
                        // If this fails, an error toast is shown but login still goes on.
                        Encrypt.saveUserInfo(this, jsonStr);
                    } catch (Exception e) {
                        UIs.showToast(this, R.string.activite_err, Toast.LENGTH_SHORT);
                    }
                    MyApplication.MUserLogin = login;

                    SharedPreferences.Editor myshare = sp.edit();
                    myshare.putString("username", username);
                    // The encrypted form is saved, which is why onCreate decrypts it when
                    // prefilling.
                    myshare.putString("password", encrypt);
                    myshare.putString("user_id", user.getId() + "");
                    // commit writes at once, so the values are saved before this activity
                    // finishes.
                    myshare.commit();
                    Intent intent = new Intent(this, HomePageActivity.class);
                    startActivity(intent);
                    // Finishing removes the login screen, so Back from the home page won't return
                    // here.
                    finish();
                } else {
                    UIs.showToast(this, "该帐号已停用!", Toast.LENGTH_SHORT);
                }
            } else {
                UIs.showToast(this, "用户名密码错误!", Toast.LENGTH_SHORT);
            }

        } else {
            UIs.showToast(this, "登录错误，请重试!", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Returns true only when both fields are non-empty; the username is checked first. On failure,
     * a dialog's positive button moves focus back to the empty field.
     */
    private boolean checkLogin() {
        if (TextUtils.isEmpty(username)) {
            UIs.callDialogMsgPositiveButton(this, R.string.name_not_null, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    et_name.requestFocus();
                }
            });
        } else if (TextUtils.isEmpty(password)) {
            UIs.callDialogMsgPositiveButton(this, R.string.change_password, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    et_password.requestFocus();
                }
            });
        } else {
            return true;
        }

        return false;
    }

    class InputHandler extends Handler {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RESIZE) {
                // BIGGER restores the full background and the logo; SMALLER uses the other
                // background and removes the logo from the layout.
                if (msg.arg1 == BIGGER) {
                    findViewById(R.id.main).setBackgroundResource(R.drawable.activate_bg_xy);
                    findViewById(R.id.logo).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.main).setBackgroundResource(R.drawable.activate_bg_xys);
                    findViewById(R.id.logo).setVisibility(View.GONE);
                }
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default finish, the whole app is exited through AppManager.
        AppManager.getAppManager().AppExit(this);
    }
}
