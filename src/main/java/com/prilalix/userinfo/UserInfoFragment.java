/*
 * Builds the personal-info screen and routes taps on its rows. onCreateView inflates the layout,
 * finds each row, reads the user code and ticket from preferences, registers this fragment as the
 * rows' click listener and may reveal the new-user task row. onResume then fills in the name and
 * masked phone, so it depends on those views already being found. onClick dispatches by view id:
 * it opens screens directly or sends one of two Volley requests, whose replies come back through
 * separate listener classes that call openPage and showToast on this fragment.
 */
package com.prilalix.userinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.common.webview.QDWebViewActivity;
import com.prilalix.userinfo.customer.CustomerServiceManager;
import com.prilalix.userinfo.ui.BankCardManagement;
import com.prilalix.userinfo.ui.DeviceBindActivity;
import com.prilalix.userinfo.ui.PrinterManagerActivtiy;
import com.prilalix.userinfo.ui.SettingActivity;
import com.prilalix.userinfo.ui.SettingNewerGuide;

/**
 * 个人资料fragment
 */
@SuppressLint("InflateParams")
public class UserInfoFragment extends Fragment implements View.OnClickListener {
    // 我的设备
    private RelativeLayout mDeviceManage;
    // 银行卡管理
    private RelativeLayout mBankCards;
    // 微信摇一摇
    private RelativeLayout mWeixinSwingSets;
    // 收款限额
    private RelativeLayout mQuota;
    // 设置
    private RelativeLayout mSettings;
    // 打印机
    private RelativeLayout mPrinter;
    // 个人信息
    private RelativeLayout mPortraitItem;
    // 商家提现成功转发有礼
    private RelativeLayout userinfoRedPacket;
    // 我的财富
    private RelativeLayout myWealth;
    //新手任务
    private RelativeLayout newer_task;
    // 客服
    private RelativeLayout mKf;
    //任务中心
    private RelativeLayout mTask;
    // 商户名称
    private TextView mUserName;
    // 电话号码
    private TextView mPhoneNumber;

    // userCode
    private String userCode;
    // userTicket
    private String userTicket;

    /**
     * Must run after onCreateView has looked up every row, since each field is dereferenced here;
     * the fragment itself receives all clicks, and onClick tells them apart by view id.
     */
    private void bindClickListeners() {
        mDeviceManage.setOnClickListener(this);
        mBankCards.setOnClickListener(this);
        mQuota.setOnClickListener(this);
        mWeixinSwingSets.setOnClickListener(this);
        mSettings.setOnClickListener(this);
        mPrinter.setOnClickListener(this);
        mPortraitItem.setOnClickListener(this);
        userinfoRedPacket.setOnClickListener(this);
        myWealth.setOnClickListener(this);
        newer_task.setOnClickListener(this);
        mKf.setOnClickListener(this);
        mTask.setOnClickListener(this);
    }

    /**
     * 打开界面
     */
    final void openPage(Context context, Class<?> targetActivity, String flag, String link) {
        // The "what" and "url" extras are added only when flag is non-null, and link is added as
        // given, even if null; SwingSetsResponseListener calls this with "yes" or "no".
        Intent intent = new Intent(context, targetActivity);
        if (flag != null) {
            intent.putExtra("what", flag);
            intent.putExtra("url", link);
        }
        startActivity(intent);
    }

    /**
     * 请求微信摇一摇，判断是否可以激活，可以进入申请界面，不可以进入申请步骤界面
     */
    private void requestWeixinSwingSets() {
        VolleyNetwork queue;
        String req;
        // The dialog is closed by SwingSetsResponseListener or VolleyErrorToastListener, whichever
        // one Volley calls.
        DialogUtils.showProgressWithCancel(getActivity(), "请稍等...", true, true, null);
        // Uses the userCode and userTicket read in onCreateView, which stay null if no preference
        // was stored.
        req = ParamBuilder.getWechatMerchantApplyParam(userCode, userTicket, "否", "");
        // The queue is obtained for the host activity and its class name, then given the API base
        // URL and a 30000 ms (30 s) timeout before sending.
        queue = VolleyNetwork.getInstance(getActivity(), getActivity().getClass().getName());
        CommonUtils.logMessage("req" + req);
        queue.setBaseUrl(Constants.apiUrl);
        queue.setTimeoutMs(30000);
        queue.sendRequest(req, new SwingSetsResponseListener(this), new VolleyErrorToastListener(this));
    }

