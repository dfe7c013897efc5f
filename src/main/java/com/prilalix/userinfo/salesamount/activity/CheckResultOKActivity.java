/*
 * Shows the outcome of a data audit from a JSON string passed in the launching Intent, and offers
 * the follow-up actions that fit that outcome. loadResult parses the JSON into string fields and
 * then calls refreshView, which picks a status text, an image and a set of visible buttons and
 * fills the limit labels. initViews must run before refreshView: it binds every widget and hides
 * all five buttons, and refreshView only ever makes buttons visible. onClick records the failure
 * type in preferences under a per-agent key, then opens the next screen with the parsed values as
 * extras.
 */
package com.prilalix.userinfo.salesamount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.xqd.IndexActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *Description: 审核结果OK页面
 */
@SuppressLint("NewApi") 
public class CheckResultOKActivity extends BaseActivity implements
		OnClickListener {
	private ImageView auditStatusImage;
	private TextView statusText;
	private LinearLayout elfLayout;
	private LinearLayout posLayout;
	private TextView elfDayDebitCardText;
	private TextView elfDayCreditText;
	private TextView elfMonthDebitCardText;
	private TextView elfMonthCreditText;
	private TextView elfSingleDebitCardText;
	private TextView elfSingleCreditText;
	private TextView posSingleDebitCardText;
	private TextView posSingleCreditText;
	private TextView posMonthDebitCardText;
	private TextView posMonthCreditText;
	private LinearLayout reasonLayout;
	private TextView reasonText;
	private LinearLayout adviceLayout;//建议
	private TextView adviceText;//建议
	private Button againButton;
	private Button newButton;
	private Button okButton;
	private Button serviceButton;
	private Button continueButton;
	private TextView msgText;

	/**
	 * These fields default to "" rather than null, so refreshView's "".equals checks and setText
	 * calls still work when the JSON lacks a key.
	 */
	private String auditState="";
	private String failReason="";
	private String failAdvice="";
	private String elfDayDebitLimitText="";
	private String elfDayCreditLimitText="";
	private String elfMonthDebitLimitText="";
	private String elfMonthCreditLimitText="";
	private String elfSingleDebitLimitText="";
	private String elfSingleCreditLimitText="";
	private String posSingleDebitLimitText="";
	private String posSingleCreditLimitText="";
	private String posMonthDebitReceiptText="";
	private String posMonthCreditReceiptText="";

	/**
	 * Both of these are taken from the launching Intent's "agentno" and "userticket" extras and
	 * forwarded unchanged to every follow-up screen.
	 */
	private String userTicket="";
	private String agentNo="";
	/**
	 * Kept in parsed form so toSelectResources can pass the whole result on as a string.
	 */
	private JSONObject resultJson=new JSONObject();
	private String errorType="";
	private String resultDesc="";// 结果描述
	private String matchDegree = "";//匹配程度
	private String numberSequence = "";
	/**
	 * Stays false unless the JSON has "是否可选择" with a value other than "否"; onClick uses it to
	 * choose between the resource-selection and data-submission screens.
	 */
	private boolean selectable = false;

    private String currentMark = "";
    /**
     * Compared only against "否" in onClick; any other value, including the default "", leads to
     * toSelectAmount.
     */
    private String canRaise = "";//判断是否可以提额的接口字段
    private String canContinueRaise = "";//判断是否可以继续提额
    /**
     * Unlike the fields above, these three stay null when their keys are absent, and are forwarded
     * as null extras.
     */
    private String provinceCity;
    private String readMsg;
    private String legalPerson;
    /**
     * Filled by loadResult with only the non-empty "资料类型" values and passed to the submission
     * screen as a string list.
     */
    private ArrayList<String> writeList = new ArrayList<String>();
    private String supportTerminal="";//支持终端

    @SuppressLint("NewApi") 
	private void setupActionBar() {
		// 获取系统的ActionBar对象
		ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow with no icon; onOptionsItemSelected handles the arrow by finishing
        // the activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable) null);
        actionBar.setTitle("审核结果");
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}


	/**
	 * Opens the index screen and finishes this one, so this screen is not left on the back stack
	 * beneath it.
	 */
	private void goIndex(){
		Intent intent = new Intent(getContext(), IndexActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void initViews() {
		againButton=(Button) findViewById(R.id.Button_again);
		newButton=(Button) findViewById(R.id.Button_new);
		okButton=(Button) findViewById(R.id.Button_ok);
		serviceButton=(Button) findViewById(R.id.Button_service);
		continueButton=(Button) findViewById(R.id.btn_continue);
		
		againButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		newButton.setOnClickListener(this);
		serviceButton.setOnClickListener(this);
		continueButton.setOnClickListener(this);
		
		// Every action button starts hidden; refreshView then shows only the ones that fit the
		// audit state.
		newButton.setVisibility(View.GONE);
		againButton.setVisibility(View.GONE);
		okButton.setVisibility(View.GONE);		
		continueButton.setVisibility(View.GONE);
		serviceButton.setVisibility(View.GONE);
		
		auditStatusImage=(ImageView)findViewById(R.id.ImageView_audit_status);
		statusText=(TextView)findViewById(R.id.TextView_status);
		reasonLayout=(LinearLayout)findViewById(R.id.LinearLayout_reason);
		reasonText=(TextView)findViewById(R.id.TextView_reason);
		adviceLayout = (LinearLayout)findViewById(R.id.ll_advice);
		adviceText = (TextView) findViewById(R.id.tx_advice); 
		adviceLayout.setVisibility(View.GONE);
		reasonLayout.setVisibility(View.GONE);

		elfLayout=(LinearLayout)findViewById(R.id.LinearLayout_elf);
		posLayout=(LinearLayout)findViewById(R.id.LinearLayout_pos);
		elfDayDebitCardText=(TextView)findViewById(R.id.TextView_elf_day_debitCard);
		elfDayCreditText=(TextView)findViewById(R.id.TextView_elf_day_credit);
		elfMonthDebitCardText=(TextView)findViewById(R.id.TextView_elf_month_debitCard);
		elfMonthCreditText=(TextView)findViewById(R.id.TextView_elf_month_credit);
		elfSingleDebitCardText=(TextView)findViewById(R.id.TextView_elf_single_debitCard);
		elfSingleCreditText=(TextView)findViewById(R.id.TextView_elf_single_credit);
		posSingleDebitCardText=(TextView)findViewById(R.id.TextView_pos_single_debitCard);
		posSingleCreditText=(TextView)findViewById(R.id.TextView_pos_single_credit);
		posMonthDebitCardText=(TextView)findViewById(R.id.TextView_pos_month_debitCard);
		posMonthCreditText=(TextView)findViewById(R.id.TextView_pos_month_credit);
        msgText = (TextView) findViewById(R.id.TextView_msg);
	
	}

	@Override
	public void refreshView(){
		// Four cases: completed, failed, succeeded, and any other state, which is shown as unknown
		// with the failure image.
		if("审核完成".equals(auditState)){
			
			
			// With partial matching, the reason block and the retry button appear only when a
			// failure reason was given, e.g. failReason "" shows neither.
			if("部分".equals(matchDegree)){

				statusText.setText("部分资料审核通过");
				
				if(!"".equals(failReason)){
					reasonLayout.setVisibility(View.VISIBLE);
					reasonText.setText(failReason);
					againButton.setVisibility(View.VISIBLE);
				}
				
				if(!"".equals(failAdvice)){
					adviceLayout.setVisibility(View.VISIBLE);
					adviceText.setText(failAdvice);
				}
				
			}else{
				statusText.setText("资料审核通过");
				reasonLayout.setVisibility(View.GONE);
			}
			
			
			auditStatusImage.setBackgroundResource(R.drawable.audit_suc);
			elfLayout.setVisibility(View.VISIBLE);
			posLayout.setVisibility(View.VISIBLE);
			
			okButton.setVisibility(View.VISIBLE);
			// The continue button needs an exact "是"; any other value, or a missing key, leaves it
			// hidden.
			if("是".equals(canContinueRaise)){
				continueButton.setVisibility(View.VISIBLE);
			}
			
		}else if("审核失败".equals(auditState)){
			statusText.setText("您的资料未通过审核");
			auditStatusImage.setBackgroundResource(R.drawable.audit_fail);
			elfLayout.setVisibility(View.GONE);
			posLayout.setVisibility(View.GONE);
			msgText.setVisibility(View.GONE);

			againButton.setVisibility(View.VISIBLE);
			serviceButton.setVisibility(View.VISIBLE);
			newButton.setVisibility(View.VISIBLE);

			// The new-application button is shown first and then hidden again for these two
			// failure types, so they offer only retry and the service call.
			if("二次审核".equals(errorType)||"选择地区".equals(errorType)
					){ 
				newButton.setVisibility(View.GONE);
			}else{
				newButton.setVisibility(View.VISIBLE);
			}

			
			if(!"".equals(failReason)){
				reasonLayout.setVisibility(View.VISIBLE);
				reasonText.setText(failReason);
			}
			
			if(!"".equals(failAdvice)){
				adviceLayout.setVisibility(View.VISIBLE);
				adviceText.setText(failAdvice);
			}
			
		}else if("审核成功".equals(auditState)){
			statusText.setText("资料审核通过");
			auditStatusImage.setBackgroundResource(R.drawable.audit_suc);
			elfLayout.setVisibility(View.VISIBLE);
			posLayout.setVisibility(View.VISIBLE);
			
			okButton.setVisibility(View.VISIBLE);
			
			if("是".equals(canContinueRaise)){
				continueButton.setVisibility(View.VISIBLE);
			}
			
		}else {
			statusText.setText("状态未知");
			auditStatusImage.setBackgroundResource(R.drawable.audit_fail);
			elfLayout.setVisibility(View.GONE);
			posLayout.setVisibility(View.GONE);
		}
		
		// Limit labels are filled in every state, even when their layouts are hidden; unfilled
		// ones show an empty string.
		elfDayDebitCardText.setText(elfDayDebitLimitText);
		elfDayCreditText.setText(elfDayCreditLimitText);
		elfMonthDebitCardText.setText(elfMonthDebitLimitText);
		elfMonthCreditText.setText(elfMonthCreditLimitText);
		elfSingleDebitCardText.setText(elfSingleDebitLimitText);
		elfSingleCreditText.setText(elfSingleCreditLimitText);
		posSingleDebitCardText.setText(posSingleDebitLimitText);
		posSingleCreditText.setText(posSingleCreditLimitText);
		posMonthDebitCardText.setText(posMonthDebitReceiptText);
		posMonthCreditText.setText(posMonthCreditReceiptText);
		
	}
	

	@Override
	public void loadResult() {
		Intent intent = getIntent();
		agentNo=intent.getStringExtra("agentno");
		userTicket=intent.getStringExtra("userticket");
		String resultJsonStr = intent.getStringExtra("resultJson");
		
		try {
			resultJson = new JSONObject(resultJsonStr);
			
			// Once "状态" is present, "结果描述" and "匹配程度" must be present too; getString throws if
			// either is missing, which skips every key after this one.
			if(resultJson.has("状态")){
				auditState=resultJson.getString("状态");
				resultDesc=resultJson.getString("结果描述");
				matchDegree=resultJson.getString("匹配程度");
			}

			if(resultJson.has("支持设备")){
				supportTerminal=resultJson.getString("支持设备");
			}

			
			if(resultJson.has("失败原因")){
				failReason=resultJson.getString("失败原因");
			}
			if(resultJson.has("失败类型")){
				errorType=resultJson.getString("失败类型");
			}
			if(resultJson.has("是否提额")){
				canRaise = resultJson.getString("是否提额");
			}
			if(resultJson.has("是否可以继续提额")){
				canContinueRaise = resultJson.getString("是否可以继续提额");
			}

			if(resultJson.has("省份列表")){
				provinceCity = resultJson.getString("省份列表");
			}
			if(resultJson.has("录音内容")){
				readMsg = resultJson.getString("录音内容");
			}
			if(resultJson.has("法人姓名")){
				legalPerson = resultJson.getString("法人姓名");
			}
			if(resultJson.has("选择额度标识")){
				currentMark = resultJson.getString("选择额度标识");
			}

			// "否" means the photo sequence "拍照编号序列" is required and read here; any other value
			// marks the resources as selectable and leaves numberSequence as "".
			if(resultJson.has("是否可选择")){
				String recode = resultJson.getString("是否可选择");
				if("否".equals(recode)){
					numberSequence = resultJson.getString("拍照编号序列");
					selectable = false;
				}else{
					selectable = true;
				}
			}
			
			if(resultJson.has("失败建议描述")){
				failAdvice = resultJson.getString("失败建议描述");
			}
			
			
			if(resultJson.has("填写资料列表")){
				writeList = new ArrayList<String>();
				JSONArray arry = new JSONArray();
                arry = resultJson.getJSONArray("填写资料列表");
                for(int i =0; i < arry.length(); i++){
                    JSONObject obj = arry.getJSONObject(i);

                    // Entries without a type, or with an empty one, are dropped, so writeList can
                    // be shorter than the array.
                    if( obj.has("资料类型") && !"".equals(obj.getString("资料类型")) ){
                    	writeList.add(obj.getString("资料类型"));
                    } 
                }
			}
			if(resultJson.has("提升额度类型列表")){
				JSONArray jsonArray=resultJson.getJSONArray("提升额度类型列表");
				// Only the first entry of the list is used; an empty array makes getJSONObject
				// throw, which ends parsing here.
				JSONObject jsonObj1=jsonArray.getJSONObject(0);
		
				if(jsonObj1.has("借记卡日限额")){
					// Each label is the card prefix, the raw value and a currency suffix, e.g.
					// "5000" becomes "借记卡：5000元".
					elfDayDebitLimitText="借记卡："+jsonObj1.getString("借记卡日限额")+"元";
				}
				if(jsonObj1.has("信用卡日限额")){
					elfDayCreditLimitText="信用卡："+jsonObj1.getString("信用卡日限额")+"元";
				}
				if(jsonObj1.has("借记卡月限额")){
					elfMonthDebitLimitText="借记卡："+jsonObj1.getString("借记卡月限额")+"元";
				}
				if(jsonObj1.has("信用卡月限额")){
					elfMonthCreditLimitText="信用卡："+jsonObj1.getString("信用卡月限额")+"元";
				}
				if(jsonObj1.has("借记卡单笔限额")){
					elfSingleDebitLimitText="借记卡："+jsonObj1.getString("借记卡单笔限额")+"元";
				}
				if(jsonObj1.has("信用卡单笔限额")){
					elfSingleCreditLimitText="信用卡："+jsonObj1.getString("信用卡单笔限额")+"元";
				}
				if(jsonObj1.has("小财神POS_借记卡单笔限额")){
					posSingleDebitLimitText="借记卡："+jsonObj1.getString("小财神POS_借记卡单笔限额")+"元";
				}
				if(jsonObj1.has("小财神POS_信用卡单笔限额")){
					posSingleCreditLimitText="信用卡："+jsonObj1.getString("小财神POS_信用卡单笔限额")+"元";
				}

				if(jsonObj1.has("小财神POS_借记卡月收款额度")){
					// A monthly receipt quota of exactly "0" is shown as unlimited instead of as
					// "0元"; "0.00" or any other value is shown as-is.
					if("0".equals(jsonObj1.getString("小财神POS_借记卡月收款额度"))){
						posMonthDebitReceiptText="借记卡：无限额";
					}else{
						posMonthDebitReceiptText="借记卡："+jsonObj1.getString("小财神POS_借记卡月收款额度")+"元";
					}
				}
				if(jsonObj1.has("小财神POS_信用卡月收款额度")){
					if("0".equals(jsonObj1.getString("小财神POS_信用卡月收款额度"))){
						posMonthCreditReceiptText="信用卡：无限额";
					}else{
						posMonthCreditReceiptText="信用卡："+jsonObj1.getString("小财神POS_信用卡月收款额度")+"元";
					}
				}
			
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		refreshView();
	}

	/**
	 * Opens the second-audit screen with the recording text and legal-person name from the result,
	 * either of which can be null.
	 */
	public void toSecondAudit(){
		Intent intent = new Intent(this, SecondAuditActivity.class);
		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		intent.putExtra("numberSequence", numberSequence);
		intent.putExtra("currentMark", currentMark);
		intent.putExtra("errorType", errorType);
		intent.putExtra("readMsg", readMsg);
		intent.putExtra("legalPerson", legalPerson);
		startActivity(intent);
	}
	
	public void toSelectResources(){
		Intent intent = new Intent(this, SelectResourcesActivity.class);
		// Reads the agent number and ticket from the launching Intent again, overwriting the
		// fields with those same extras.
		agentNo=getIntent().getStringExtra("agentno");
		userTicket=getIntent().getStringExtra("userticket");
		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		// Passes on the whole parsed result, so the next screen gets every key, not only the
		// fields this class copies out.
		intent.putExtra("resultJson", resultJson.toString());
		intent.putExtra("currentMark", currentMark);//额度选择标记
		
		startActivity(intent);
	}

	public void toSubmitData(){
		Intent intent = new Intent(this, SubmitDataActivity.class);
		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		intent.putExtra("numberSequence", numberSequence);
		intent.putExtra("currentMark", currentMark);
		intent.putExtra("errorType", errorType);
		intent.putExtra("provinceCity", provinceCity);
		intent.putStringArrayListExtra("writeList", writeList);
		startActivity(intent);
	}
	public void toSelectTerminal(){
		Intent intent = new Intent(this, SelectTerminalActivity.class);
		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		intent.putExtra("supportTerminal", supportTerminal);
		startActivity(intent);
	}
	public void toSelectLicense(){
		Intent Intent = new Intent(this,SelectLicenseActivity.class);
		Intent.putExtra("agentno", getIntent().getStringExtra("agentno"));
		Intent.putExtra("userticket", getIntent().getStringExtra("userticket"));
		// Only the checkPos flag is true; the other three flags are sent as false.
		Intent.putExtra("checkPos", true);
		Intent.putExtra("checkElf", false);
		Intent.putExtra("checkPhone", false);
		Intent.putExtra("checkMpos", false);
		startActivity(Intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_result_ok);

        setupActionBar();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		
		case R.id.Button_again: // 再试一次
			// Before any navigation, the failure type is saved under the agent number plus
			// "errorType", e.g. agent "A1" uses key "A1errorType". An empty errorType is saved as
			// "".
			PrefsUtils.putStringPref(this, agentNo+"errorType", errorType);

			// The second-audit failure type wins over selectable; the submission screen is the
			// fallback when neither applies.
			if("二次审核".equals(errorType)){
				 toSecondAudit();
			}else if(selectable){
				toSelectResources();
			}else{
				toSubmitData();
			}
			
			break;
		case R.id.Button_new: // 重新申请
			PrefsUtils.putStringPref(this, agentNo+"errorType", errorType);

			// Only an explicit "否" leads to the license or terminal screens; the stored
			// merchantType, defaulting to "normal", picks between them by a case-insensitive match
			// on "360".
			if("否".equals(canRaise)){
				if("360".equalsIgnoreCase(PrefsUtils.getStringPref(CheckResultOKActivity.this,"merchantType","normal"))){
                    toSelectLicense();
                }else{					
					toSelectTerminal();
				}
				
			}else{
				toSelectAmount();
			}
			break;
		case R.id.btn_continue: // 继续提额
			PrefsUtils.putStringPref(this, agentNo+"errorType", errorType);

			toSelectAmount();
			break;
		case R.id.Button_ok: // 确定
			goIndex();
			break;
		case R.id.Button_service: // 致电服务
			// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
			// to the user.
			Intent intent=new Intent();  
	        intent.setAction("android.intent.action.DIAL");  
	        intent.setData(Uri.parse("tel:4000000000"));
	        startActivity(intent);     		
			break;
		default:
			break;
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// The back key returns to the index screen rather than to whatever screen launched this
		// one; other keys keep their default handling.
		case KeyEvent.KEYCODE_BACK: // 点击返回键
			goIndex();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Unlike the back key, the up arrow only finishes this screen, and the item is
                // still passed to the superclass.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause() {
        super.onPause();
        // The analytics agent's pause and resume calls are paired with the activity lifecycle so
        // each visit to this screen is timed.
        MobclickAgent.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    public void toSelectAmount() {
	    	Intent Intent = new Intent(this,SelectAmountActivity.class);
        Intent.putExtra("agentno", agentNo);
        Intent.putExtra("userticket", userTicket);
        // selectNew is always true here, whether the user reached this from the new-application
        // button or from the continue button.
        Intent.putExtra("selectNew", true);
        startActivity(Intent);
	}
}
