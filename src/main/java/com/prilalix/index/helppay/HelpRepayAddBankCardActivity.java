/*
 * Collects a credit card number and sends it to the server to add the card. Previously saved
 * numbers come from the local SQLite table "bank" and are offered as autocomplete suggestions,
 * with one extra entry at the end for clearing that history. initViews finds the views, reads the
 * intent extras and then builds the dropdown. Submitting reads the user code and ticket from
 * preferences and sends the request; separate listener classes that hold this activity handle the
 * response, the error and dialog cancellation. When the "result_from_help_repay" extra carries
 * that same string, both back and up go to the card list instead of only closing this screen.
 */
package com.prilalix.index.helppay;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.index.helppay.db.BankDbHelper;

public class HelpRepayAddBankCardActivity extends BaseActivity implements View.OnClickListener
{
	private Button applyNextButton;
	private TextView nameView;
	private TextView agreementNoticeView;
	VolleyNetwork netTask;
	AutoCompleteTextView cardNoInput;

	private String agentName;

	private String fromRepayFlag;
	private ArrayAdapter<String> bankAdapter;

	private TextWatcher cardNoWatcher = new CardNoTextWatcher(this);
	/**
	 * Backs the dropdown adapter; loadBankDropdown rebuilds it from the database and
	 * clearBankHistory replaces it with an empty array.
	 */
	private String[] bankNos;

	/**
	 * The array has one slot more than the row count, so the clear-history label can go last. For
	 * example, 3 saved rows fill indices 0 to 2 and index 3 gets the label. With 0 rows the label
	 * is not written.
	 */
	private void loadBankDropdown()
	{
		BankDbHelper dbHelper = new BankDbHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = db.query("bank", null, null, null, null, null, null);
		int dataCount = cursor.getCount();
		bankNos = new String[dataCount + 1];
		cursor.moveToFirst();
		int index = 0;
		while (!cursor.isAfterLast())
		{
			CommonUtils.logMessage("bankNo index = "
					+ index);
			bankNos[index] = cursor.getString(cursor.getColumnIndex("bankNo"));
			index++;
			cursor.moveToNext();
		}
		// 最后一项用于清空历史记录
		if (dataCount >= 1)
		{
			bankNos[dataCount] = "清空历史记录";
		}
		// The cursor is closed before the database and the helper, so nothing is read from a
		// closed connection.
		cursor.close();
		db.close();
		dbHelper.close();

		bankAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, bankNos);
		cardNoInput.setAdapter(bankAdapter);
		// Both listeners get dataCount, which is the index of the clear-history entry whenever at
		// least one row exists.
		cardNoInput.setOnClickListener(new DropdownClickListener(this, dataCount));
		cardNoInput.setOnItemClickListener(new BankItemClickListener(this, dataCount));

	}

	/**
	 * Deletes every row, then attaches a new empty adapter so the dropdown is emptied at once
	 * without querying again.
	 */
	final void clearBankHistory()
	{
		BankDbHelper dbHelper = new BankDbHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("bank", null, null);

		bankNos = new String[0];
		bankAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, bankNos);
		cardNoInput.setAdapter(bankAdapter);

		db.close();
		dbHelper.close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_add_credit);
		setupActionBar();
	}
	
	// 标题栏
	private void setupActionBar()
	{
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("添加信用卡");
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	// 返回信用卡列表
	private void goToBankList()
	{
		Intent intent = new Intent();
		intent.setClass(this, HelpRepayBankListActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Same steps as goToBankList, but package-private so that other classes in this package can
	 * call it.
	 */
	final void returnToBankList()
	{
		Intent intent = new Intent();
		intent.setClass(this, HelpRepayBankListActivity.class);
		startActivity(intent);
		finish();
	}

	// 保存卡号到历史记录
	protected void saveBankNo(String bankNo)
	{
		BankDbHelper dbHelper = new BankDbHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("bankNo", bankNo);
		db.insert("bank", null, values);
		db.close();
		dbHelper.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consumed = true;
		switch (item.getItemId())
		{
		case android.R.id.home:
			consumed = true;
			// The extra is read under the key "result_from_help_repay" and must also hold that
			// exact string; any other value, or none, just closes the screen.
			if ("result_from_help_repay".equals(fromRepayFlag))
				goToBankList();
			else
				finish();
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_apply_next:
			submitCardNo();
			break;
		default:
			break;
		}
	}

	/**
	 * The progress dialog is shown before validation, so the empty-input path must dismiss it
	 * itself.
	 */
	private void submitCardNo()
	{
		netTask = VolleyNetwork.getInstance(getContext(), getClass().getName());
		DialogUtils.showProgressWithCancel(getContext(), "加载中", true, false,
				new BankCancelListener(this));

		String userCode = PrefsUtils.getStringPref(this,
				getString(R.string.user_code), "");
		String userTicket = PrefsUtils.getStringPref(this,
				getString(R.string.user_ticket), "");

		// Stored in the package-visible field rather than a local variable, so the submitted
		// number is still readable after this method returns.
		cardNo = cardNoInput.getText().toString();
		cardNo = CommonUtils.removeSpaces(cardNo);

		if (TextUtils.isEmpty(cardNo))
		{
			showToast("信用卡卡号不能为空");
			DialogUtils.dismissProgress();
		}

		else
		{
			String urlStr = ParamBuilder.getAddBankCardParam(userCode,
					userTicket, cardNo);
			CommonUtils.logMessage("netHRCreateOrder req");
			netTask.setBaseUrl(Constants.apiUrl);
			// 30 * 1000 gives 30000, a 30-second timeout.
			netTask.setTimeoutMs(30 * 1000);
			netTask.sendRequest(urlStr, new BankCreateOrderListener(this), new BankErrorListener(this));
		}
	}

	String cardNo;

	@Override
	public void initViews()
	{
		applyNextButton = (Button) findViewById(R.id.btn_apply_next);
		nameView = (TextView) findViewById(R.id.tv_name);
		agreementNoticeView = (TextView) findViewById(R.id.tv_agreement_notice1);
		cardNoInput = (AutoCompleteTextView) findViewById(R.id.et_credit_card_input);
		applyNextButton.setOnClickListener(this);

		fromRepayFlag = getIntent().getStringExtra("result_from_help_repay");
		agentName = getIntent().getStringExtra("agent_Name");

		nameView.setText(agentName);
		CommonUtils.addPhoneFormatWatcher(cardNoInput);
		// Runs after cardNoInput is assigned, because loadBankDropdown attaches the adapter and
		// the listeners to it.
		loadBankDropdown();
	}

	@Override
	public void onReady()
	{

	}

	@Override
	public void onBackPressed()
	{
		// Gives back the same routing as the up button in onOptionsItemSelected.
		if ("result_from_help_repay".equals(fromRepayFlag))
			goToBankList();
		else
			super.onBackPressed();
	}

}
