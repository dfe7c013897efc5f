/*
 * Lists the user's withdrawal bank cards and leads to adding a card or editing one. loadBankCards
 * replaces the cards list, shows a progress dialog and sends a card request built from the user
 * code and ticket stored in preferences. WithdrawCardInfoListener and BankCardErrorListener handle
 * the reply. access$5100 and bindAdapter are the entry points for filling the list from a
 * JSONArray and attaching it to the ListView. The add screen and SetBankCardActivity are both
 * started with request code 100, and a RESULT_OK return reloads the whole list.
 */
package com.prilalix.userinfo.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.index.withdraw.BankCardItem;
import com.prilalix.userinfo.adapter.BankCardAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡管理界面
 */
public class BankCardManagement extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    ImageView noCardIcon; // 银行卡图片
    /**
     * Hidden in initView, and nothing shown here makes it visible again.
     */
    Button addButton;
    private ListView listView;
    private BankCardAdapter adapter;
    private ArrayList<BankCardItem> cards;
    /**
     * Set in onItemClick from the list size, just before a card screen opens.
     */
    boolean hasSingleCard;
    /**
     * Replaced with the "action_flag" extra whenever a child screen returns RESULT_OK.
     */
    String actionFlag = " "; //操作标识
    String accountType;


    /**
     * Returns def when the key is absent but null when getString throws, so a caller can get null
     * even with a non-null default.
     */
    private String getJsonString(JSONObject obj, String key, String def) {
        String result = def;
        try {
            result = obj.has(key) ? obj.getString(key) : def;
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Static forwarder that lets other classes fill the list from a response array through the
     * private parseCards.
     */
    static void access$5100(BankCardManagement management, JSONArray array) {
        management.parseCards(array);
    }

    /**
     * Appends to cards without clearing it; loadBankCards installs a fresh list first, so each
     * reload starts empty. An element that is not a JSON object is logged and skipped, and the
     * loop goes on to the next index.
     */
    private void parseCards(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject item = jsonArray.getJSONObject(i);
                // Argument order must match the BankCardItem constructor. Every key defaults to
                // null except the card flag, which falls back to "0" when missing.
                BankCardItem card = new BankCardItem(
                        getJsonString(item, "商户编号", null),
                        getJsonString(item, "银行卡主键", null),
                        getJsonString(item, "银行名", null),
                        getJsonString(item, "银行卡卡号", null),
                        getJsonString(item, "删除标识", null),
                        getJsonString(item, "打款速度", null),
                        getJsonString(item, "银行类型", null),
                        getJsonString(item, "提现账户类型", null),
                        getJsonString(item, "默认标识", null),
                        getJsonString(item, "计划到账时间", null),
                        getJsonString(item, "卡类型", null),
                        getJsonString(item, "卡标识", "0")
                );
                cards.add(card);
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtils.logMessage("JSON解析异常！");
            }
        }
    }

    /**
     * Creates an empty list if nothing was loaded, so the adapter never receives null and simply
     * shows no rows.
     */
    final void bindAdapter() {
        if (cards == null)
            cards = new ArrayList<>();
        adapter = new BankCardAdapter(BankCardManagement.this, cards);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * A single-button alert; BankCardManagementCallback receives the dialog outcome.
     */
    final void showManualAddDenied() {
        DialogUtils.showAlert(BankCardManagement.this, "提示", "该用户不允许手动添加银行卡", "确定", null,
                new BankCardManagementCallback(this),
                true);
    }

    /**
     * With isNew false, this screen finishes right after launching, so the request-100 result
     * never comes back here. With true it stays open and reloads on a successful return.
     */
    private void openAddCard(boolean isNew) {
        Intent intent = new Intent(BankCardManagement.this, AddBankCardActivity.class);
        intent.putExtra("withdraw_account_type", accountType);
        startActivityForResult(intent, 100);
        if (!isNew) finish();
    };

    /**
     * Static forwarder to openAddCard for code outside this class.
     */
    static void access$5600(BankCardManagement management, boolean isNew) {
        management.openAddCard(isNew);
    }

    private void setupActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable) null);
        actionBar.setTitle(R.string.userinfo_bank_card_manager);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }

    private void loadBankCards() {
        // A fresh list before the request means parseCards on the response cannot append to stale
        // entries.
        cards = new ArrayList<>();

        DialogUtils.showProgress(BankCardManagement.this, "加载中");

        String userCode = PrefsUtils.getStringPref(BankCardManagement.this, getString(R.string.user_code), null);
        String ticket = PrefsUtils.getStringPref(BankCardManagement.this, getString(R.string.user_ticket), null);

        // Built from the app version name, user code and ticket. Either preference is null when it
        // is not stored.
        String req = ParamBuilder.getWithdrawBankCardParam(
                CommonUtils.getAppVersionName((Context) getActivity()),
                userCode,
                ticket);
        VolleyNetwork network = VolleyNetwork.getInstance(getActivity(), getActivity().getClass().getName());
        CommonUtils.logMessage("WithdrawBankCardInfoV2：req = " + req);
        network.setBaseUrl(Constants.apiUrl);
        // 30 * 1000 ms gives this request a 30-second timeout.
        network.setTimeoutMs(30 * 1000); //30 seconds timeout
        network.sendRequest(req, new WithdrawCardInfoListener(BankCardManagement.this), new BankCardErrorListener(BankCardManagement.this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management_bankcard);
        setupActionBar();
    }

    @Override
    public void initView() {
        listView = (ListView) findViewById(R.id.list_bankcard);
        addButton = (Button) findViewById(R.id.add_bank_account);
        addButton.setVisibility(View.INVISIBLE);
        noCardIcon = (ImageView) findViewById(R.id.iv_no_bankcard_icon);
        addButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        loadBankCards();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The add and edit screens both use code 100, so a successful return from either triggers
        // a full reload.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Keeps the child's flag, then reloads so the list reflects the change.
            actionFlag = data.getStringExtra("action_flag");
            loadBankCards();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_bank_account:
                openAddCard(true);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Skips the tap when no load has created the list yet.
        if (cards != null) {
            if (cards.size() > 1) {
                hasSingleCard = false;
            } else if (cards.size() == 1) {
                hasSingleCard = true;
            }
            // position indexes cards directly, which holds because the adapter was built over this
            // same list instance.
            BankCardItem bank_bean = cards.get(position);
            // The whole item travels as "bankbean", with its name, number and key also sent as
            // separate extras.
            intent.putExtra("bankbean", bank_bean); // 传递对象
            intent.putExtra("bankname", bank_bean.getBankName());
            intent.putExtra("bankcardno", bank_bean.getBankCardNo());
            intent.putExtra("bank_primary_key", bank_bean.getBankCardKey());
            intent.setClass(this, SetBankCardActivity.class);
            startActivityForResult(intent, 100);
        }
    }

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

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the call in onPause.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

}
