/*
 * Shows a transaction whose outcome is unknown and lets the user query it again or open the
 * dialer. loadIntentData keeps the identifiers and amount from the launching Intent; the refresh
 * button sends them through queryOrder, or through queryCardOrder for request types 607 and 608.
 * handleQueryResult and handleResultWithType route a query reply to the failure screen, the
 * success screen, ReceiptPhoneNumActivity or IndexActivity. When addInfo contains "zijinguiji",
 * the failure and success screens are started for a result with request code 10. A RESULT_OK reply
 * is then passed on to this screen's caller together with pendingResponse.
 */
package com.prilalix.index.swipe;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.xqd.IndexActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费未知状态页面
 */
public class ConsumeUnKnowRsultActivity extends BaseActivity implements View.OnClickListener {


    private String amount = "";
    /**
     * Filled for bindViews, but messageText is hidden in initViews, so the reason never shows.
     */
    private String resultDesc = "";
    private String userCode = "";
    private String userTicket = "";
    private String userName = "";
    /**
     * currentSn, uuid and cardNo come straight from the Intent and are sent unchanged with every
     * refresh query.
     */
    private String currentSn;
    private TextView payMoneyText, messageText;
    private Button serviceButton, refreshButton;
    private JSONObject responseJson;
    /**
     * Defaults to 602. Values 607 and 608 select the pay-amount key and queryCardOrder; 610
     * selects the success screen in handleQueryResult.
     */
    private int reqType;
    private String uuid;
    private String cardNo;
    private String addInfo;
    /**
     * Response saved when a result screen is started for a result; it is returned to this screen's
     * caller once that screen reports RESULT_OK.
     */
    private String pendingResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consume_unkonw_result);
    }

    @Override
    public void initViews() {
        initActionBar();
        payMoneyText = (TextView) findViewById(R.id.tv_payMoney);
        messageText = (TextView) findViewById(R.id.tv_msg);
        // The reason line stays hidden, though bindViews still fills it.
        messageText.setVisibility(View.GONE);
        refreshButton = (Button) findViewById(R.id.btn_refresh);
        serviceButton = (Button) findViewById(R.id.btn_service);
        serviceButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    @Override
    public void bindViews() {
        payMoneyText.setText("￥" + amount);
        messageText.setText("原因：" + resultDesc);
    }

    @Override
    public void loadIntentData() {
        userCode = PrefsUtils.getStringPref(getContext(), getContext().getString(R.string.user_code), "");
        userTicket = PrefsUtils.getStringPref(getContext(), getContext().getString(R.string.user_ticket), "");
        userName = PrefsUtils.getStringPref(getContext(), getContext().getString(R.string.user_name), "");

        String response = getIntent().getStringExtra("response");
        currentSn = getIntent().getStringExtra("currentSn");
        uuid = getIntent().getStringExtra("uuid");
        cardNo = getIntent().getStringExtra("cardNo");
        reqType = getIntent().getIntExtra("reqType",602);
        addInfo = getIntent().getStringExtra("addInfo");
        // As on the failure screen, a missing key stops parsing early; for example, without "结果描述"
        // the amount stays empty and bindViews shows "￥" alone.
        try {
            responseJson = new JSONObject(response);
            CommonUtils.logMessage("responseJobj:" + responseJson);
            resultDesc = responseJson.getString("结果描述");
            if (reqType == 607 || reqType == 608) {
                amount = responseJson.getString("支付金额_输出");
            } else {
                amount = responseJson.getString("金额_输出");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bindViews();
    }

    /**
     * 消费未知重刷
     * 重试请求 查询订单状态接口
     */
    public void queryOrder() {
        DialogUtils.showProgress(this, "加载中");
        // The terminal name is fixed to smallSpiritName. Replies go to
        // ConsumeUnknownResponseListener or ConsumeUnknownErrorListener.
        String req = ParamBuilder.getConsumeStatusParam(this, Constants.smallSpiritName, uuid, currentSn, cardNo,amount);
        VolleyNetwork network = VolleyNetwork.getInstance(this, this.getClass().getName());
        CommonUtils.logMessage("req：" + req);
        network.setBaseUrl(Constants.apiUrl);
        network.setTimeoutMs(60 * 1000);
        network.sendRequest(req, new ConsumeUnknownResponseListener(this), new ConsumeUnknownErrorListener(this));
    }

    /**
     * 重刷功能 查询订单（607、608 类型）
     */
    public void queryCardOrder() {
        DialogUtils.showProgress(this, "加载中");
        // Sends the same identifiers as queryOrder, but through a different ParamBuilder method,
        // with replies going to TransferResponseListener and TransferErrorListener.
        String req = ParamBuilder.getWechatScanCancelParam(this, Constants.smallSpiritName, uuid, currentSn, cardNo, "" + amount);
        VolleyNetwork network = VolleyNetwork.getInstance(this, this.getClass().getName());
        CommonUtils.logMessage("req：" + req);
        network.setBaseUrl(Constants.apiUrl);
        network.setTimeoutMs(60 * 1000);
        network.sendRequest(req, new TransferResponseListener(this), new TransferErrorListener(this));
    }

    /**
     * Routes a reply by "结果", then "订单状态". Any result other than "1" goes to the failure screen.
     * Status "0" leaves this screen as it is. "-1", or any unlisted status, fails. "1" with a
     * non-empty order number opens the success screen for request type 610 and
     * ReceiptPhoneNumActivity otherwise. For example, result "1", status "1" and order "" counts
     * as a failure. A missing key aborts routing, and nothing happens.
     */
    public void handleQueryResult(JSONObject result) {
        try {
            String resultCode = result.getString("结果");
            if ("1".equals(resultCode)) {
                resultCode = result.getString("订单状态");
                String orderNo = result.getString("订单号_输出");
                if ("0".equals(resultCode)) {   //未知
                } else if ("-1".equals(resultCode)) {   //失败
                    toConsumeFailResult(result);
                } else if ("1".equals(resultCode) && !"".equals(orderNo)) {    //成功
                    if (reqType == 610) {
                        toSuccessResult(result);
                    } else {
                        toPhoneNumResult(result);//转推送号码验证
                    }
                } else {
                    toConsumeFailResult(result);
                }
            } else {
                toConsumeFailResult(result);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 中转推送手机号界面
     */
    private void toPhoneNumResult(JSONObject result) {
        // Started without a result request, whatever addInfo holds, so this screen stays open
        // beneath it.
        Intent intent = new Intent();
        intent.putExtra("response", result.toString());
        intent.putExtra("uuid", uuid);
        intent.putExtra("reqType", reqType);
        intent.setClass(ConsumeUnKnowRsultActivity.this, ReceiptPhoneNumActivity.class);
        startActivity(intent);
    }

    private void dialServicePhone() {
        // ACTION_DIAL only fills in the dialer; the user still has to place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:4000000000"));
        startActivity(intent);
    }

    private void initActionBar() {
        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable)null);
        actionBar.setTitle(R.string.app_name);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }

    /**
     * Reads all three keys before branching, so a reply missing "订单状态" or "订单号_输出" is dropped even
     * when "结果" is not "1". On success it opens IndexActivity with "params" built for "transfer"
     * or, for any other type, by the remain builder, adds "backType", and finishes. Failures go to
     * the failure screen, and status "0" changes nothing.
     */
    public void handleResultWithType(String type, JSONObject result) {
        try {
            String resultCode = result.getString("结果");
            String orderStatus = result.getString("订单状态");
            String orderNo = result.getString("订单号_输出");
            if ("1".equals(resultCode)) {
                if ("0".equals(orderStatus)) {   //未知
                } else if ("-1".equals(orderStatus)) {   //失败
                    toConsumeFailResult(result);
                } else if ("1".equals(orderStatus) && !"".equals(orderNo)) {    //成功
                    Intent intent = new Intent(ConsumeUnKnowRsultActivity.this, IndexActivity.class);
                    if ("transfer".equals(type)) {
                        intent.putExtra("params", CommonUtils.buildTransferResultJson(result));
                    } else {
                        intent.putExtra("params", CommonUtils.buildRemainResultJson(result));
                    }
                    intent.putExtra("backType", type);
                    startActivity(intent);
                    finish();
                } else {
                    toConsumeFailResult(result);
                }
            } else {  //失败
                toConsumeFailResult(result);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到消费失败页面
     */
    private void toConsumeFailResult(JSONObject result) {
        // With the "zijinguiji" marker, the failure screen is started for a result with request 10
        // and the response is kept in pendingResponse; otherwise it is started plainly and this
        // screen stays underneath.
        CommonUtils.logMessage("toConsumeFailResult");
        Intent intent = new Intent();
        intent.putExtra("response", result.toString());
        intent.putExtra("reqType", reqType);
        intent.setClass(ConsumeUnKnowRsultActivity.this, ConsumeFailRsultActivity.class);
        if (addInfo != null) {
            if (addInfo.indexOf("zijinguiji") != -1) {
                pendingResponse = result.toString();
                startActivityForResult(intent, 10);
            } else {
                startActivity(intent);
            }
        } else {
            startActivity(intent);
        }
    }

    /**
     * 跳转到消费成功页面
     */
    private void toSuccessResult(JSONObject result) {
        // Same launch rule as toConsumeFailResult, targeting ConsumeSucRsultActivity; it passes
        // only "response" and "reqType".
        Intent intent = new Intent();
        intent.putExtra("response", result.toString());
        intent.putExtra("reqType", reqType);
        intent.setClass(ConsumeUnKnowRsultActivity.this, ConsumeSucRsultActivity.class);
        if (addInfo != null) {
            if (addInfo.indexOf("zijinguiji") != -1) {
                pendingResponse = result.toString();
                startActivityForResult(intent, 10);
            } else {
                startActivity(intent);
            }
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any reply for request 10 finishes this screen; only RESULT_OK also hands pendingResponse
        // to the caller. For example, the failure screen's finishWithResult closes both screens in
        // turn.
        if (requestCode == 10) {
            if(resultCode == RESULT_OK){
                Intent intent = new Intent();
                intent.putExtra("response", pendingResponse);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_service:// 拨打客服热线
                dialServicePhone();
                break;
            case R.id.btn_refresh: // 刷新刷卡操作
                // Request types 607 and 608 use queryCardOrder; all others use queryOrder.
                if (reqType == 608 || reqType == 607) {
                    queryCardOrder();
                } else {
                    queryOrder();
                }
                break;
            default:
                break;
        }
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
        // the screen is left through a query result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
