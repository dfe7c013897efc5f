/*
 * Scans for nearby mPOS card readers over Bluetooth, lists the ones not already bound, connects to
 * the one the user picks, waits for confirmation on the reader's own keypad, then sends a bind
 * request to the server and shows the result. initViews creates the shared connector and calls
 * enableBluetoothAndScan, which either waits for Bluetooth to switch on or takes the single scan
 * permit and starts a worker thread that ends up in scanDevices. Worker threads report back by
 * posting numeric codes to uiHandler, which drives the view methods here. Reader callbacks arrive
 * in handleBluetoothMessage, where bindState and bindConfirmPending decide whether a confirmation
 * prompt or a bind request follows. The Mpos* helper classes receive this activity and call its
 * package-visible members.
 */
package com.prilalix.userinfo.ui;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.bluetooth.BluetoothConnector;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.log.LogUploader;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.widget.PowerImageView;
import com.prilalix.widget.RippleBackground;
import com.prilalix.widget.SearchDevicesView;
import com.prilalix.xqd.IndexActivity;
import com.prilalix.xqd.common.bean.ResponseInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

/**
 * 绑定M-POS
 */
public class MposBindingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so one connector is shared by every instance of this activity until releaseBluetooth
     * nulls it; initBluetoothManager builds a new one only while this is null.
     */
    static BluetoothConnector btDevice = null;
    //声明绑定设备
    private String userTicket = "";
    /**
     * Replaced in onCreate by the "agentno" extra; used only when building the bind request.
     */
    private String agentNo = "";
    private RelativeLayout scanLayout;//扫描中界面(包括雷达动画)
    private LinearLayout unbindingRootLayout;//绑定失败主布局：包括重新扫描和直接回首页两个按钮
    private ImageView statusIcon;//连接设备的显示状态图标
    TextView statusText;//连接设备的显示状态描述
    private TextView promptText;
    LinearLayout deviceListLayout;//显示扫描到设备的列表
    Button refreshButton;//重新扫描按钮

    private JSONObject requestJson = new JSONObject();
    private RippleBackground rippleView;
    private SearchDevicesView radarView;

    /**
     * Assigned only by sendBindRequest; requestDeviceInfo uses a local variable of the same name
     * instead.
     */
    private VolleyNetwork requestClient;//网络请求响应类

    private LinearLayout resultLayout, bindingLayout;//绑定结果布局：包括绑定成功布局和绑定失败布局；

    private ImageView resultIcon;
    private Button primaryButton, secondaryButton;
    private TextView resultText, deviceNumberText;
    /**
     * Cleared at the start of each scan and filled from the "SN" key of a 0xAA00 report; it is
     * sent as the serial in the bind request.
     */
    String snNumber = "";//绑定设备的SN号
    android.support.v7.app.ActionBar actionBar;
    /**
     * Set by connectDevice before the connect thread starts, so the later bind request carries the
     * MAC of the reader actually chosen.
     */
    private String deviceMac = "";
    /**
     * Replaced with a new list on every scan; each entry keeps the normalized name in value1, an
     * empty value2 and the MAC in value3.
     */
    private List<ResponseInfo> foundDevices = new ArrayList<ResponseInfo>();
    /**
     * Replaced in onCreate by the "listsn" extra; any found device whose normalized name contains
     * a non-empty entry is left out of the list shown.
     */
    List<String> snFilters = new ArrayList<String>();
    /**
     * One permit: a scan starts only if tryAcquire succeeds, so a second request while a scan is
     * running is ignored, and scanDevices hands the permit back before it returns.
     */
    Semaphore scanPermit = new Semaphore(1);
    /**
     * Joined from the reader's SV, HV, GV and DV values with "|", e.g. "1", "2", "3", "4" gives
     * "1|2|3|4"; a missing key appears as "null".
     */
    private String posVersion = "";//当前绑定设备的版本号
    /**
     * Set when the reader is asked to show its bind prompt; a 0xAA09 agree sends the bind request
     * only while this is true. Both rescan buttons clear it.
     */
    boolean bindConfirmPending = false;//是否等待用户确认
    /**
     * exitBinding reports RESULT_OK to the caller only while this is true; both rescan paths reset
     * it to false.
     */
    boolean resultOk = false;//绑定是否成功
    /**
     * Values used here are "none", "SEND", "LOADING" and "CANCEL"; only while it equals "none"
     * (ignoring case) does a version report start the on-reader confirmation step.
     */
    String bindState = "none";
    /**
     * Created on first use and reused by showBindConfirmDialog; dismissDialog nulls it so the next
     * call creates a fresh one.
     */
    Dialog popupDialog;//弹出的alert dialog;
    /**
     * Read from preferences in onCreate with "" as the default; used in log uploads and in the
     * device-info request.
     */
    String userCode = "";


    /**
     * Bound to the main looper so the scan and connect threads can post codes (1, 2, 3, 4 and
     * 10000 in this file) and have the view changes run on the UI thread.
     */
    Handler uiHandler = new MposMessageHandler(this, Looper.getMainLooper());

    /**
     * 释放蓝牙资源
     */
    private void releaseBluetooth() {
        // Deactivates, closes and nulls the shared connector so the next initBluetoothManager
        // builds a fresh one; a second call does nothing beyond the log line because of the null
        // check.
        CommonUtils.logMessage("关闭 btDev");
        if (btDevice != null) {
            btDevice.setActive(false);
            btDevice.close();
            btDevice = null;
        }
    }

    /**
     * 停用蓝牙设备
     */
    final void disconnectBluetooth() {
        // Unlike releaseBluetooth, this keeps the connector instance and only marks it inactive,
        // so a later scan can reuse it without calling init again.
        CommonUtils.logMessage("关闭 btDev");
        if (btDevice != null) {
            btDevice.setActive(false);
        }
    }

    /**
     * 获取设备信息
     */
    @SuppressWarnings("deprecation")
    final void requestDeviceInfo() {
        // Builds the device-info parameters from userCode, userTicket and "1", then sends them
        // with a 30-second timeout; the answer goes to the device-list listener and errors go to
        // the empty error listener.
        VolleyNetwork requestClient = VolleyNetwork.getInstance(this, this
                .getClass().getName());
        String request = ParamBuilder.getDeviceInfoParam(this,
                userCode, userTicket, "1");
        CommonUtils.logMessage("req：" + request);
        requestClient.setBaseUrl(Constants.apiUrl);
        requestClient.setTimeoutMs(30000);

        requestClient.sendRequest(request,
                new MposDeviceListResponseListener(this),
                new MposEmptyErrorListener(this));
    }

    /**
     * 退出绑定
     */
    private void exitBinding() {
        // Bluetooth is released before finishing; when resultOk is false no result is set, so the
        // caller sees the platform default of RESULT_CANCELED.
        releaseBluetooth();
        if (resultOk) {
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }

    /**
     * 处理蓝牙通讯Message
     *
     * @param msg
     */
    void handleBluetoothMessage(Message msg) {

        CommonUtils.logMessage("msg:" + msg.toString());
        if (msg != null) {
            // Only 0xAA00, 0xAA09 and 0xAA07 change state or trigger work; every other code is
            // either logged or ignored.
            switch (msg.what) {
                case 0xAA00:
                    //如果绑定标志位是初始的none，而且已经成功获取到版本号，则显示确认按钮并发送
                    //绑定标志位为SEND
                    CommonUtils.logMessage("0xAA00");
                    if (msg.obj != null) {
                        // The report map is expected to hold the SN, SV, HV, GV and DV keys; an
                        // unchecked cast is used because obj is untyped.
                        Map<String, String> m = (Map<String, String>) msg.obj;
                        snNumber = m.get("SN");
                        posVersion = m.get("SV") + "|" + m.get("HV") + "|"
                                + m.get("GV") + "|" + m.get("DV");
                        CommonUtils.logMessage("SN:" + snNumber);
                        CommonUtils.logMessage("mPOSVersion:" + posVersion);
                        // 等待用户点确认才发送绑定命令，设置状态SEND
                        if ("none"
                                .equalsIgnoreCase(bindState)) {
                            // Moving off "none" means later version reports for the same session
                            // do not show the prompt again.
                            bindState = "SEND";
                            bindConfirmPending = true;
                            // Puts the bind question on the reader's screen; the user's answer
                            // comes back as a 0xAA09 message whose arg1 is 1 for agree.
                            btDevice.display(
                                    1,
                                    4,
                                    null,
                                    null,
                                    " 该设备将被绑定     确认/取消");
                        }

                    } else {
                        CommonUtils.logMessage("没有获取到版本信息");
                    }
                    break;
                // These codes are accepted with no action and no log.
                case 0xAA01:
                case 0xAA02:
                case 0xAA04:
                case 0xAA05:
                case 0xAA08:
                    break;
                case 0xAA03:
                    CommonUtils.logMessage("M-POS取消当前操作");
                    break;
                case 0xAA06:
                    CommonUtils.logMessage("蓝牙扫描状态的通知");
                    if (msg.arg1 == 1) {
                        CommonUtils.logMessage("扫描开始");
                    } else {
                        CommonUtils.logMessage("扫描结束" + foundDevices.size());
                    }
                    break;
                case 0xAA0C:
                    CommonUtils.logMessage("0xAA0C" + bindState);
                    break;
                case 0xAA09:
                    CommonUtils.logMessage("AA09");
                    // Code 4 is posted to the UI handler for both the agree and the refuse answer,
                    // before either branch runs.
                    uiHandler.sendEmptyMessage(4);
                    if (msg.arg1 == 1) {
                        // 同意绑定POS
                        CommonUtils.logMessage("M-POS同意");
                        // An agree with no pending prompt only deactivates the connector, so a
                        // stray confirmation never sends a bind request.
                        if (bindConfirmPending) {
                            bindState = "LOADING";
                            // Goes through the main looper, so the toast works whichever thread
                            // delivered this message.
                            showToastOnMain("处理中...");
                            sendBindRequest();
                        } else {
                            disconnectBluetooth();
                        }
                    } else {
                        // A refusal is recorded in the state and uploaded to the log before the
                        // connector is deactivated.
                        bindState = "CANCEL";
                        CommonUtils.logMessage("M-POS拒绝绑定");
                        LogUploader.recordLog("绑定返回拒绝", userCode, CommonUtils.getDeviceId(getContext()));
                        if (bindConfirmPending) {
                            disconnectBluetooth();
                        }

                        if ("FAIL".equals(bindState)) {
                            uiHandler.sendEmptyMessage(10000);
                        }
                    }
                    break;
                case 0xAA07:
                    CommonUtils.logMessage("蓝牙连接状态通知0xAA07");
                    if (msg.obj != null) {
                        // handleConnectionState reads a name/MAC map from obj, so a message
                        // without one is skipped.
                        handleConnectionState(msg);
                    }
                    break;
                case 0xAA0B:
                    CommonUtils.logMessage("0xAA0B");
                    break;
                case 0xAA0F:
                    CommonUtils.logMessage("****************0xAA0F");
                    // arg1 0, 1 and 2 are only logged; any other value does nothing.
                    if (msg.arg1 == 0) {
                        CommonUtils.logMessage("蓝牙由Classic模式切换为BLE模式");
                    } else if (1 == msg.arg1) {
                        CommonUtils.logMessage("Classic蓝牙连接失败");
                    } else if (2 == msg.arg1) {
                        CommonUtils.logMessage("BLE蓝牙连接失败");
                    }
                    break;
                default:
                    CommonUtils.logMessage("default");
                    break;
            }
        }
    }

    /**
     * 显示绑定结果
     *
     * @param flag
     */
    void showBindResult(boolean flag, String sessionId) {
        // Hides the binding layout and shows the result layout; flag chooses icon, text, colour
        // and the primary button label, while the secondary button always reads "回首页". Both
        // buttons are handled in onClick.
        deviceNumberText.setText("设备号：" + sessionId);
        bindingLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);

        if (flag) {
            resultIcon.setBackgroundResource(R.drawable.xcs_mpos_binding_suc);
            resultText.setText("绑定成功");
            resultText.setTextColor(getResources().getColor(R.color.xcs_text_blue));
            primaryButton.setText("继续绑定");
            secondaryButton.setText("回首页");
        } else {
            resultIcon.setBackgroundResource(R.drawable.xcs_mpos_binding_fail);
            resultText.setText("绑定失败");
            resultText.setTextColor(getResources().getColor(R.color.xcs_text_orange));
            primaryButton.setText("重新绑定");
            secondaryButton.setText("回首页");
        }
    }

    /**
     * 处理蓝牙连接状态通知
     */
    @SuppressWarnings("unchecked")
    private void handleConnectionState(Message msg) {
        //判断连接状态
        //1，连接成功
        //2，失败
        //其余断开
        Map<String, String> m = (Map<String, String>) msg.obj;
        // The map is read for "Name" and "Mac" only for logging; the branch taken depends only on
        // arg1.
        CommonUtils.logMessage("蓝牙连接状态通知:" + "name:" + m.get("Name") + "||mac"
                + m.get("Mac") + "||msg.arg1:" + msg.arg1);

        // arg1 1 only logs; 2 posts code 4 and deactivates the connector; any other value posts
        // code 4 but leaves the connector active.
        if (msg.arg1 == 1) {
            //连接成功
            CommonUtils.logMessage(m.get("Name") + "连接成功");

        } else if (msg.arg1 == 2) {
            CommonUtils.logMessage(m.get("Name") + "连接失败");
            //连接失败
            uiHandler.sendEmptyMessage(4);
            disconnectBluetooth();
        } else {
            CommonUtils.logMessage(m.get("Name") + "断开连接");
            uiHandler.sendEmptyMessage(4);
        }
    }

    /**
     * 根据选中mac地址，连接
     *
     * @param selectedMac
     */
    void connectDevice(String selectedMac) {
        // Stored before the thread starts so that sendBindRequest, reached later through 0xAA09,
        // uses this MAC.
        deviceMac = selectedMac;
        MposSendThread sendThread = new MposSendThread(this, selectedMac);
        sendThread.start();
    }

    /**
     * 从子线程显示Toast
     *
     * @param text
     */
    private void showToastOnMain(String text) {
        // A new main-looper Handler per call lets any thread show a toast without touching
        // uiHandler's codes.
        new Handler(Looper.getMainLooper()).post(new MposToastRunnable(this,
                text));
    }

    /**
     * 显示扫描布局
     */
    private void showScanningView() {
        // rippleView and radarView are assigned here, so hideScanningView must not run before this
        // method has run once.
        rippleView = (RippleBackground) findViewById(R.id.mpos_binding_ripple);
        rippleView.setVisibility(View.VISIBLE);
        // The ripple animation is started only on API levels above 11; below that the view is
        // shown without it.
        if (android.os.Build.VERSION.SDK_INT > 11)
            rippleView.start();
        radarView = (SearchDevicesView) findViewById(R.id.radar_line);
        radarView.setVisibility(View.VISIBLE);
        // Clearing the will-not-draw flag makes the platform call the radar view's onDraw.
        radarView.setWillNotDraw(false);
    }

    /**
     * 隐藏ripple
     */
    private void hideScanningView() {
        // Stops and hides both animations and resets the radar rotation so the next scan starts
        // from the beginning.
        rippleView.stop();
        rippleView.setVisibility(View.GONE);
        radarView.setVisibility(View.GONE);
        radarView.resetRotation();
    }

    private void initActionBar() {
        // The up arrow enabled here is handled as android.R.id.home in onOptionsItemSelected,
        // which exits the binding.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable) null);
        actionBar.setTitle("扫描设备");
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }

    /**
     * 显示没有发现设备
     */
    final void showNoDeviceFound() {
        // Used when a scan finishes with no usable device; it hides the scanning animation and
        // shows the empty-state icon and hint.
        scanLayout.setVisibility(View.GONE);
        hideScanningView();
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setBackgroundResource(R.drawable.xcs_mpos_binding_nofound_device);
        statusText.setVisibility(View.VISIBLE);
        statusText.setTextSize(18f);
        statusText.setTextColor(getResources().getColor(R.color.xcs_text_black));
        statusText.setText("没有发现可绑定的设备");
        promptText.setVisibility(View.VISIBLE);
        promptText.setText("请确保mPOS已开机");
    }

    /**
     * 显示发现设备
     */
    final void showDevicesFound() {
        // Used when a scan returns at least one device; only the header changes here, and the rows
        // come from refreshDeviceList.
        scanLayout.setVisibility(View.GONE);
        hideScanningView();
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setBackgroundResource(R.drawable.xcs_mpos_binding_has_device);
        statusText.setVisibility(View.VISIBLE);
        statusText.setTextColor(getResources().getColor(R.color.xcs_text_blue));
        statusText.setText("扫描到的设备");
        statusText.setTextSize(18f);
        promptText.setVisibility(View.GONE);
    }

    /**
     * 显示正在扫描设备
     */
    final void showScanning() {
        // Restores the scanning state, including restarting the animations through
        // showScanningView.
        scanLayout.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.GONE);
        showScanningView();
        statusText.setVisibility(View.VISIBLE);
        statusText.setTextSize(16f);
        statusText.setTextColor(getResources().getColor(R.color.xcs_text_small));
        statusText.setText("正在扫描设备，并确认mPOS已开机");
        promptText.setVisibility(View.GONE);
    }

    /**
     * 添加设备View
     *
     * @return
     */
    private View createDeviceItemView() {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent; the bind button's listener gets the row view so it can find
        // the row's data.
        View item = inflater.inflate(R.layout.binding_item, null);
        ImageButton btn = (ImageButton) item
                .findViewById(R.id.ibtn_mpos_binding_goto_binding);
        btn.setOnClickListener(new MposBindClickListener(this, item));
        return item;
    }

    /**
     * 显示绑定弹出窗
     */
    final void showBindConfirmDialog() {
        // The Dialog is reused, but its content view is inflated again on every call.
        if (popupDialog == null) {
            popupDialog = new Dialog(this,
                    R.style.framework_Dialog_Fullscreen);
        }
        boolean bHasAnim = true;
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.alert_mpos, null);
        Button btnCancel = (Button) view.findViewById(io.rong.imkit.R.id.btn_cancel);

        PowerImageView image = (PowerImageView) view
                .findViewById(R.id.iv_xcs_mpos_binding_pop);
        image.setVisibility(View.VISIBLE);
        // Models whose name contains one of these substrings get bHasAnim set to false.
        if (android.os.Build.MODEL.indexOf("MX4") != -1
                || android.os.Build.MODEL.indexOf("M351") != -1
                || android.os.Build.MODEL.indexOf("M040") != -1
                || android.os.Build.MODEL.indexOf("meizu_m9") != -1) {
            bHasAnim = false;
        }
        if (bHasAnim) {
            image.setImageResource(R.drawable.mpos_binding_confimr_anim_static);
            image.release();
        } else {
            image.setImageResource(R.drawable.mpos_binding_confimr_anim_static);
            image.release();
        }

        btnCancel.setOnClickListener(new MposCancelClickListener(this));

        popupDialog.setContentView(view);
        popupDialog.show();
        // The window is sized after show(): full display width and 65% of the height, e.g. a
        // 1920-pixel-high display gives 1248.
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = popupDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        lp.height = (int) (display.getHeight() * 0.65);
        popupDialog.getWindow().setAttributes(lp);
    }

    /**
     * 关闭弹出
     */
    final void dismissDialog() {
        // cancel() closes the dialog and nulling the field makes the next showBindConfirmDialog
        // create a new Dialog.
        if (popupDialog != null) {
            // 销毁Popup
            popupDialog.cancel();
            popupDialog = null;
        }
    }

    /**
     * 发送绑定请求
     */
    private void sendBindRequest() {
        // Without a network only a toast is shown and no request is sent; bindState stays at
        // whatever the caller set.
        if (!CommonUtils.isNetworkConnected(this)) {
            showToast("无网络连接");
            return;
        }
        requestClient = VolleyNetwork.getInstance(MposBindingActivity.this,
                MposBindingActivity.this.getClass().getName());
        // Sends agentNo, userTicket, the serial from the reader, the fixed type "mpos", the chosen
        // MAC and the app version name.
        String request = ParamBuilder.getDeviceBindParam(agentNo, userTicket,
                snNumber, "mpos", deviceMac, CommonUtils.getAppVersionName(getContext()));
        CommonUtils.logMessage("bindMISPlus：req = " + request);

        requestClient.setBaseUrl(Constants.apiUrl);
        requestClient.setTimeoutMs(30000);

        requestClient.sendRequest(request, new MposBindResponseListener(this),
                new MposBindErrorListener(this));

    }

    /**
     * 初始化蓝牙manager
     */
    private void initBluetoothManager() {
        // Only the first call creates and initializes a connector; a connector that already exists
        // is reused with the callback it already has.
        if (btDevice == null) {
            // 初始化蓝牙对象
            btDevice = new BluetoothConnector();
            btDevice.setCallback(new MposMessageCallback(this));
            // 初始化蓝牙资源
            btDevice.init(this);
        }
    }

    /**
     * 打开蓝牙并开始扫描
     */
    private void enableBluetoothAndScan() {
        // If Bluetooth is off, it is switched on and a receiver for STATE_CHANGED is registered;
        // scanning is left to that receiver instead of starting here.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter.isEnabled() == false) {
            // 尝试打开蓝牙
            adapter.enable();
            showToast("正在开启蓝牙...");
            // 使用监听广播
            MposBluetoothStateReceiver receiver = new MposBluetoothStateReceiver(this, adapter);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            this.registerReceiver(receiver, filter);
        } else {//如果蓝牙已经打开，直接打开连接
            // tryAcquire fails while another scan holds the permit, and in that case nothing
            // happens.
            if (scanPermit.tryAcquire()) {
            showScanning();
            // Old rows are removed before the new scan starts so stale devices are not shown.
            deviceListLayout.removeAllViews();
            MposConnectThread thread;
            try {
                thread = new MposConnectThread(this);
                thread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        }


    }

    /**
     * 扫描设备
     */
    final void scanDevices() {
        // The serial and device list are reset first, so a result from an earlier scan cannot
        // reach a new bind request.
        snNumber = "";
        LogUploader.recordLog("开始扫描", userCode, CommonUtils.getDeviceId(getContext()));
        foundDevices = new ArrayList<ResponseInfo>();
        List<Map<String, String>> devInfo = new ArrayList<Map<String, String>>();
        CommonUtils.logMessage("扫描设备...");
        // searchDevices fills devInfo; when it returns false, code 3 is posted. When it returns
        // true, code 1 or 2 follows depending on how many usable entries were collected.
        if (btDevice.searchDevices(12, devInfo)) {
            if (devInfo.size() > 0) {
                CommonUtils.logMessage("附近有 " + devInfo.size() + " 个设备");
                LogUploader.recordLog("附近有 " + devInfo.size() + " 个设备", userCode, CommonUtils.getDeviceId(getContext()));

                for (int i = 0; i < devInfo.size(); i++) {
                    Map<String, String> m = devInfo.get(i);
                    String name = m.get("Name");
                    String mac = m.get("Mac");
                    CommonUtils.logMessage("name:" + name + "mac" + mac);
                    //先转成大写字符,去掉SN号中的F/?,统一为比较的都是经过处理的SN
                    if (name != null) {
                        // Normalizes the name so it can be compared with the filters: upper-case,
                        // then every F and every "?" removed, e.g. "mPOS F123?" becomes "MPOS
                        // 123".
                        name = name.toUpperCase().replaceAll("F", "").replaceAll("\\?", "");
                    }
                    // mac地址存在
                    if (!"".equals(mac)) {
                        ResponseInfo ri = new ResponseInfo();
                        ri.setValue1(name);
                        ri.setValue3(mac);
                        ri.setValue2("");
                        // 去重
                        if (!foundDevices.contains(ri)) {
                            foundDevices.add(ri);
                        }
                    }


                }
                // The permit is returned before the result is posted, so the user can start
                // another scan as soon as the list appears.
                if (scanPermit.availablePermits() == 0) {
                    scanPermit.release();
                }


                // Code 1 means at least one usable entry; code 2 covers a search whose entries all
                // had an empty MAC.
                if (foundDevices.size() > 0) {
                    uiHandler.sendEmptyMessage(1);
                } else {
                    uiHandler.sendEmptyMessage(2);
                }

            } else {
                CommonUtils.logMessage("没发现设备");
                if (scanPermit.availablePermits() == 0) {
                    scanPermit.release();
                }
                LogUploader.recordLog("没有发现设备", userCode, CommonUtils.getDeviceId(getContext()));
                uiHandler.sendEmptyMessage(2);
            }
        } else {
            CommonUtils.logMessage("蓝牙打开失败");
            // On this path the permit is returned only by the releaseScanPermit call at the end of
            // the method.
            uiHandler.sendEmptyMessage(3);
            LogUploader.recordLog("蓝牙打开失败", userCode, CommonUtils.getDeviceId(getContext()));
        }
        CommonUtils.logMessage("退出扫描");
        releaseScanPermit();
    }

    /**
     * Releases only when no permit is free, so the several release points in scanDevices never
     * raise the count above one.
     */
    private void releaseScanPermit() {
        if (scanPermit.availablePermits() == 0) {
            scanPermit.release();
        }
    }


    @Override
    public void initViews() {
        // Order matters: showScanningView assigns the animation views that the later view methods
        // use, initBluetoothManager must come before setActive because btDevice may be null, and
        // enableBluetoothAndScan runs last because it needs the views.
        initActionBar();
        showScanningView();
        scanLayout = (RelativeLayout) findViewById(R.id.rl_scan);
        statusIcon = (ImageView) findViewById(R.id.iv_mpos_connect_suc_fail);
        statusText = (TextView) findViewById(R.id.tv_unbinding_status);
        promptText = (TextView) findViewById(R.id.tv_binding_prompt);
        deviceListLayout = (LinearLayout) findViewById(R.id.ll_unbinding);
        unbindingRootLayout = (LinearLayout) findViewById(R.id.ll_unbinding_root);
        refreshButton = (Button) findViewById(R.id.btn_refresh);
        refreshButton.setVisibility(View.GONE);
        unbindingRootLayout.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        promptText.setVisibility(View.GONE);
        refreshButton.setOnClickListener(this);

        resultLayout = (LinearLayout) findViewById(R.id.root_binding_result_layout);
        bindingLayout = (LinearLayout) findViewById(R.id.root_binding_layout);
        resultLayout.setVisibility(View.GONE);
        bindingLayout.setVisibility(View.VISIBLE);


        resultIcon = (ImageView) findViewById(R.id.iv_mpos_binding_result_title);
        primaryButton = (Button) findViewById(R.id.iv_mpos_binding_result_button_1);
        secondaryButton = (Button) findViewById(R.id.iv_mpos_binding_result_button_2);
        resultText = (TextView) findViewById(R.id.tv_mpos_binding_result_issuc);
        deviceNumberText = (TextView) findViewById(R.id.tv_mpos_binding_result_devnumber);
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);

        initBluetoothManager();
        //关闭蓝牙
        btDevice.setActive(false);
        enableBluetoothAndScan();

    }

    @Override
    public void onBindingEnded() {
    }

    /**
     * 显示扫描结果列表
     */
    public void refreshDeviceList() {

        // Rebuilds every row from foundDevices, e.g. with the filter "123" a device named "MPOS
        // 123" is not shown.
        deviceListLayout.removeAllViews();
        for (ResponseInfo ri : foundDevices) {
            boolean bHasSn = false;
            for (String filter : snFilters) {
                if (!"".equals(filter) && ri.getValue1() != null
                        && ri.getValue1().indexOf(filter) != -1) {
                    bHasSn = true;
                    break;
                }
            }
            if (!bHasSn) {
                View item = createDeviceItemView();
                // The normalized name goes into the view with id tv_name, and the view with id
                // tv_sn is blanked.
                TextView snNum = (TextView) item.findViewById(R.id.tv_name);
                TextView nameText = (TextView) item.findViewById(R.id.tv_sn);
                snNum.setText(ri.getValue1());
                nameText.setText("");

                // The ResponseInfo is stored as the row's tag, so the row's click listener can
                // find the device that was tapped.
                item.setTag(ri);
                item.setOnClickListener(new MposTagClickListener(this));
                deviceListLayout.addView(item);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both rescan paths clear the pending flag and the result and set bindState to
            // "CANCEL" before scanning again; the result button also switches back to the binding
            // layout.
            case R.id.btn_refresh: // 重新扫描
                refreshButton.setVisibility(View.GONE);
                btDevice.setActive(false);
                bindConfirmPending = false;
                resultOk = false;
                bindState = "CANCEL";
                enableBluetoothAndScan();
                break;
            case R.id.iv_mpos_binding_result_button_1://绑定失败时，点击重新绑定，绑定成功时，点击继续绑定
                resultLayout.setVisibility(View.GONE);
                bindingLayout.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                btDevice.setActive(false);
                bindConfirmPending = false;
                resultOk = false;
                bindState = "CANCEL";
                enableBluetoothAndScan();
                break;
            case R.id.iv_mpos_binding_result_button_2://点击回首页
                // Bluetooth is not released here; finish() leads to onDestroy, which calls
                // releaseBluetooth.
                Intent intent = new Intent(MposBindingActivity.this, IndexActivity.class);
                intent.putExtra("backType", "bind");
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle save) {
        super.onCreate(save);
        // Only the intent extras and the stored user code are read here; views are not looked up
        // in this method.
        Intent getIntent = getIntent();
        userTicket = getIntent.getStringExtra("userticket");
        agentNo = getIntent.getStringExtra("agentno");
        snFilters = getIntent.getStringArrayListExtra("listsn");
        // 获取用户编号
        userCode = PrefsUtils.getStringPref(getContext(),getString(R.string.user_code),"");
        setContentView(R.layout.activity_mpos_binding);

    }

    @Override
    public void onDestroy() {
        // The shared connector is closed before the superclass teardown runs.
        releaseBluetooth();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up and consumed, so exitBinding decides the result and releases
        // Bluetooth.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBinding();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                exitBinding();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The analytics pause and resume calls are paired with the activity lifecycle so session
        // time is tracked.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


}
