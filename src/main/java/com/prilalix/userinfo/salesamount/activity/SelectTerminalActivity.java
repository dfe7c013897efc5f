/*
 * Lets the user pick one or more card terminals from those named in the supportTerminal extra and
 * passes the choice on to SelectLicenseActivity. bindData hides the row of each terminal whose
 * name does not occur in that string. It also wires every checkbox to onCheckedChanged, which
 * copies the ticks into boolean fields. On confirm, onClick requires at least one ticked box.
 * buildTerminalString then joins the chosen names with '|', and goToLicense forwards the result
 * with the agent number and ticket from the incoming intent.
 */
package com.prilalix.userinfo.salesamount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;

/**
 * 选择刷卡设备
 *
 */
public class SelectTerminalActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener {

	private Button navBackButton;
	private TextView titleView;
	private Button confirmButton;
	private CheckBox posCheck;
	private CheckBox elfCheck;
    private CheckBox elfProCheck;
    private CheckBox elfPlusCheck;
	private CheckBox phoneCheck;
	private CheckBox mposCheck;

	private RelativeLayout posLayout;
	private RelativeLayout elfLayout;
	private RelativeLayout phoneLayout;
	private RelativeLayout mposLayout;
	private RelativeLayout elfProLayout;
	private RelativeLayout elfPlusLayout;
    /**
     * Raw terminal list from the intent; it is searched for substrings, not split into names.
     */
    private String supportedTerminals;

	/**
	 * These flags change only through onCheckedChanged and are read by buildTerminalString and the
	 * confirm check.
	 */
	private boolean posChecked = false;
	private boolean elfChecked = false;
	private boolean elfProChecked = false;
	private boolean elfPlusChecked = false;
	private boolean phoneChecked = false;
	private boolean mposChecked = false;
	
