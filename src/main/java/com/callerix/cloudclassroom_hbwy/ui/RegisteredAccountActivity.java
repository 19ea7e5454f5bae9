/*
 * Drives the sign-up screen: four text fields share one TextWatcher that enables the register
 * button only when all of them are non-empty. A send-code button posts an SMS request and starts a
 * countdown, and the register button posts the cached field values. Both requests go through
 * NetXutils with this activity as the callback, and onNetSuccess tells them apart by request code.
 * A successful registration opens LoginActivity and closes this screen. The countdown helper, once
 * created, is stopped in onDestroy.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.BaseBean;
import com.callerix.cloudclassroom_hbwy.bean.JSMSBean;
import com.callerix.cloudclassroom_hbwy.utils.CountDownButtonHelper;
import com.callerix.cloudclassroom_hbwy.utils.GsonUtils;
import com.callerix.cloudclassroom_hbwy.utils.StringUtils;
import com.callerix.cloudclassroom_hbwy.utils.ToastUtils;
import com.callerix.cloudclassroom_hbwy.utils.XutilsUtil.NetResultBean;
import com.callerix.cloudclassroom_hbwy.utils.XutilsUtil.NetXutils;
import com.callerix.cloudclassroom_hbwy.utils.XutilsUtil.RequestParamsFactory;

public class RegisteredAccountActivity extends BaseActivity implements TextWatcher {

    /**
     * Request codes come back in NetResultBean.Result.requestCode. They must stay distinct,
     * because onNetSuccess routes every response that is not REQUEST_CODE_MSG to the registration
     * branch.
     */
    public static final int REQUEST_CODE_MSG = 0x1001;
    public static final int REQUEST_CODE_REGISTERED = 0x1002;

    @BindView(R.id.et_user_phone)
    EditText etUserPhone;//用户手机
    @BindView(R.id.et_user_code)
    EditText etUserCode;//验证码
    @BindView(R.id.et_pwd)
    EditText etPwd;//设置密码
    @BindView(R.id.et_username)
    EditText etUserName;//用户名
    @BindView(R.id.tv_send_code)
    TextView tvSendCode;//发送验证码
    @BindView(R.id.tv_registered)
    TextView tvRegistered;

    /**
     * Null until the first send-code request, and replaced by a new helper on each later request.
     */
    CountDownButtonHelper helper;
    /**
     * Cached copies of the four fields. afterTextChanged refreshes them, and checkEdtext refreshes
     * them again just before the registration post.
     */
    private String strUserPhone = "";//手机号
    private String strPhoneCode = "";//手机验证码
    private String strUserName = "";//用户名
    private String strPwd = "";//密码

    @Override
    public int getLayoutId() {
        return R.layout.activity_registered_account;
    }

    @Override
    public void initViewData() {
        tvTitleBar.setText(R.string.login_registered_account);

        // The button starts disabled and drawn at alpha 51 of 255, about 20% opacity, because all
        // fields are empty.
        tvRegistered.setClickable(false);
        tvRegistered.getBackground().setAlpha(51);

        // 设置监听
        etUserPhone.addTextChangedListener(this);
        etUserCode.addTextChangedListener(this);
        etUserName.addTextChangedListener(this);
        etPwd.addTextChangedListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

        // Every edit first disables the button, and afterTextChanged re-enables it only if all
        // fields are filled, so clearing any one field leaves it disabled.
        tvRegistered.setClickable(false);
        tvRegistered.getBackground().setAlpha(51);
    }

    @Override
    public void afterTextChanged(Editable s) {
        strUserPhone = etUserPhone.getText().toString();
        strPhoneCode = etUserCode.getText().toString();
        strUserName = etUserName.getText().toString();
        strPwd = etPwd.getText().toString();
        // Any empty field keeps the button as beforeTextChanged left it. For example, with phone,
        // code and name filled but the password empty, it stays disabled at alpha 51.
        if (strUserPhone.equals("") || strPhoneCode.equals("") || strUserName.equals("") || strPwd.equals("")) {
            // 空
        } else {
            tvRegistered.setClickable(true);
            tvRegistered.getBackground().setAlpha(255);
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_send_code, R.id.tv_registered})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send_code:
                // Acts only while the button shows the set_send_code label, which the countdown's
                // finish listener puts back. Any other text makes the tap do nothing.
                if (tvSendCode.getText().toString().equals(getString(R.string.set_send_code))) {
                    if (StringUtils.checkPhone(etUserPhone.getText().toString())) {
                        TestGetCode();
                    } else {
                        ToastUtils.show(getString(R.string.error_phone));
                    }
                }
                break;
            case R.id.tv_registered:
                // checkEdtext refreshes the cached strings, so the post sends the fields' current
                // text.
                if (checkEdtext()) {
                    NetXutils.instance().post(REQUEST_CODE_REGISTERED, RequestParamsFactory.registeredAccount(interfacesBean.register,
                            strUserPhone, strPhoneCode, strUserName, strPwd), this);
                }
                break;
        }
    }

    // 测试获取验证码
    void TestGetCode() {
        // Builds a new helper for each request, driving tvSendCode with the set_new_send_code
        // text. The finish listener restores the label that onViewClick checks.
        helper = new CountDownButtonHelper(tvSendCode, getResources().getString(R.string.set_new_send_code), 60, 1);
        helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
            @Override
            public void finish() {
                tvSendCode.setText(R.string.set_send_code);
            }
        });
        // The countdown starts before the post, and onNetError does not stop it.
        helper.tvStart();
        NetXutils.instance().post(REQUEST_CODE_MSG, RequestParamsFactory.getSMS(interfacesBean.register_sms, etUserPhone.getText().toString()), this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // helper is still null if no code was ever requested.
        if (helper != null) {
            helper.onStop();
        }
    }

    /**
     * 获取输入框内容
     */
    boolean checkEdtext() {
        // Refreshes the cached strings and returns false with a toast when StringUtils.isEmpty
        // reports any of the four empty. Returning true lets onViewClick post the registration.
        strUserPhone = etUserPhone.getText().toString();
        strPhoneCode = etUserCode.getText().toString();
        strUserName = etUserName.getText().toString();
        strPwd = etPwd.getText().toString();
        if (StringUtils.isEmpty(strUserPhone, strPhoneCode, strUserName, strPwd)) {
            ToastUtils.show(getString(R.string.hint_content_no_empty));
            return false;
        }
        return true;
    }

    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        super.onNetSuccess(result);
        // Any response that is not the SMS request is parsed as the registration result. A status
        // other than 1 in either branch produces no feedback.
        if (result.requestCode == REQUEST_CODE_MSG) {
            JSMSBean bean = GsonUtils.gson().fromJson(result.resultString, JSMSBean.class);
            if (bean.status == 1) {
                String code = bean.sms;
                ToastUtils.show(bean.message);
            }
        } else {
            BaseBean bean = GsonUtils.gson().fromJson(result.resultString, BaseBean.class);
            if (bean.status == 1) {
                ToastUtils.show(bean.message);
                // On status 1 the login screen opens and this one finishes, so pressing back does
                // not return here.
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onNetError(NetResultBean.ResultError e) {
        super.onNetError(e);
        // Every failure, from either request, is shown as a toast of its message.
        ToastUtils.show(e.resultMessage);
    }
}