    /**
     * 客服
     */
    private void openCustomerService() {
        CustomerServiceManager.getInstance(getActivity()).startChat("meiqia");
    }

    /**
     * 获取当前收款限额
     */
    private void requestSalesAmount() {
        // Unlike requestWeixinSwingSets, this reads the code and ticket from preferences again,
        // with an empty string rather than null as the default; the local userTicket shadows the
        // field.
        String agentNo = PrefsUtils.getStringPref(getActivity(), getActivity().getString(R.string.user_code), "");
        String userTicket = PrefsUtils.getStringPref(getActivity(), getActivity().getString(R.string.user_ticket), "");
        String req = ParamBuilder.getReceiveLimitParam(agentNo, userTicket);

        VolleyNetwork queue = VolleyNetwork.getInstance(getActivity(), getActivity().getClass().getName());
        CommonUtils.logMessage("req：" + req);
        queue.setBaseUrl(Constants.apiUrl);
        queue.setTimeoutMs(30000);
        // The progress dialog shown in onClick is closed by SalesAmountResponseListener or
        // VolleyErrorListener; the agent number and ticket go to the listener so it can forward
        // them to SalesAmountActivity.
        queue.sendRequest(req, new SalesAmountResponseListener(this, agentNo, userTicket), new VolleyErrorListener(this));
    }
    
