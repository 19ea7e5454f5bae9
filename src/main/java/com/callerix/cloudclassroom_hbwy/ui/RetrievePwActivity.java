/*
 * Sets a new password for a phone number checked on the previous screen. mobile and sms arrive as
 * intent extras, and the confirm button is enabled once both password fields are non-empty.
 * Confirm posts mobile, sms and the new password after checking that the two entries match. Any
 * successful response sets RESULT_OK, opens LoginActivity and finishes, which also lets
 * RetrievePwCodeActivity close.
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
import com.callerix.cloudclassroom_hbwy.utils.StringUtils;
import com.callerix.cloudclassroom_hbwy.utils.ToastUtils;
import com.callerix.cloudclassroom_hbwy.utils.XutilsUtil.NetResultBean;
import com.callerix.cloudclassroom_hbwy.utils.XutilsUtil.NetXutils;
import com.callerix.cloudclassroom_hbwy.utils.XutilsUtil.RequestParamsFactory;

public class RetrievePwActivity extends BaseActivity implements TextWatcher {

    /**
     * Echoed back in the network result. onNetSuccess does not check it, since this screen posts
     * only one kind of request.
     */
    public static final int REQUEST_CODE_PW = 0x1001;

    @BindView(R.id.et_new_pwd)
    EditText etNewPWD;//新密码
    @BindView(R.id.et_confirm_pwd)
    EditText etConfirmPWD;//确认密码
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    private String newPWD = "";//新密码
    private String confirmPWD = "";//确认密码
    /**
     * Set from the intent extras in initViewData and passed unchanged to the password request.
     */
    private String sms;
    private String mobile;

    @Override
    public int getLayoutId() {
        return R.layout.activity_retrieve_pw;
    }

    @Override
    public void initViewData() {
        tvTitleBar.setText(R.string.login_retrieve_password);

        // The button starts disabled at alpha 51 of 255 (about 20%) while both fields are empty.
        tvConfirm.setClickable(false);
        tvConfirm.getBackground().setAlpha(51);

        // 设置监听
        etNewPWD.addTextChangedListener(this);
        etConfirmPWD.addTextChangedListener(this);

        //获取上一个界面传来的内容
        mobile = getIntent().getStringExtra("mobile");
        sms = getIntent().getStringExtra("sms");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // Every edit disables the button, and afterTextChanged re-enables it only when both fields
        // are non-empty.
        tvConfirm.setClickable(false);
        tvConfirm.getBackground().setAlpha(51);
    }

    @Override
    public void afterTextChanged(Editable s) {
        newPWD = etNewPWD.getText().toString();//新密码
        confirmPWD = etConfirmPWD.getText().toString();//确认密码
        if (newPWD.equals("") || confirmPWD.equals("")) {
            // 空
        } else {
            tvConfirm.setClickable(true);
            tvConfirm.getBackground().setAlpha(255);
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_confirm})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm:
                // 点击确认按钮
                if (checkPw()) {
                    // newPWD here is the value checkPw has just read from the field.
                    NetXutils.instance().post(REQUEST_CODE_PW, RequestParamsFactory.getBackPassword(interfacesBean.password_getback, mobile, sms, newPWD), this);
                }
                break;
        }
    }

    /**
     * Rejects empty input first, then a mismatch. For example, abc and abd pass the empty check
     * but fail equals and show the mismatch toast.
     */
    boolean checkPw() {
        newPWD = etNewPWD.getText().toString();
        confirmPWD = etConfirmPWD.getText().toString();
        if (StringUtils.isEmpty(newPWD, confirmPWD)) {
            ToastUtils.show(getString(R.string.hint_content_no_empty));
            return false;
        } else if (!newPWD.equals(confirmPWD)) {
            ToastUtils.show(getString(R.string.hint_new_old_pw_atypism));
            return false;
        }
        return true;
    }

    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        super.onNetSuccess(result);
        // The response body is not parsed, so any success counts. RESULT_OK reaches
        // RetrievePwCodeActivity.onActivityResult, which then finishes too.
        setResult(RESULT_OK);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onNetError(NetResultBean.ResultError e) {
        super.onNetError(e);
        // Shows the error message as a toast. The fields keep their text, so confirm can be tapped
        // again.
        ToastUtils.show(e.resultMessage);
    }
}
