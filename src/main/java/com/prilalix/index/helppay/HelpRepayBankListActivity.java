/*
 * Lists the user's bound credit cards, fetched from the server when the screen starts. initViews
 * sets up the swipe menu and calls queryMerchantInfo, whose response and error are handled by
 * separate listener classes that hold this activity. loadBankList turns a JSON array into
 * CreditCard items in bankList, which backs the adapter; both tap positions and swipe-menu indices
 * refer to that list. Deleting goes through confirmDeleteBank, then selectBank, which sends an
 * unbind request with the card's GID. Tapping a card opens HelpRepayMoneyActivity, the "add" row
 * opens the add-card screen, and a menu item opens the bill screen.
 */
package com.prilalix.index.helppay;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.index.helppay.item.CreditCard;
import com.prilalix.index.helppay.item.CreditCardAdapter;
import com.prilalix.widget.swipelist.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpRepayBankListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener
{
	private SwipeMenuListView bankListView;
	RelativeLayout emptyView;
	private CreditCard selectedBank;

	CreditCardAdapter bankAdapter;

	VolleyNetwork netHelper;

	String agentName;

	private String merchantCode;

	private LinearLayout addBankLayout;

	/**
	 * Shared by the adapter, onItemClick and selectBank. loadBankList only appends to it, so a
	 * second call adds to the entries already there.
	 */
	List<CreditCard> bankList = new ArrayList<CreditCard>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_bank_list);
		setupActionBar();
	}

	// 标题栏
	private void setupActionBar()
	{
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("帮你还");
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_help_repay, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consumed = true;
		int id = item.getItemId();
		switch (id)
		{
		case R.id.action_help_bill:
			consumed = true;
			openBill();
			break;
		case android.R.id.home:
			consumed = true;
			finish();
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	/**
	 * 交易记录
	 */
	private void openBill()
	{
		Intent intent = new Intent();
		intent.setClass(this, HelpRepayBillActivity.class);
		startActivity(intent);
	}

	private void queryMerchantInfo()
	{
		netHelper = VolleyNetwork.getInstance(getContext(), getClass().getName());
		DialogUtils.showProgressWithCancel(getContext(), "加载中", true, false,
				new BankListCancelListener(this));

		// Refreshes merchantCode from preferences, the same value initViews reads, just before it
		// is used in the request.
		merchantCode = PrefsUtils.getStringPref(this,
				getString(R.string.user_code), "");
		String userTicket = PrefsUtils.getStringPref(this,
				getString(R.string.user_ticket), "");

		String urlStr = ParamBuilder.getRepayMerchantInfoParam(merchantCode,
				userTicket);
		CommonUtils.logMessage("netHRQueryMerchantInfo req");
		netHelper.setBaseUrl(Constants.apiUrl);
		netHelper.setTimeoutMs(30 * 1000);
		netHelper.sendRequest(urlStr, new MerchantInfoResponseListener(this),
				new BankListMerchantInfoErrorListener(this));
	}

	/**
	 * No "result_from_help_repay" extra is sent, so back in the add screen uses its default
	 * behavior. This list is finished here.
	 */
	private void goToAddBankCard()
	{
		Intent intent = new Intent();
		intent.setClass(this, HelpRepayAddBankCardActivity.class);
		intent.putExtra("agent_Name", agentName);
		startActivity(intent);
		finish();
	}

	/**
	 * A null array and an empty array both show the empty view. Only a non-null array gets a new
	 * adapter and item-click listener. Each card label is the bank name plus the last four
	 * characters of the number; for example, a number ending in 7890 gives "name (尾号7890)". The
	 * remark keeps the full number, and the detail keeps the GID that selectBank sends.
	 */
	protected void loadBankList(JSONArray bankArray) throws JSONException
	{

		if (bankArray != null)
		{
			if (bankArray.length() == 0)
			{
				emptyView.setVisibility(View.VISIBLE);
			}

			else
			{
				// INVISIBLE hides the empty view but keeps its layout space, unlike GONE.
				emptyView.setVisibility(View.INVISIBLE);
			}

			for (int i = 0; i < bankArray.length(); i++)
			{
				JSONObject bankItem = bankArray.getJSONObject(i);
				CreditCard creditCard = new CreditCard();

				String bankNoStr = CommonUtils.getJsonStringOrDefault(bankItem,
						"银行卡号", "");
				String bankNameStr = CommonUtils.getJsonStringOrDefault(
						bankItem, "银行开户行", "");
				String bankIdStr = CommonUtils.getJsonStringOrDefault(bankItem,
						"银行卡GID", "");
				String lastFourDigits = CommonUtils
						.lastFourChars(bankNoStr);
				String infoStr = bankNameStr + " (尾号" + lastFourDigits + ")";

				creditCard.setCardName(infoStr);
				creditCard.setRemark(bankNoStr);
				creditCard.setDetail(bankIdStr);

				bankList.add(creditCard);
			}

			CommonUtils.logMessage("bank list size " + bankList.size());
			bankAdapter = new CreditCardAdapter(HelpRepayBankListActivity.this,
					bankList);
			bankListView.setAdapter(bankAdapter);

			bankListView.setOnItemClickListener(this);
		}
		else
		{
			emptyView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void initViews()
	{
		bankListView = (SwipeMenuListView) findViewById(R.id.list_credit_card);
		emptyView = (RelativeLayout) findViewById(R.id.rl_iv_no_bankcard);

		merchantCode = PrefsUtils.getStringPref(this,
				getString(R.string.user_code), "");
		addBankLayout = (LinearLayout) findViewById(R.id.ll_add_bank);
		addBankLayout.setOnClickListener(this);

		// 设置侧滑菜单，删除信用卡
		setupSwipeMenu(bankListView);
		// Called after the views are found, because the progress dialog and the response handling
		// rely on them.
		queryMerchantInfo();
	}

	private void setupSwipeMenu(final SwipeMenuListView bankList2)
	{
		bankList2.setMenuCreator(new SwipeMenuCreatorImpl(HelpRepayBankListActivity.this));

		bankList2.setOnMenuItemClickListener(new SwipeItemClickListener(HelpRepayBankListActivity.this));
	}

	/**
	 * Scales by screen density and truncates the result. For example, 90 dp at density 2.0 gives
	 * 180 px, and 90 dp at 1.5 gives 135 px.
	 */
	final int dpToPx(int dp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * index is passed to BankRemoveListener, which is attached to the confirm button.
	 */
	void confirmDeleteBank(final int index)
	{
		DialogUtils.showAlert(
				HelpRepayBankListActivity.this,
				"提示", "是否删除该张信用卡?",
				"取消", "确定",
		new BankRemoveListener(this, index),
				true);
	}

	/**
	 * Sends an unbind request for the card at index, using its detail (GID). bankList.get throws
	 * if index is out of range; the null check only covers a null entry. The cancel listener is
	 * given the same netRequest.
	 */
	final void selectBank(int index)
	{
		VolleyNetwork netRequest = VolleyNetwork.getInstance(getContext(), getClass().getName());
		DialogUtils.showProgressWithCancel(getContext(), "加载中", true, false,
				new LoadingCancelListener(this, netRequest));

		String userCode = PrefsUtils.getStringPref(this,
				getString(R.string.user_code), "");
		String userTicket = PrefsUtils.getStringPref(this,
				getString(R.string.user_ticket), "");
		CreditCard creditCard = bankList.get(index);

		if (creditCard == null)
		{
			showToast("选中银行卡信息错误");
			DialogUtils.dismissProgress();
		}
		else
		{
			String urlStr = ParamBuilder.getUnbindCreditCardParam(userCode,
					userTicket, creditCard.getDetail());
			CommonUtils.logMessage("netHRCreateOrder req：" + urlStr);
			netRequest.setBaseUrl(Constants.apiUrl);
			netRequest.setTimeoutMs(30 * 1000);
			// The response listener receives index along with this activity.
			netRequest.sendRequest(urlStr, new RemoveOrderResponseListener(this, index), new BankListErrorListener(this));
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_add_bank:
			goToAddBankCard();
			break;
		default:
			break;
		}
	}

	@Override
	public void onReady()
	{

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// position indexes bankList directly, so the list must not have rows outside bankList.
		selectedBank = bankList.get(position);

		Intent intent = new Intent();
		intent.setClass(this, HelpRepayMoneyActivity.class);
		// Passes the displayed label and the full card number, not the GID.
		intent.putExtra("help_repay_bank_name", selectedBank.getCardName());
		intent.putExtra("help_repay_bank_no", selectedBank.getRemark());
		startActivity(intent);
	}
}
