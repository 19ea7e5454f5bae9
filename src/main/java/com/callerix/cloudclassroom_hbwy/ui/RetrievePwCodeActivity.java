/*
 * First step of password recovery: the user enters a phone number, requests an SMS code (with a
 * countdown on the send button), and types the code. Next passes the phone and code to
 * RetrievePwActivity, started for result with request code 0. This screen finishes with RESULT_OK
 * when that screen reports success. Only the SMS request goes through the network callbacks here,
 * and onDestroy stops the helper if a countdown was started.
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
import com.callerix.cloudclassroom_hbwy.bean.JSMSBean;
import com.callerix.cloudclassroom_hbwy.utils.CountDownButtonHelper;
import com.callerix.cloudclassroom_hbwy.utils.GsonUtils;
import com.callerix.cloudclassroom_hbwy.utils.StringUtils;
import com.callerix.cloudclassroom_hbwy.utils.ToastUtils;
import com.callerix.cloudclassroom_hbwy.utils.XutilsUtil.NetResultBean;
import com.callerix.cloudclassroom_hbwy.utils.XutilsUtil.NetXutils;
import com.callerix.cloudclassroom_hbwy.utils.XutilsUtil.RequestParamsFactory;

public class RetrievePwCodeActivity extends BaseActivity implements TextWatcher {
    /**
     * Request code for the SMS post, matched in onNetSuccess.
     */
    public static final int REQUEST_CODE_MSG = 0x1001;

    @BindView(R.id.et_user_phone)
    EditText etUserPhone;//用户手机
    @BindView(R.id.et_user_code)
    EditText etPhoneCode;//用户手机验证码
    @BindView(R.id.tv_next)
    TextView tvNext;
    @BindView(R.id.tv_send_code)
    TextView tvSendCode;

    /**
     * Never assigned after initialisation; onNetSuccess declares its own local code.
     */
    private String code = "";//验证码
    /**
     * Cached by afterTextChanged and forwarded as extras by the next button.
     */
    private String userPhone = "";//手机号
    private String userPhoneCode = "";//手机验证码

    /**
     * Null until the first code request, and replaced by each new one.
     */
    CountDownButtonHelper helper;

    @Override
    public int getLayoutId() {
        return R.layout.activity_retrieve_pw_code;
    }

    @Override
    public void initViewData() {
        tvTitleBar.setText(R.string.login_retrieve_password);

        // Next starts disabled at alpha 51 of 255 (about 20%) until both fields hold text.
        tvNext.setClickable(false);
        tvNext.getBackground().setAlpha(51);

        // 设置监听
        etUserPhone.addTextChangedListener(this);
        etPhoneCode.addTextChangedListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Each edit disables next first, and afterTextChanged restores it only when both fields
        // are filled.
        tvNext.setClickable(false);
        tvNext.getBackground().setAlpha(51);
    }

    @Override
    public void afterTextChanged(Editable s) {
        userPhone = etUserPhone.getText().toString();//用户手机
        userPhoneCode = etPhoneCode.getText().toString();//用户用户手机验证码
        // If either field is empty, next stays disabled.
        if (userPhone.equals("") || userPhoneCode.equals("")) {
            // 空
        } else {
            tvNext.setClickable(true);
            tvNext.getBackground().setAlpha(255);
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_next, R.id.tv_send_code})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_next:
                // Forwards the values cached at the last afterTextChanged. Request code 0 is the
                // value that onActivityResult checks.
                Intent intent = new Intent(RetrievePwCodeActivity.this, RetrievePwActivity.class);
                intent.putExtra("mobile", userPhone);
                intent.putExtra("sms", userPhoneCode);
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_send_code:
                // Ignores taps unless the button shows the set_send_code label, which the
                // countdown's finish listener restores.
                if (tvSendCode.getText().toString().equals(getString(R.string.set_send_code))) {
                    if (StringUtils.checkPhone(etUserPhone.getText().toString())) {
                        TestGetCode();
                    } else {
                        ToastUtils.show(getString(R.string.error_phone));
                    }
                }
                break;
        }
    }

    // 获取验证码
    void TestGetCode() {
        // Creates a fresh helper for each request. The finish listener resets the label, so the
        // guard in onViewClick lets the next tap through.
        helper = new CountDownButtonHelper(tvSendCode, getResources().getString(R.string.set_new_send_code), 60, 1);
        helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
            @Override
            public void finish() {
                tvSendCode.setText(getString(R.string.set_send_code));
            }
        });
        helper.tvStart();
        // Posts to the get_sms endpoint, whereas registration uses register_sms.
        NetXutils.instance().post(REQUEST_CODE_MSG, RequestParamsFactory.getSMS(interfacesBean.get_sms, etUserPhone.getText().toString()), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // helper is null when no code was ever requested.
        if (helper != null) {
            helper.onStop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the request-0 launch closes this screen. Any other result, such as a
        // back press in RetrievePwActivity, leaves the user here.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        super.onNetSuccess(result);
        // With status 1 the server message is toasted; any other status shows nothing.
        if (result.requestCode == REQUEST_CODE_MSG) {
            JSMSBean bean = GsonUtils.gson().fromJson(result.resultString, JSMSBean.class);
            if (bean.status == 1) {
                String code = bean.sms;
                ToastUtils.show(bean.message);
            }
        }
    }

    @Override
    public void onNetError(NetResultBean.ResultError e) {
        super.onNetError(e);
        // Toasts the message of any failed request.
        ToastUtils.show(e.resultMessage);
    }
}
