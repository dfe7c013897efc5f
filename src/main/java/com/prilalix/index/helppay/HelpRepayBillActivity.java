/*
 * Lists the signed-in user's repayment records and opens a result screen for a record the user
 * taps. initViews binds a BillListAdapter to the shared bills list and starts loadBillList.
 * showBills turns a JSON array of records into rows, and tapping a row sends that row's remark to
 * loadBillDetail as the order id. openRepayResult then builds the Intent for RepayResultActivity
 * from the first detail object. Both requests read the same user code and ticket from preferences,
 * reuse the request field, and give their listeners this activity.
 */
package com.prilalix.index.helppay;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.net.dacaishen.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.index.helppay.item.BillListAdapter;
import com.prilalix.index.helppay.item.RepayBill;

public class HelpRepayBillActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private RelativeLayout emptyView;

    private ListView listView;

    private BillListAdapter adapter;

    /**
     * The adapter is given this same list instance, so showBills only appends to it and calls
     * notifyDataSetChanged. Replacing the list object would leave the adapter showing the old one.
     * Rows are appended and never cleared here.
     */
    private List<RepayBill> bills = new ArrayList<RepayBill>();

    /**
     * Reassigned by each load method to the VolleyNetwork obtained with this class name, so it
     * holds whichever request was sent last.
     */
    VolleyNetwork request;

    /**
     * Shows a cancelable progress dialog, then posts the list request to Constants.apiUrl. The
     * response and error go to listener objects built around this activity.
     */
    private void loadBillList() {
        // 接口请求
        request = VolleyNetwork.getInstance(getContext(), this.getClass().getName());
        // 显示进度
        DialogUtils.showProgressWithCancel(getContext(), "加载中", true, false, new BillCancelListener(this));
        // 获取请求参数
        String userCode = PrefsUtils.getStringPref(this, this.getString(R.string.user_code), "");
        // Both credentials fall back to an empty string when nothing is stored under the resource
        // keys.
        String userTicket = PrefsUtils.getStringPref(this, this.getString(R.string.user_ticket), "");
        String reqJson = ParamBuilder.getRepayListParam(userCode, userTicket);
        // 请求参数含登录凭证，不写入日志
        CommonUtils.logMessage("netHRRepayList req");
        // 发送请求
        request.setBaseUrl(Constants.apiUrl);
        // The timeout is in milliseconds, so 30000 gives the server 30 seconds before the error
        // listener runs.
        request.setTimeoutMs(30000);
        request.sendRequest(reqJson, new RepayListResponseListener(this), new BillErrorListener(this));
    }

    /**
     * 还款记录列表响应
     */
    protected void showBills(JSONArray array) throws JSONException {
        // A null or empty array changes nothing: no rows are added, the adapter is not refreshed,
        // and both views keep their current visibility.
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                RepayBill bill = new RepayBill();
                JSONObject jsObj = (JSONObject) array.get(i);
                // The label is the bank name, then "( 尾号", then lastFourChars applied to the card
                // number, then ")".
                bill.setCardNo(CommonUtils.getJsonStringOrDefault(jsObj, "银行开户行", null) + "( 尾号"
                        + CommonUtils.lastFourChars(CommonUtils.getJsonStringOrDefault(jsObj, "卡号", null)) + ")");
                bill.setMoney("￥" + CommonUtils.getJsonStringOrDefault(jsObj, "还款金额", null));
                bill.setState(CommonUtils.getJsonStringOrDefault(jsObj, "状态", null));
                bill.setDate(CommonUtils.getJsonStringOrDefault(jsObj, "创建时间", null));
                // The "标识" value is kept as the remark because onItemClick later sends it as the
                // order id for the detail request.
                bill.setRemark(CommonUtils.getJsonStringOrDefault(jsObj, "标识", null));

                bills.add(bill);
            }
            // This toggles between the no-record layout and the list, so only one of them is
            // visible.
            if (bills.size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            // The refresh is needed because rows were added straight into the list the adapter
            // reads.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // 初始化顶部标题栏
    private void initActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        // 显示返回键
        actionBar.setTitle("帮你还记录");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        // Clearing the icon together with setDisplayShowHomeEnabled(false) leaves only the up
        // arrow and the title.
        actionBar.setIcon((Drawable) null);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }

    /*
     * 根据还款详情打开还款结果页
     * orderId = MerchantOrderId
     */
    protected void openRepayResult(JSONArray array, String orderId) throws JSONException {
        // Only the first detail object is used. A null or empty array opens no screen, and the
        // progress dialog is left to the listeners.
        if (array != null && array.length() > 0) {
            JSONObject jsObj = array.getJSONObject(0);
            // 还款金额
            String repayMoney = CommonUtils.getJsonStringOrDefault(jsObj, "还款金额", null);
            // 保留手续费两位小数
            String factorage = CommonUtils.formatTwoDecimals(CommonUtils.getJsonStringOrDefault(jsObj, "手续费", null));
            // The card number is passed through maskMiddleDigits before it leaves this screen.
            String cardNo = CommonUtils.maskMiddleDigits(CommonUtils.getJsonStringOrDefault(jsObj, "卡号", null));
            String doneTime = CommonUtils.getJsonStringOrDefault(jsObj, "完成时间", null);
            String repayDate = CommonUtils.getJsonStringOrDefault(jsObj, "创建时间", null);
            String updateTime = CommonUtils.getJsonStringOrDefault(jsObj, "修改时间", null);
            String planTime = CommonUtils.getJsonStringOrDefault(jsObj, "预计完成时间", null);
            // 还款状态
            String state = CommonUtils.getJsonStringOrDefault(jsObj, "状态", null);
            String bankAccount = CommonUtils.getJsonStringOrDefault(jsObj, "银行开户名", null);

            // "result_from" is set to "result_from_bil" so the result screen can tell the bill
            // list apart from the bind-card path, which sends "result_from_bind_card".
            Intent intent = new Intent(this, RepayResultActivity.class);
            intent.putExtra("result_from", "result_from_bil");
            intent.putExtra("repayMoney", repayMoney);
            intent.putExtra("factorage", factorage);
            intent.putExtra("cardNo", cardNo);
            intent.putExtra("update_time", updateTime);
            intent.putExtra("done_time", doneTime);
            intent.putExtra("repay_date", repayDate);
            intent.putExtra("plan_time", planTime);
            intent.putExtra("repay_state", state);
            // The order id comes from the tapped row's remark through loadBillDetail and its
            // response listener.
            intent.putExtra("repay_key", orderId);
            intent.putExtra("bank_account", bankAccount);
            startActivity(intent);
        }
    }

    /**
     * Follows the same steps as loadBillList but with a different parameter builder. The response
     * listener also gets the order id, so openRepayResult can pass it on as repay_key.
     */
    private void loadBillDetail(String MerchantOrderId) {
        // 接口请求
        request = VolleyNetwork.getInstance(getContext(), this.getClass().getName());
        // 显示进度
        DialogUtils.showProgressWithCancel(getContext(), "加载中", true, false, new BillDialogCancelListener(this));
        // 获取请求参数
        String userCode = PrefsUtils.getStringPref(this, this.getString(R.string.user_code), "");
        String userTicket = PrefsUtils.getStringPref(this, this.getString(R.string.user_ticket), "");
        String reqJson = ParamBuilder.getRepayDetailParam(userCode, userTicket, MerchantOrderId);
        // 请求参数含登录凭证，不写入日志
        CommonUtils.logMessage("netHRRepayDetails req");
        // 发送请求
        request.setBaseUrl(Constants.apiUrl);
        request.setTimeoutMs(30000);
        request.sendRequest(reqJson, new RepayDetailsResponseListener(this, MerchantOrderId),
                new RepayDetailsErrorListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_bill);
        initActionBar();
    }

    @Override
    public void initViews() {
        emptyView = (RelativeLayout) findViewById(R.id.rl_no_record);
        listView = (ListView) findViewById(R.id.bill_list);
        adapter = new BillListAdapter(this, bills);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The list request starts only once the views and adapter exist, so showBills can update
        // them.
        loadBillList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position can index bills directly because the adapter is backed by this same list.
        RepayBill bill = bills.get(position);
        loadBillDetail(bill.getRemark());
    }

    @Override
    public void onReady() {

    }

    // 处理顶部返回键的点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

}
