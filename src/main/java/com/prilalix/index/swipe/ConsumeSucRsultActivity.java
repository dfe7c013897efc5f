/*
 * Shows a successful transaction, collects an optional cardholder signature and prints a slip on a
 * Bluetooth printer. initViews must run before loadIntentData because it loads userCode, which the
 * printer preference keys append, and creates the views and printHandler. loadIntentData reads the
 * response and signature extras, may connect the printer, decodes the signature at a
 * printer-dependent size, then calls bindViews. Printing, signature upload and the final exit are
 * coordinated through printHandler, a main-looper PrintMessageHandler that receives codes 5 and 6,
 * together with the print, submit and upload worker classes. The package-private fields autoSubmit
 * and printFlag are only read here and steer which path the print and submit buttons take.
 */
package com.prilalix.index.swipe;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.prilalix.userinfo.bluetooth.BluetoothPrinter;
import com.prilalix.xqd.IndexActivity;
import com.prilalix.xqd.QDPayPluginApp;
import com.prilalix.xqd.common.sign.SignActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**消费结果页面
 *
 */
public class ConsumeSucRsultActivity extends BaseActivity implements View.OnClickListener {

    private TextView payMoneyText, orderNoText, cardNumberText, bankNameText, timeText, openMsgText, closeMsgText, userCodeText, userNameText, statusText,
            activityNoticeText, signContentText;
    private RelativeLayout infoLayout,signLayout;
    private ImageView signImage;
    /**
     * Starts as an empty object; if parsing throws, it stays that way, so openSignActivity can
     * still serialise it.
     */
    private JSONObject resultJson;
    private String amount = "";
    /**
     * Client order number from "客户端订单号_输出"; it is sent with the signature upload to tie the image
     * to the order.
     */
    private String merchantOrderNo = "";
    String userCode = "";
    private String userTicket = "";
    private String userName = "";
    /**
     * signBitmap is the full decode shown on screen; printBitmap is the copy decodeScaledBitmap
     * produces for the printed slip.
     */
    private Bitmap signBitmap,printBitmap;
    /**
     * A null userSignature means no signature, which lets "提交" go straight to IndexActivity.
     * responseText must hold JSON with a "结果列表" string before printTransactionSlip runs.
     */
    String userSignature="",responseText;
    /**
     * Stays empty unless the saved device JSON yields "打印机名字"; an empty value is treated as a
     * non-VMP model.
     */
    private String printerModel="";
    /**
     * Saved printer record, keyed by the default-device preference name plus userCode, so each
     * user keeps a separate printer.
     */
    String bluetoothDeviceInfo;
    /**
     * Never assigned in this class. With autoSubmit false, print and submit upload the signature
     * first. printFlag false makes printAndSubmit start a print thread; true makes it start the
     * submit thread.
     */
    boolean autoSubmit, printFlag;
    BluetoothPrinter printer;
    Button submitButton,printButton;
    /**
     * Handler that the printer and worker threads message; this class itself sends codes 5 and 6.
     */
    Handler printHandler;
    private String addInfo;
    private int reqType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consume_suc_result);
    }

    /**
     * 加载小票打印
     */
    private synchronized void startPrintThread(boolean submitFlag) {
        // The lock is held only while the thread starts. submitFlag is true when called from
        // printAndSubmit and false when called from connectPrinter.
        new ConsumePrintThread(this,submitFlag).start();
    }

    /**
     * 初始化action bar
     */
    private void initActionBar() {
        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable)null);
        actionBar.setTitle(R.string.app_name);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Request 11 is the signing screen opened by openSignActivity. A reply with a file path
        // replaces both bitmaps and the preview; one without a path only updates userSignature.
        if (requestCode == 11  && resultCode == RESULT_OK) {
            userSignature =data.getStringExtra("usersignature");
            String filePath = data.getStringExtra("filePath");
            if (filePath != null && !"".equals(filePath)) {
                signBitmap = CommonUtils.decodeFileBitmap(filePath);
                try {
                    // A missing or non-JSON device record throws here and leaves printerModel
                    // unchanged.
                    printerModel = new JSONObject(bluetoothDeviceInfo).getString("打印机名字");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The height argument depends on the model name: 150 when it contains "VMP", and
                // 68 otherwise, including an empty name.
                if (printerModel.contains("VMP")) {
                    printBitmap = CommonUtils.decodeScaledBitmap(filePath, 322, 150);
                } else {
                    printBitmap = CommonUtils.decodeScaledBitmap(filePath, 322, 68);
                }

                signImage.setImageBitmap(signBitmap);
            }
        } else if (requestCode == 100  && resultCode == RESULT_OK) {
            printHandler.sendEmptyMessage(6);
        }
    }

    /**
     * Walks the "结果列表" array, stored as a JSON string inside responseText, and prints one block
     * per item chosen by its "title". "title" prints the heading and a blank line; "-" prints a
     * rule; an empty title prints the content followed by blank lines; "持卡人签名" prints the scaled
     * signature, but only when printBitmap is non-null; "持卡人存根" prints the title alone; anything
     * else prints "title: content". A JSON error ends the loop at that item, and earlier items
     * have already been sent to the printer.
     */
    final void printTransactionSlip() {
        JSONArray jsonArray = null;
        try {
            JSONObject resultObject = new JSONObject(responseText);
            String resultStr = resultObject.getString("结果列表");
            jsonArray = new JSONArray(resultStr);
            JSONObject item;
            for (int i = 0; i < jsonArray.length(); i++) {
                item = (JSONObject)jsonArray.get(i);
                if ("title".equals(item.getString("title"))) {
                    printer.printFormattedText("\n交易凭证 \n", 0, 14, 13, 15, 4, 6);
                    //空一行
                    printer.printStyledText("\n", 0, 14, 13, 3, 5);
                }else if ("-".equals(item.getString("title"))) {
                    printer.printText("\n--------------------", 14, 13);
                }else if ("".equals(item.getString("title"))) {
                    printer.printText(" \n"
                                    +item.getString("content"), 14, 13);
                    printer.printText("\n", 14, 13);
                    printer.printAlignedText("\n", 0, 14, 13);
                    printer.printText("\n", 14, 13);
                    printer.printText("\n", 14, 13);
                }else if ("持卡人签名".equals(item.getString("title"))) {
                    if (printBitmap != null) {
                        printer.printText("\n" + item.getString("title") + "：\n", 14, 13);
                        printer.printImage(printBitmap);
                    }
                }else if ("持卡人存根".equals(item.getString("title"))) {
                    printer.printText("\n" + item.getString("title"), 14, 13);
                } else {
                    printer.printText("\n" + item.getString("title") + ": "
                                    + item.getString("content"), 14, 13);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a ConsumePrintStatusThread; printAndSubmit calls it when printFlag is already set.
     */
    final void startSubmitThread() {
        new ConsumePrintStatusThread(this).start();
    }

    /**
     * Does nothing while printer is null, that is, until connectPrinter has run. Otherwise it
     * posts message 5, then either prints with submitFlag true or goes straight to the submit
     * thread.
     */
    final void printAndSubmit() {
        if (printer != null) {
            printHandler.sendEmptyMessage(5);
            if (!printFlag) {
                startPrintThread(true);
            } else {
                startSubmitThread();
            }
        }
    }

    /**
     * Request code 11 ties the reply to onActivityResult. The whole response JSON is forwarded,
     * and "onBack" is set true.
     */
    private void openSignActivity() {
        /** 跳转到 签名页面 */
        Intent intent = new Intent();
        intent.setClass(ConsumeSucRsultActivity.this, SignActivity.class);
        intent.putExtra("response", resultJson.toString());
        intent.putExtra("onBack", true);
        startActivityForResult(intent, 11);
    }

    /**
     * Configures the shared BluetoothPrinter with printHandler and this activity, so initViews
     * must have created the handler first. If Bluetooth is off, it only asks the adapter to enable
     * and prints nothing; otherwise it starts a print thread at once with submitFlag false.
     */
    private void connectPrinter() {
        printer = BluetoothPrinter.getInstance();
        printer.setHandler(printHandler);
        printer.setContext(this);
        printer.setHandler(printHandler);
        if (!printer.isBluetoothEnabled()) {
            BluetoothAdapter.getDefaultAdapter().enable();
        } else {
            startPrintThread(false);

        }
    }

    @Override
    public void initViews() {
        initActionBar();
        // userCode has to be set here because the printer preference keys, both below and in
        // loadIntentData, append it.
        userCode = PrefsUtils.getStringPref(getContext(), getContext().getString(R.string.user_code), "");
        userTicket = PrefsUtils.getStringPref(getContext(), getContext().getString(R.string.user_ticket), "");
        userName = PrefsUtils.getStringPref(getContext(), getContext().getString(R.string.user_name), "");
        bluetoothDeviceInfo = PrefsUtils.getStringPref(this,this.getString(R.string.default_bluetooth_device)+userCode, "");
        CommonUtils.logMessage("Consume blueDeviceMacInfo = " + bluetoothDeviceInfo);
        signImage = (ImageView) findViewById(R.id.iv_sign);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        printButton = (Button) findViewById(R.id.btn_print);
        // Hidden by default; bindViews reveals it only for request type 601 when a printer record
        // is saved.
        printButton.setVisibility(View.GONE);
        printButton.setOnClickListener(this);
        signContentText = (TextView) findViewById(R.id.tv_sign_content);
        payMoneyText = (TextView) findViewById(R.id.tv_pay_money);
        openMsgText = (TextView) findViewById(R.id.tv_open_msg);
        closeMsgText = (TextView) findViewById(R.id.tv_close_msg);
        userNameText = (TextView) findViewById(R.id.tv_userName_content);
        userCodeText = (TextView) findViewById(R.id.tv_userCode_content);
        cardNumberText = (TextView) findViewById(R.id.tv_card_content);
        bankNameText = (TextView) findViewById(R.id.tv_bank_name_content);
        statusText = (TextView) findViewById(R.id.tv_consume_status);
        orderNoText = (TextView) findViewById(R.id.tv_order_no_content);
        timeText = (TextView) findViewById(R.id.tv_time_content);
        infoLayout = (RelativeLayout) findViewById(R.id.rl_info);
        signLayout = (RelativeLayout) findViewById(R.id.rl_commond_pay_sign);
        // The detail block starts collapsed; the open and close labels toggle it in onClick.
        infoLayout.setVisibility(View.GONE);
        closeMsgText.setVisibility(View.GONE);
        activityNoticeText = (TextView) findViewById(R.id.tv_activity_notice);
        // Same cutoff check as on the failure screen: the notice disappears once the fixed date
        // has passed.
        if (CommonUtils.isDateBeforeToday("2015/12/31")) {
            activityNoticeText.setVisibility(View.GONE);
        } else {
            activityNoticeText.setVisibility(View.VISIBLE);
        }
        openMsgText.setOnClickListener(this);
        closeMsgText.setOnClickListener(this);
        signContentText.setOnClickListener(this);

        // Built on the main looper, so messages sent from printing threads are handled on the UI
        // thread.
        printHandler = new PrintMessageHandler(this, getMainLooper());
    }

    @Override
    public void bindViews() {
        payMoneyText.setText("￥" + amount);
        // signBitmap may still be null here, which leaves the preview empty.
        signImage.setImageBitmap(signBitmap);
        userNameText.setText(userName);
        userCodeText.setText(userCode);
        try {
            // The card number is masked by maskCardNo with arguments 6 and 4. A missing key skips
            // everything after it; for example, no "卡名称_输出" leaves bank, order number and time
            // unset.
            cardNumberText.setText(CommonUtils.maskCardNo(resultJson.getString("卡号_输出"),6,4));
            bankNameText.setText(resultJson.getString("卡名称_输出"));
            orderNoText.setText(resultJson.getString("订单号_输出"));
            timeText.setText(resultJson.getString("修改时间"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (reqType == 601 && bluetoothDeviceInfo != null && !"".equals(bluetoothDeviceInfo)) {
            printButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadIntentData() {
        String autoNonAutoMode = PrefsUtils.getStringPref(this, this.getString(R.string.bluetooth_print_auto_nonauto)
                +userCode, this.getString(R.string.bluetooth_print_device_non_auto));
        String blueDeviceMacInfo = PrefsUtils.getStringPref(getApplicationContext(), this.getString(R.string.default_bluetooth_device)
                +userCode, "");
        // The mode preference falls back to the non-auto string. The printer connects in auto
        // mode, or whenever any device record is saved for this user.
        if (this.getString(R.string.bluetooth_print_device_auto).equals(autoNonAutoMode) || !"".equals(blueDeviceMacInfo)) {
            connectPrinter();
        }
        // A missing extra defaults to 0, so the print button stays hidden.
        reqType = getIntent().getIntExtra("reqType", 0);
        String response = getIntent().getStringExtra("response");
        addInfo = getIntent().getStringExtra("addInfo");
        userSignature = getIntent().getStringExtra("usersignature");
        String filePath = getIntent().getStringExtra("filePath");

        // With neither a signature value nor a file, the signature block is hidden and the status
        // reads success; otherwise the layout's status text remains.
        if (userSignature == null && filePath == null) {
            signLayout.setVisibility(View.GONE);
            statusText.setText("交易成功");
        }
        resultJson = new JSONObject();
        try {
            // A null response is parsed as "", which throws, leaving the empty object from the
            // line above.
            resultJson = new JSONObject(response == null ? "" : response);
            amount = resultJson.getString("金额_输出");
            merchantOrderNo = resultJson.getString("客户端订单号_输出");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonUtils.logMessage("结果页 filePath:"+filePath);
        // Repeats the onActivityResult decode for a signature captured before this screen,
        // re-reading the device preference into a local copy.
        if (filePath != null && !"".equals(filePath)) {
            signBitmap = CommonUtils.decodeFileBitmap(filePath);
            String blueDeviceMacInfo2 = PrefsUtils.getStringPref(getApplicationContext(), this.getString(R.string.default_bluetooth_device)
                    +userCode, "");
            CommonUtils.logMessage("blueDeviceMacInfo:"+blueDeviceMacInfo2);
            try {
                printerModel = new JSONObject(blueDeviceMacInfo2).getString("打印机名字");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (printerModel.contains("VMP")) {
                printBitmap = CommonUtils.decodeScaledBitmap(filePath, 322, 150);
            } else {
                printBitmap = CommonUtils.decodeScaledBitmap(filePath, 322, 68);
            }
        }
        bindViews();
    }

    /**
     * Disconnects the printer if one was set up, then opens IndexActivity without finishing this
     * screen.
     */
    final void returnToIndex() {
        if (printer != null) {
            printer.disconnect();
        }
        Intent intent = new Intent(ConsumeSucRsultActivity.this, IndexActivity.class);
        startActivity(intent);
    }


    /**
     * Shows a progress dialog, then posts the signature name with userCode and merchantOrderNo.
     * The terminal type becomes smallSpiritName on a case-insensitive match and mposName for any
     * other value, including null. submitFlag is handed to both listeners, which decide what
     * follows the upload.
     */
    public void uploadSignature(String imageName,boolean submitFlag) {
        DialogUtils.showProgress(this, "加载中");
        QDPayPluginApp appEx = (QDPayPluginApp) getApplication();
        String appName = appEx.getCurrentTerminalType();// 判断是否是mpos 还是 小灵通
        if (Constants.smallSpiritName.equalsIgnoreCase(appName)) {
            appName = Constants.smallSpiritName;
        } else {
            appName = Constants.mposName;
        }
        String req = ParamBuilder.getSignUploadParam(appName, userCode, merchantOrderNo,imageName);
        VolleyNetwork network = VolleyNetwork.getInstance(this, this.getClass().getName());
        CommonUtils.logMessage("req：" + req);
        network.setBaseUrl(Constants.apiUrl);
        network.setTimeoutMs(60 * 1000);
        network.sendRequest(req, new ConsumeSignResponseListener(this,submitFlag), new UploadSignErrorListener(this,submitFlag));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sign_content://添加签名
                openSignActivity();
                break;
            case R.id.tv_open_msg:
                infoLayout.setVisibility(View.VISIBLE);
                closeMsgText.setVisibility(View.VISIBLE);
                openMsgText.setVisibility(View.GONE);
                break;
            case R.id.tv_close_msg:
                infoLayout.setVisibility(View.GONE);
                closeMsgText.setVisibility(View.GONE);
                openMsgText.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_print://打印
                // Hides the add-signature label and disables the button before any work starts, so
                // a second tap cannot start another print.
                signContentText.setVisibility(View.INVISIBLE);
                printButton.setEnabled(false);
                printButton.setBackgroundColor(getResources().getColor(R.color.clicked_button_bg));

                // Without autoSubmit the signature is uploaded first with submitFlag false; with
                // it, printing goes through printAndSubmit.
                if (!autoSubmit) {
                    uploadSignature(userSignature,false);
                } else {
                    printAndSubmit();
                }
                break;
            case R.id.btn_submit://提交
                // The branches are checked in order. The "zijinguiji" marker wins even when a
                // signature exists; then a null signature goes home; then autoSubmit off uploads
                // with submitFlag true; autoSubmit on goes home directly.
                submitButton.setEnabled(false);
                submitButton.setBackgroundColor(getResources().getColor(R.color.clicked_button_bg));
                if (addInfo != null && addInfo.indexOf("zijinguiji") != -1) {
                    finishWithResult();
                } else if (userSignature == null) {
                    returnToIndex();
                } else if (!autoSubmit) {
                    uploadSignature(userSignature,true);
                } else {
                    returnToIndex();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns RESULT_OK with an empty Intent and closes this screen.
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
        // Consumes the back key release so the superclass's default back handling is not reached.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
