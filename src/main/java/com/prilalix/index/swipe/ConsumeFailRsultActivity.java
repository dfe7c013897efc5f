/*
 * Shows a failed transaction using a JSON response passed in the launching Intent: the amount and
 * the failure description. loadIntentData reads the "response", "reqType" and "addInfo" extras. It
 * pulls the description and an amount whose key depends on the request type, then calls bindViews
 * to fill the views created in initViews. One button finishes the screen; the other opens
 * IndexActivity, or, when addInfo contains "zijinguiji", returns RESULT_OK to the caller instead.
 */
package com.prilalix.index.swipe;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.xqd.IndexActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费失败页面
 */
public class ConsumeFailRsultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Failure text taken from "结果描述"; stays empty if the response cannot be parsed.
     */
    private String reason = "";
    /**
     * Read from "支付金额_输出" for request types 607 and 608 and from "金额_输出" for all others.
     */
    private String amount = "";
    private TextView payMoneyText, messageText, activityNoticeText, statusText;
    private Button indexButton, againButton;
    private JSONObject responseJson;
    private int reqType;
    private String addInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consume_fail_result);
    }

    private void initActionBar() {
        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable)null);
        actionBar.setTitle(R.string.app_name);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }

    @Override
    public void initViews() {
        initActionBar();
        payMoneyText = (TextView) findViewById(R.id.tv_payMoney);
        messageText = (TextView) findViewById(R.id.tv_msg);
        statusText = (TextView) findViewById(R.id.tv_consume_status);
        indexButton = (Button) findViewById(R.id.btn_index);
        againButton = (Button) findViewById(R.id.btn_again);
        activityNoticeText = (TextView) findViewById(R.id.tv_activity_notice);
        // The activity notice shows only until the fixed cutoff date has passed.
        if (CommonUtils.isDateBeforeToday("2015/12/31")) {
            activityNoticeText.setVisibility(View.GONE);
        } else {
            activityNoticeText.setVisibility(View.VISIBLE);
        }
        indexButton.setOnClickListener(this);
        againButton.setOnClickListener(this);
    }

    @Override
    public void bindViews() {
        payMoneyText.setText("￥" + amount);
        messageText.setText("原因：" + reason);

        // For every request type except 601 the status label is overwritten; with 601 it keeps the
        // layout's text.
        if (reqType != 601) {
            statusText.setText("交易失败");
        }
        // Uses the same marker test as backToIndex, so the label reads "返回" exactly when pressing
        // the button returns a result to the caller.
        if (addInfo != null) {
            if (addInfo.indexOf("zijinguiji") != -1) {
                indexButton.setText("返回");
            }
        }
    }

    @Override
    public void loadIntentData() {
        String response = getIntent().getStringExtra("response");
        CommonUtils.logMessage("response:"+response);
        // A missing extra defaults to 610, which takes the "金额_输出" branch below.
        reqType = getIntent().getIntExtra("reqType",610);
        // Parsing stops at the first missing key. For example, without "结果描述" the amount is never
        // read, both fields keep their empty defaults, and bindViews still runs.
        try {
            responseJson = new JSONObject(response);
            CommonUtils.logMessage("responseJobj:" + responseJson);
            reason = responseJson.getString("结果描述");
            if (reqType == 607 || reqType == 608) {
                amount = responseJson.getString("支付金额_输出");
            } else {
                amount = responseJson.getString("金额_输出");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addInfo = getIntent().getStringExtra("addInfo");
        // bindViews writes to the views, so initViews must already have run.
        bindViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_index:
                backToIndex();
                break;
            case R.id.btn_again:
                // "Again" only finishes, revealing whatever activity started this one.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * A null or marker-free addInfo opens IndexActivity without finishing this screen; otherwise
     * finishWithResult ends it.
     */
    private void backToIndex() {
        if (addInfo == null || addInfo.indexOf("zijinguiji") == -1) {
            Intent intent = new Intent(ConsumeFailRsultActivity.this, IndexActivity.class);
            startActivity(intent);
        } else {
            finishWithResult();
        }
    }

    /**
     * The caller gets RESULT_OK with an empty Intent. ConsumeUnKnowRsultActivity starts this
     * screen with request code 10 in the marker case and then finishes with its pending response.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the back key release so the superclass's default back handling is not reached;
        // the screen is left through its buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
