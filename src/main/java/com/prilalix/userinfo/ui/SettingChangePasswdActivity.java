/*
 * Password change screen: onClick checks the three fields, and only input that passes every check
 * reaches submitPasswordChange, which sends the old and new password together with the stored user
 * code and ticket. initViews finds the fields, limits the two new-password inputs and shows the
 * stored phone number. onCreate binds the confirm button, so confirmButton must already be set by
 * then. The reply goes to listener classes constructed with this activity, after a progress dialog
 * is shown.
 */
package com.prilalix.userinfo.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.umeng.analytics.MobclickAgent;

public class SettingChangePasswdActivity extends BaseActivity implements View.OnClickListener {

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText newPwdAgainEdit;
    private Button confirmButton;
    private TextView phoneText;

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);// 返回键
        actionBar.setDisplayShowHomeEnabled(false);// title
        actionBar.setIcon((Drawable) null);// logo
        actionBar.setTitle(R.string.userinfo_change_password);
        actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ationbar_bg));
    }

    /**
     * Requires confirmButton to be set by initViews first; if it is still null, this throws
     * NullPointerException.
     */
    private void bindListeners() {
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_change_passwd);

        setupActionBar();
        bindListeners();

    }

    /**
     * 动作项选择
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // 返回
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 点击处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_confirm_pwd_change:
            String newPwd = newPwdEdit.getText().toString();
            String newPwdAgain = newPwdAgainEdit.getText().toString();
            String oldPwd = oldPwdEdit.getText().toString();
            // Checks run in order (empty, then length, then match), so only the first failure is
            // shown. Example: old "12345" with new "abcdef" typed twice gives 密码至少6位, because the
            // old value has 5 characters.
            if ("".equals(newPwd) || "".equals(newPwdAgain) || "".equals(oldPwd)) {
                showToast("请勿输入空值");
            } else {
                if (newPwd.length() < 6 || newPwdAgain.length() < 6 || oldPwd.length() < 6) {
                    showToast("密码至少6位");
                } else {
                    // Only the two new entries are compared with each other; nothing compares them
                    // with the old password, so a new password equal to the old one passes.
                    if (newPwd.equals(newPwdAgain)) {
                        submitPasswordChange(newPwd, newPwdAgain, oldPwd);
                    } else {
                        showToast("2次新密码输入不一致");
                    }
                }
            }
            break;

        }
    }

    private void submitPasswordChange(String newPwd, String newPwdAgain, String oldPwd) {
        DialogUtils.showProgress(this, "加载中");

        // Old and new passwords are read again from the edit fields when the request is built, and
        // the repeated entry is not part of the request.
        String req = ParamBuilder.buildChangePasswordRequest(CommonUtils.getAppVersionName(this),
                PrefsUtils.getStringPref(this, getResources().getString(R.string.user_code), ""),
                PrefsUtils.getStringPref(this, getResources().getString(R.string.user_ticket), ""),
                oldPwdEdit.getText().toString(), newPwdEdit.getText().toString());
        VolleyNetwork volleyNetwork = VolleyNetwork.getInstance(this, this.getClass().getName());
        volleyNetwork.setBaseUrl(Constants.apiUrl);
        // The 30000 ms timeout and the base URL are set before sendRequest so that they apply to
        // this request.
        volleyNetwork.setTimeoutMs(30000);
        volleyNetwork.sendRequest(req, new ChangePasswordListener(this), new ChangePasswordErrorListener(this));
    }

    /**
     * 暂停
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 重新显示
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void initViews() {
        confirmButton = (Button) findViewById(R.id.btn_confirm_pwd_change);
        oldPwdEdit = (EditText) findViewById(R.id.et_old_pwd);
        newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
        newPwdAgainEdit = (EditText) findViewById(R.id.et_new_pwd_again);
        phoneText = (TextView) findViewById(R.id.tv_current_info);

        // Only the two new-password fields get the length limit; the old-password field has none.
        CommonUtils.limitInputLength(newPwdEdit);
        CommonUtils.limitInputLength(newPwdAgainEdit);

        // Shows the stored phone number, or an empty text if none was saved.
        phoneText.setText(PrefsUtils.getStringPref(this, getResources().getString(R.string.phone_no), ""));
    }

    @Override
    public void initData() {
    }

}