	/**
	 * Shows the up arrow without an icon and sets the title and the background drawable.
	 */
	@SuppressLint("NewApi")
	private void setupActionBar() {
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setTitle("选择设备");
		actionBar.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.ationbar_bg));
	}

	@Override
	public void initViews() {
		this.confirmButton = (Button) findViewById(R.id.btn_terminal);
		this.confirmButton.setOnClickListener(this);
		this.navBackButton = (Button) findViewById(R.id.Button_nav_back);
		this.navBackButton.setOnClickListener(this);
		this.titleView = (TextView) findViewById(R.id.TextView_nav_title);

		this.posLayout = (RelativeLayout) findViewById(R.id.rl_pos);
		this.elfLayout = (RelativeLayout) findViewById(R.id.rl_elf);
        this.elfProLayout = (RelativeLayout) findViewById(R.id.rl_elf_pro);
        this.elfPlusLayout = (RelativeLayout) findViewById(R.id.rl_elf_plus);
		this.phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
		this.mposLayout = (RelativeLayout) findViewById(R.id.rl_mpos);

		this.titleView.setText("选择设备");

		this.posCheck = (CheckBox) findViewById(R.id.cb_pos);
		this.elfCheck = (CheckBox) findViewById(R.id.cb_elf);
        this.elfProCheck = (CheckBox) findViewById(R.id.cb_elf_pro);
        this.elfPlusCheck = (CheckBox) findViewById(R.id.cb_elf_plus);
		this.phoneCheck = (CheckBox) findViewById(R.id.cb_phone);
		this.mposCheck = (CheckBox) findViewById(R.id.cb_mpos);

	}

	/**
	 * An empty supportedTerminals leaves all six rows visible. Otherwise a row is hidden when its
	 * name is not a substring of it, so "小精灵|mPOS" keeps the 小精灵 and mPOS rows and hides the POS
	 * and phone rows. Whether the two rows named by Constants stay depends on those constants'
	 * values.
	 */
	@Override
	public void bindData(){

		CommonUtils.logMessage("supportTerminal:"+this.supportedTerminals);
		if (!"".equals(supportedTerminals))
		{
			if (supportedTerminals.indexOf("小财神POS") == -1)
				posLayout.setVisibility(View.GONE);
			if (supportedTerminals.indexOf("小精灵") == -1)
				elfLayout.setVisibility(View.GONE);
            if (supportedTerminals.indexOf(Constants.cardReaderProName) == -1)
                elfProLayout.setVisibility(View.GONE);
            if (supportedTerminals.indexOf(Constants.cardReaderPlusName) == -1)
                elfPlusLayout.setVisibility(View.GONE);
			if (supportedTerminals.indexOf("刷卡手机") == -1)
				phoneLayout.setVisibility(View.GONE);
			if (supportedTerminals.indexOf("mPOS") == -1)
				mposLayout.setVisibility(View.GONE);
		}

		// Listeners go on all six boxes, whether their rows are hidden or not.
		posCheck.setOnCheckedChangeListener(this);
		elfCheck.setOnCheckedChangeListener(this);
        elfProCheck.setOnCheckedChangeListener(this);
        elfPlusCheck.setOnCheckedChangeListener(this);
		phoneCheck.setOnCheckedChangeListener(this);
		mposCheck.setOnCheckedChangeListener(this);

	}



	/**
	 * bindData runs here, so the views from initViews must already exist.
	 */
	@Override
	public void readIntentData() {
		this.supportedTerminals = getIntent().getStringExtra("supportTerminal");
		bindData();
	}
	
	/**
	 * Only agentno and userticket are copied from the incoming intent; the terminal selection is
	 * rebuilt from the current ticks.
	 */
	public void goToLicense()
	{
		Intent intent=new Intent(SelectTerminalActivity.this,SelectLicenseActivity.class);
        intent.putExtra("agentno", getIntent().getStringExtra("agentno"));
        intent.putExtra("userticket", getIntent().getStringExtra("userticket"));
        intent.putExtra("selectTerminals", buildTerminalString());
        startActivity(intent);
	}

    /**
     * Appends each ticked name in a fixed order, followed by '|', except the
     * Constants.cardReaderPlusName entry, which is added bare. Ticking POS and 小精灵 gives
     * "小财神POS|小精灵|", while ticking only the Plus reader gives just its name.
     */
    public String buildTerminalString(){

        StringBuilder sbBuilder = new StringBuilder();

        if (this.posChecked) {
            sbBuilder.append("小财神POS|");
        }
        if (this.elfChecked) {
            sbBuilder.append("小精灵|");
        }
        if(phoneChecked) {
            sbBuilder.append("刷卡手机|");
        }
        if(this.mposChecked) {
            sbBuilder.append("MPOS|");
        }
        if(this.elfProChecked){
            sbBuilder.append(Constants.cardReaderProName+"|");
        }
        if(this.elfPlusChecked){
            sbBuilder.append(Constants.cardReaderPlusName);
        }

        return sbBuilder.toString();
    }

    /**
     * Keeps one boolean per checkbox, chosen by view id; any other id is ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()){

            case R.id.cb_pos: {

                this.posChecked = isChecked;
                break;
            }
            case R.id.cb_elf: {
                this.elfChecked = isChecked;
                break;
            }
            case R.id.cb_elf_pro: {

                this.elfProChecked = isChecked;
                break;
            }
            case R.id.cb_elf_plus: {

                this.elfPlusChecked = isChecked;
                break;
            }
            case R.id.cb_phone: {
                this.phoneChecked = isChecked;
                break;
            }
            case R.id.cb_mpos: {

                this.mposChecked = isChecked;
                break;
            }
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.Button_nav_back: {
                finish();
                break;
            }
            case R.id.btn_terminal: {

                // Confirm only proceeds when at least one of the six boxes is ticked.
                if (!this.posChecked && !this.elfChecked && !this.phoneChecked && !this.mposChecked && !this.elfProChecked && !this.elfPlusChecked)
                    showToast("请选择设备");
                else
                    goToLicense();
                break;
            }
        }

    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_terminal);
		this.setupActionBar();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow closes this screen the same way as the back button.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pause and resume are reported to the Umeng analytics agent for session tracking.
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

}
