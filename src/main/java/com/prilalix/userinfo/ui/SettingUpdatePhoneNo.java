/*
 * Menu screen with two rows. One opens QDWebViewActivity with webtype 12, and the other opens
 * SettingUpdatePhoneInput. Neither path calls finish, so backing out of either target returns
 * here. The activity itself is the click listener for both rows.
 */
package com.prilalix.userinfo.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.webview.QDWebViewActivity;

public class SettingUpdatePhoneNo extends BaseActivity implements View.OnClickListener{
    RelativeLayout userInfoLayout;
    RelativeLayout phoneLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here. The rows get their click listeners in initViews.
        setContentView(R.layout.activity_update_userinfo);
    }

    /**
     * 初始化Actionbar
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable) null);
        actionBar.setTitle(R.string.userinfo_update);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }

    /**
     * 打开更新手机号页面
     */
    private void openPhoneUpdate(){
        // Started with no extras, because SettingUpdatePhoneInput reads the user code, ticket and
        // old number from preferences.
        startActivity(new Intent(SettingUpdatePhoneNo.this, SettingUpdatePhoneInput.class));
    }

    /**
     * 打开更新证件信息h5页面
     */
    private void openUserInfoWeb(){
        Intent intent = new Intent(getActivity(), QDWebViewActivity.class);
        // webtype is the only extra passed to the web view.
        intent.putExtra("webtype", 12);
        startActivity(intent);
    }

    @Override
    public void initViews() {
        userInfoLayout=(RelativeLayout)findViewById(R.id.rl_setting_update_userinfo);
        phoneLayout=(RelativeLayout)findViewById(R.id.rl_setting_update_phone);

        // Both rows share this activity as their listener, and onClick tells them apart by view
        // id.
        userInfoLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);

        setupActionBar();
    }

    @Override
    public void onLoadData() {

    }

    @Override
    public void onClick(View v) {
        // A click from any other view matches neither case and does nothing.
        switch (v.getId()){
            case R.id.rl_setting_update_userinfo:
                //更新证件信息
                openUserInfoWeb();
                break;
            case R.id.rl_setting_update_phone:
                //更新手机号
                openPhoneUpdate();
                break;
        }
    }

    /**
     * Actionbar返回按钮处理
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = false;
        switch (item.getItemId()) {
            // The up arrow finishes the screen and reports the item as handled. Other items go to
            // the superclass.
            case android.R.id.home:
                finish();
                retval = true;
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause for Umeng analytics tracking of time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