    /**
     * 设置新手任务是否可显
     */
    private void newerTaskbuttonVisible() {
        // The key is the user_code resource string followed by "newer_task", not the stored user
        // code value; a missing key reads as "否".
        String isVisible = PrefsUtils.getStringPref(getActivity(), getString(R.string.user_code) + "newer_task", "否");
        // Only ever makes the row visible; in every other case the row keeps the visibility set by
        // the layout.
        if ("是".equals(isVisible)) {
            newer_task.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by the response listeners; the current host activity is the toast context.
     */
    public void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 处理界面的点击事件
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        // Rows fall into three groups: direct activity starts, QDWebViewActivity with a numeric
        // "webtype" extra, and the two rows that send a network request and wait for a listener.
        switch (v.getId()) {
        // 我的设备
        case R.id.rl_listitem_devicemanage:
            startActivity(new Intent(getActivity(), DeviceBindActivity.class));
            break;
        // 银行卡管理
        case R.id.rl_listitem_bank_cards:
            // Records "from_setting" under the user code plus "add_bank_from" before opening the
            // bank-card list.
            PrefsUtils.putStringPref(getActivity(), userCode + "add_bank_from", "from_setting");
            startActivity(new Intent(getActivity(), BankCardManagement.class));
            break;
        // 收款限额
        case R.id.rl_listitem_quota:
            // The progress dialog is shown here rather than in requestSalesAmount, and
            // "merchantType" is set to "normal" before the request is sent.
            DialogUtils.showProgress(getActivity(), "加载中");
            PrefsUtils.putStringPref(getActivity(), "merchantType", "normal");
            requestSalesAmount();
            break;
        // 微信摇一摇
        case R.id.rl_listitem_weixin_swingsets:
            requestWeixinSwingSets();
            break;
        // 打印机
        case R.id.rl_listitem_printer:
            getActivity().startActivity(new Intent(getActivity(), PrinterManagerActivtiy.class));
            break;
        // 客服
        case R.id.rl_listitem_kf:
            openCustomerService();
            break;
        // 设置
        case R.id.rl_listitem_settings:
            getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
            break;
        // 任务中心
        case R.id.rl_listitem_task:
            intent = new Intent(getActivity(), QDWebViewActivity.class);
            intent.putExtra("webtype", 18);
            startActivity(intent);
            break;
        // 商家提现成功转发有礼
        case R.id.userinfo_red_packet:
            intent = new Intent(getActivity(), QDWebViewActivity.class);
            intent.putExtra("webtype", 42);
            startActivity(intent);
            break;
        // 我的财富
        case R.id.userinfo_wealth:
            intent = new Intent(getActivity(), QDWebViewActivity.class);
            intent.putExtra("webtype", 8);
            startActivity(intent);
            break;
        case R.id.rl_listitem_newer_task:
            Intent intentNewerTask = new Intent();
            // Passes SettingNewerGuide's own extra key and value so that the screen receives
            // fromSettings as its origin.
            intentNewerTask.putExtra(SettingNewerGuide.fromFlag, SettingNewerGuide.fromSettings);
            intentNewerTask.setClass(getActivity(), SettingNewerGuide.class);
            startActivity(intentNewerTask);
            break;
        default:
            break;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     * android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout params from the XML are not applied; the
        // class-level SuppressLint covers the lint warning for this.
        View rootView = inflater.inflate(R.layout.fragment_userinfo, null);
        mDeviceManage = (RelativeLayout) rootView.findViewById(R.id.rl_listitem_devicemanage);
        mBankCards = (RelativeLayout) rootView.findViewById(R.id.rl_listitem_bank_cards);
        // 微信摇一摇
        mWeixinSwingSets = (RelativeLayout) rootView.findViewById(R.id.rl_listitem_weixin_swingsets);
        mQuota = (RelativeLayout) rootView.findViewById(R.id.rl_listitem_quota);
        newer_task = (RelativeLayout) rootView.findViewById(R.id.rl_listitem_newer_task);
        // 设置
        mSettings = (RelativeLayout) rootView.findViewById(R.id.rl_listitem_settings);
        mPrinter = (RelativeLayout) rootView.findViewById(R.id.rl_listitem_printer);
        mKf = (RelativeLayout) rootView.findViewById(R.id.rl_listitem_kf);
        mTask = (RelativeLayout) rootView.findViewById(R.id.rl_listitem_task);
        mPortraitItem = (RelativeLayout) rootView.findViewById(R.id.rl_portrait_info);
        userinfoRedPacket = (RelativeLayout) rootView.findViewById(R.id.userinfo_red_packet);
        myWealth = (RelativeLayout) rootView.findViewById(R.id.userinfo_wealth);
        mUserName = (TextView) rootView.findViewById(R.id.tv_userinfo_username);
        mPhoneNumber = (TextView) rootView.findViewById(R.id.tv_userinfo_userphone_number);

        // 获取userCode,userTicket
        userCode = PrefsUtils.getStringPref(getActivity(), this.getString(R.string.user_code), null);
        userTicket = PrefsUtils.getStringPref(getActivity(), this.getString(R.string.user_ticket), null);
        bindClickListeners();
        newerTaskbuttonVisible();// 设置新手任务是否可显
        return rootView;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // 用户名为空时关闭界面
        if ("".equals(PrefsUtils.getStringPref(getActivity(), this.getActivity().getString(R.string.user_name), ""))) {
            getActivity().finish();
        }
        // 设置昵称
        mUserName.setText(PrefsUtils.getStringPref(getActivity(), this.getActivity().getString(R.string.user_name), ""));
        // 设置手机号码
        String mobileNo = PrefsUtils.getStringPref(getActivity(), this.getActivity().getString(R.string.phone_no), "");
        // The stored number is masked by CommonUtils before display; an unset number goes in as an
        // empty string.
        mobileNo = CommonUtils.maskPhoneNumber(mobileNo);
        mPhoneNumber.setText(mobileNo);
    }

}
