/*
 * Customer-service chat screen. It shows the conversation layout under an action bar whose up
 * arrow closes the screen. Its menu either opens the dialer or opens the help questions in
 * WebViewActivity. onCreate first forces the action bar to show its overflow menu, even on devices
 * with a hardware menu key.
 */
package com.prilalix.userinfo.customer;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.webview.WebViewActivity;

import java.lang.reflect.Field;

/**
 *
 * 会话框的界面
 *
 */
public class ConversationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);
        hideOverflowMenuKey();
    }

    private void setupActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable) null);
        actionBar.setTitle(R.string.app_customer);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }

    //强制显示actionbar的菜单
    private void hideOverflowMenuKey() {
        ViewConfiguration configuration;
        Field sHasPermanentMenuKey;
        try {
            // The field is found by reflection and set to false on the configuration for this
            // context; any failure, such as the field not existing, is printed and the menu keeps
            // its default behaviour.
            configuration = ViewConfiguration.get(this);
            sHasPermanentMenuKey = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if (sHasPermanentMenuKey != null) {
                sHasPermanentMenuKey.setAccessible(true);
                boolean flag = false;
                sHasPermanentMenuKey.setBoolean(configuration, flag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.customer_service, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_tel:
                // ACTION_DIAL only opens the dialer with the data filled in; the user still places
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(""));
                startActivity(intent);
                break;
            case R.id.action_qa:
                // Reuses the intent variable declared in the previous case, which works because a
                // switch body is one scope.
                intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", "http://m.help-center.example/dcs/help/Q&A/view/normal_questions.html");
                intent.putExtra("title", "");
                startActivity(intent);
                break;
             default:
                return super.onOptionsItemSelected(menuItem);
        }
        // Handled items return true so the event goes no further.
        return true;
    }


    @Override
    public void initView() {
        setupActionBar();
    }

    @Override
    public void initData() {

    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
